// Stand-in for the old Google Analytics Android SDK (not served by any registry): hits stay in memory, no network.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<String> hits = new ArrayList<String>();
	private String accountId;

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public synchronized void start(String accountId, Context context) {
		this.accountId = accountId;
	}

	public synchronized void stop() {
		accountId = null;
		hits.clear();
	}

	/** Drops the pending hits, as if they had been sent. */
	public synchronized boolean dispatch() {
		hits.clear();
		return true;
	}

	public void trackPageView(String page) {
		hit("page " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		hit("event " + category + "/" + action + "/" + label + "/" + value);
	}

	public boolean setCustomVar(int index, String name, String value, int scope) {
		hit("var " + index + " " + name + "=" + value + " scope " + scope);
		return true;
	}

	private synchronized void hit(String hit) {
		// Hits before start() or after stop() are dropped.
		if (accountId != null) {
			hits.add(hit);
		}
	}
}
