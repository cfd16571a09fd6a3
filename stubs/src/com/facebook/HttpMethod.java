// Stand-in for the Facebook Android SDK 3 (not served by any registry): no network; sessions open at once.
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}
