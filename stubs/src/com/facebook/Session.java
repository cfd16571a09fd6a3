// Stand-in for the Facebook Android SDK 3 (not served by any registry): no network; sessions open at once.
package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	private static Session activeSession;

	private final List<String> permissions = new ArrayList<String>();
	private final StatusCallback callback;
	private SessionState state = SessionState.OPENED;

	private Session(StatusCallback callback) {
		this.callback = callback;
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	/** Opens a new session at once, makes it the active one and reports OPENED to the callback. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(callback);
		synchronized (Session.class) {
			activeSession = session;
		}
		session.notifyCallback();
		return session;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(new ArrayList<String>(permissions));
	}

	/** Grants the requested permissions and reports OPENED_TOKEN_UPDATED to the callback. */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		for (String permission : request.permissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		state = SessionState.OPENED_TOKEN_UPDATED;
		notifyCallback();
	}

	private void notifyCallback() {
		if (callback != null) {
			callback.call(this, state, null);
		}
	}
}
