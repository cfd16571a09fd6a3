// Stand-in for the Facebook Android SDK 3 (not served by any registry): no network; sessions open at once.
package com.facebook;

public class Response {

	private final FacebookRequestError error;

	Response(FacebookRequestError error) {
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
