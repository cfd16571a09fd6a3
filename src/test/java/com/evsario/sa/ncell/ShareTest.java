/*
 * Checks the sharing screen reached from the root screen's share menu item. It covers the SMS
 * path, contact picking on the SMS screen, and the share_facebook button, which must show one
 * toast for two quick taps and report success.
 */
package com.evsario.sa.ncell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evsario.sa.alt.AboutTest;
import com.evsario.sa.alt.ParametersTest;
import com.evsario.sa.alt.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * Goes through the root menu so that the share screen is built from the very intent the app
	 * starts.
	 */
	private ShareSelectionActivity openShare() {
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		shadowOf(root).clickMenuItem(R.id.menu_share);
		Intent intent = shadowOf(root).getNextStartedActivity();
		assertEquals(ShareSelectionActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ShareSelectionActivity.class, intent).setup().get();
	}

	@Test
	public void smsOpensSendSmsWhichSendsToAFriend() throws Exception {
		ShareSelectionActivity share = openShare();
		share.findViewById(R.id.share_sms).performClick();

		Intent intent = shadowOf(share).getNextStartedActivity();
		SendSMSActivity sms = Robolectric.buildActivity(SendSMSActivity.class, intent).setup().get();
		// The expected text is the success message with the friend's number filled in.
		assertEquals(sms.getString(R.string.order_result_ok_message, "+9779801234567"), AboutTest.sendToFriend(sms, "+9779801234567"));
	}

	@Test
	public void sendSmsFillsTheNumberFromAPickedContact() {
		SendSMSActivity sms = Robolectric.buildActivity(SendSMSActivity.class).setup().get();
		// Reuses the contact provider from ParametersTest; unlike the command screen's phone
		// field, this field keeps the dashes of the provider's number.
		ParametersTest.pickContact(sms);

		assertEquals("980-123-4567", ((EditText) sms.findViewById(R.id.value)).getText().toString());
	}

	@Test
	public void facebookTappedTwicePostsOnce() {
		ShareSelectionActivity share = openShare();
		// The count is taken before the taps, so only the toasts they cause are compared.
		int shown = ShadowToast.shownToastCount();
		share.findViewById(R.id.share_facebook).performClick();
		// The second tap comes before the main looper runs, while the first post is still pending,
		// and only one toast may follow.
		share.findViewById(R.id.share_facebook).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(shown + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void facebookPostsThroughTheStandIn() {
		ShareSelectionActivity share = openShare();
		share.findViewById(R.id.share_facebook).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(share.getString(R.string.facebook_status_post_success), ShadowToast.getTextOfLatestToast());
	}
}
