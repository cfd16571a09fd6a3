/*
 * Offers two ways to share: opening SendSMSActivity, or posting a fixed link story to the user's
 * Facebook feed through the Facebook SDK Session API. The UiLifecycleHelper is created lazily on
 * the first Facebook tap, and lifecycle calls and activity results are forwarded to it only once
 * it exists. sendFacebook is re-entered from mStatusCallback after a session opens or its
 * permissions change, until the session holds publish_actions and postToGraph runs. isPosted
 * blocks a second post unless the previous one failed.
 */
package com.evsario.sa.ncell;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.evsario.sa.alt.BaseActivity;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ShareSelectionActivity extends BaseActivity {

	private static final String TAG = ShareSelectionActivity.class.getName();

	/**
	 * Permissions the session must hold before postToGraph is called.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	private LinearLayout mSendSms;
	private LinearLayout mSendFacebook;

	private UiLifecycleHelper mUIHelper;

	/**
	 * Set before the asynchronous request starts and cleared only when it fails, so one successful
	 * post per activity instance.
	 */
	private boolean isPosted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_selection);
		setTitle(R.string.share_list_title);

		mSendSms = (LinearLayout)findViewById(R.id.share_sms);
		if (mSendSms != null) {
			mSendSms.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showSendSMS();
				}
			});
		}

		mSendFacebook = (LinearLayout)findViewById(R.id.share_facebook);
		if (mSendFacebook != null) {
			mSendFacebook.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Created on first use with the status callback, so lifecycle calls made
					// before this tap skip the helper.
					if (mUIHelper == null) {
						mUIHelper = new UiLifecycleHelper(ShareSelectionActivity.this, mStatusCallback);
					}
					sendFacebook();
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mUIHelper != null) {
			mUIHelper.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mUIHelper != null) {
			mUIHelper.onResume();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (mUIHelper != null) {
			mUIHelper.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mUIHelper != null) {
			mUIHelper.onDestroy();
		}
	}

	protected void showSendSMS() {
		startActivity(new Intent(this, SendSMSActivity.class));
	}

	@SuppressWarnings("deprecation")
	private void sendFacebook() {
		final Session session = Session.getActiveSession();
		// There are three cases: no open session opens one with login UI allowed; an open session
		// missing publish_actions requests it; and an open session that has it posts. The first
		// two return here through mStatusCallback.
		if (session != null && session.isOpened()) {
			final List<String> permissions = session.getPermissions();
			if (!isSubsetOf(PERMISSIONS, permissions)) {
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);
			} else {
				postToGraph(session);
			}
		} else {
			Session.openActiveSession(this, true, mStatusCallback);
		}
	}

	private Session.StatusCallback mStatusCallback = new Session.StatusCallback() {
		public void call(Session session, SessionState state, Exception exception) {
			// Only an opened session without an exception re-enters sendFacebook. Closed or failed
			// states are ignored, so a failed login shows nothing.
			if (session != null && session.isOpened() && exception == null) {
				sendFacebook();
			}
		}
	};

	private void postToGraph(final Session session) {
		if (!isPosted) {
			isPosted = true;
			final Bundle postParams = new Bundle();
			postParams.putString("name", getString(R.string.facebook_status_name));
			postParams.putString("caption", getString(R.string.facebook_status_caption));
			postParams.putString("description", getString(R.string.facebook_status_description));
			postParams.putString("link", getString(R.string.facebook_status_link));
			postParams.putString("picture", getString(R.string.facebook_status_picture));

			// On error the SDK message is shown and isPosted is reset so the next tap can retry.
			// On success the flag stays set.
			Request.Callback callback = new Request.Callback() {
				public void onCompleted(Response response) {
					FacebookRequestError error = response.getError();
					if (error != null) {
					    Toast.makeText(getApplicationContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
					    isPosted = false;
					} else {
					    Toast.makeText(getApplicationContext(), R.string.facebook_status_post_success, Toast.LENGTH_LONG).show();
					}
				}
			};

			// Sends a POST to the user's feed with the parameters above on an AsyncTask, and the
			// callback runs when it completes.
			Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);
			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		}
	}

	/**
	 * Returns true when each element of subset is contained in superset, so an empty subset gives
	 * true.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Forwards the result of a called activity to the Facebook lifecycle
	 * helper, if one has been created.
	 * 
	 * @param requestCode
	 *            Request code of the called activity
	 * @param resultCode
	 *            Result code of the called activity
	 * @param data
	 *            Defines result data
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results arrive here before any helper exists only if no Facebook tap has happened, in
		// which case only the superclass sees them.
		if (mUIHelper != null) {
			mUIHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

}
