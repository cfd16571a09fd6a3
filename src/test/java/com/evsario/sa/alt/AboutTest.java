package com.evsario.sa.alt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	public static String sendToFriend(Activity activity, String number) throws Exception {
		MenuTest.addSmsService();
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		((EditText) activity.findViewById(R.id.value)).setText(number);
		activity.findViewById(R.id.sendToFriend).performClick();
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		if (sms != null) {
			assertEquals(number, sms.getDestinationAddress());
			assertEquals(activity.getString(R.string.send_to_friend_text), String.join("", sms.getParts()));
			sms.getSentIntents().get(0).send(activity, Activity.RESULT_OK, null);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private AboutActivity openAbout() {
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		shadowOf(root).clickMenuItem(R.id.menu_about);
		return Robolectric.buildActivity(AboutActivity.class, shadowOf(root).getNextStartedActivity()).setup().get();
	}

	@Test
	public void menuAboutShowsTitleAndText() {
		AboutActivity about = openAbout();

		assertEquals(about.getString(R.string.about_title), about.getTitle().toString());
		assertEquals(about.getString(R.string.about_text), ((TextView) about.findViewById(R.id.textAbout)).getText().toString());
	}

	@Test
	public void sendToFriendSendsSmsAndShowsSentResult() throws Exception {
		AboutActivity about = openAbout();

		assertEquals(about.getString(R.string.order_result_ok_message, "+9779801234567"), sendToFriend(about, "+9779801234567"));
	}

	@Test
	public void invalidNumberShowsDialogAndSendsNothing() throws Exception {
		AboutActivity about = openAbout();

		assertEquals(about.getString(R.string.dialog_invalid_phone_number), sendToFriend(about, "abc"));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
	}

	@Test
	public void aPickedContactFillsTheNumber() {
		AboutActivity about = openAbout();
		ParametersTest.pickContact(about);

		assertEquals("980-123-4567", ((EditText) about.findViewById(R.id.value)).getText().toString());
	}

	@Test
	public void visitOurPageOpensFacebookPage() {
		AboutActivity about = openAbout();
		about.findViewById(R.id.visitOurPage).performClick();

		Intent view = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(about.getString(R.string.facebook_page_url), view.getDataString());
	}

	@Test
	public void rateOpensMarketPage() {
		AboutActivity about = openAbout();
		about.findViewById(R.id.rateOnGooglePlay).performClick();

		Intent view = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=com.evsario.sa.ncell", view.getDataString());
	}
}
