// Stand-in for the Facebook Android SDK 3 (not served by any registry): no network; sessions open at once.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {

	private final Request[] requests;

	public RequestAsyncTask(Request... requests) {
		this.requests = requests;
	}

	/** Runs the requests on the main thread, where their callbacks are delivered. */
	public RequestAsyncTask execute() {
		// No background thread, unlike the SDK's AsyncTask.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (Request request : requests) {
					request.run();
				}
			}
		});
		return this;
	}
}
