package com.evsario.sa.alt;

import static com.evsario.sa.alt.ParametersTest.command;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.widget.Button;

import com.evsario.ussdmenu.UssdMenuApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommandButtonsTest {

	@After
	public void resetShowCommandText() {
		UssdMenuApplication.updateShowCommandText();
	}

	private static String text(Activity activity, int id) {
		return ((Button) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void smsSendsTheFilledTextAndShowsTheResult() throws PendingIntent.CanceledException {
		UssdMenuApplication.setFieldValue("PHONE", "9801234567");
		UssdMenuApplication.setFieldValue("AMOUNT", "100");
		MenuTest.addSmsService();
		SendCommandActivity activity = command(22);

		activity.findViewById(R.id.sms).performClick();

		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("17124", sent.getDestinationAddress());
		assertEquals(List.of("GIFT 9801234567 100"), sent.getParts());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());

		sent.getSentIntents().get(0).send(activity, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
		assertEquals("The message to 17124 was sent.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		sent.getSentIntents().get(0).send(activity, SmsManager.RESULT_ERROR_RADIO_OFF, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("The message could not be sent: the radio is off.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Leaves the screen while the SMS is on its way, then comes back once its result has been broadcast. */
	static void sentWhileAway(ActivityController<? extends Activity> controller, PendingIntent sent) throws PendingIntent.CanceledException {
		controller.pause().stop();
		sent.send(controller.get(), Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		controller.restart().resume();
	}

	@Test
	public void smsResultThatArrivesWhileAwayEndsTheProgress() throws PendingIntent.CanceledException {
		MenuTest.addSmsService();
		ActivityController<SendCommandActivity> controller = Robolectric.buildActivity(SendCommandActivity.class, new Intent().putExtra("id", 15)).setup();
		controller.get().findViewById(R.id.sms).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();

		sentWhileAway(controller, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getSentIntents().get(0));

		assertFalse(progress.isShowing());
		assertEquals("The message to 1415 was sent.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void callDialsTheCommandsNumber() {
		SendCommandActivity activity = command(30);

		activity.findViewById(R.id.call).performClick();

		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:9005", dial.getDataString());
	}

	@Test
	public void linkOpensItsUrl() {
		SendCommandActivity activity = command(40);

		activity.findViewById(R.id.link).performClick();

		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.ncell.axiata.com/", view.getDataString());
	}

	@Test
	public void buttonsShowPlainLabelsWhenSettingsTurnCommandTextOff() {
		SendCommandActivity activity = command(21);
		assertEquals("Send USSD *17123#", text(activity, R.id.ussd));

		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putBoolean(activity.getString(R.string.preferences_show_command_key), false).commit();
		shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);

		assertEquals("Send USSD", text(activity, R.id.ussd));
		assertEquals("Send SMS", text(activity, R.id.sms));
	}
}
