package com.evsario.sa.ncell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evsario.sa.alt.AboutTest;
import com.evsario.sa.alt.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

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
		assertEquals(sms.getString(R.string.order_result_ok_message, "+9779801234567"), AboutTest.sendToFriend(sms, "+9779801234567"));
	}

	@Test
	public void facebookPostsThroughTheStandIn() {
		ShareSelectionActivity share = openShare();
		share.findViewById(R.id.share_facebook).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(share.getString(R.string.facebook_status_post_success), ShadowToast.getTextOfLatestToast());
	}
}
