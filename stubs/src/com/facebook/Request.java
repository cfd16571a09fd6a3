// Stand-in for the Facebook Android SDK 3 (not served by any registry): no network; sessions open at once.
package com.facebook;

import android.os.Bundle;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	private final Session session;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.callback = callback;
	}

	/** Completes at once: without error on an open session, with one otherwise. Nothing is sent. */
	void run() {
		FacebookRequestError error = null;
		if (session == null || !session.isOpened()) {
			error = new FacebookRequestError("Session is not open");
		}
		if (callback != null) {
			callback.onCompleted(new Response(error));
		}
	}
}
