// Stand-in for the Facebook Android SDK 3 (not served by any registry): no network; sessions open at once.
package com.facebook;

public enum SessionState {
	/**
	 * The SDK also has CREATED, OPENING and CLOSED_LOGIN_FAILED.
	 */
	OPENED, OPENED_TOKEN_UPDATED, CLOSED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}
}
