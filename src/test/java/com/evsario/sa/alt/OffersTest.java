package com.evsario.sa.alt;

import static com.evsario.sa.alt.MenuTest.adapterOf;
import static com.evsario.sa.alt.MenuTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.TextView;

import com.evsario.ussdmenu.UssdMenuApplication;
import com.evsario.ussdmenu.data.RssNewsItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager.TextMultipartParams;

import java.util.ArrayList;
import java.util.List;

public class OffersTest extends ServerTest {

	@Before
	public void addSmsService() {
		MenuTest.addSmsService();
	}

	/** The first start picks the menu's language; the offers load with the operator, in that language. */
	private static RootActivity startWithOffers() {
		startRoot();
		restart();
		return startRoot();
	}

	private static List<String> titles(OffersActivity offers, boolean unreadOnly) {
		List<String> result = new ArrayList<String>();
		Adapter adapter = adapterOf(offers, R.id.list);
		for (int i = 0; i < adapter.getCount(); i++) {
			Drawable mark = ((TextView) adapter.getView(i, null, null).findViewById(R.id.header)).getCompoundDrawables()[0];
			if (!unreadOnly || mark != null && shadowOf(mark).getCreatedFromResId() == R.drawable.ic_new_offer) {
				result.add(((RssNewsItem) adapter.getItem(i)).getTitle());
			}
		}
		return result;
	}

	private static OfferDetails details(String guid) {
		Intent intent = new Intent(UssdMenuApplication.getInstance(), OfferDetails.class).putExtra(OfferDetails.PARAMETER_GUID, guid);
		return Robolectric.buildActivity(OfferDetails.class, intent).setup().get();
	}

	private static List<Integer> buttons(OfferDetails details) {
		List<Integer> result = new ArrayList<Integer>();
		for (int id : new int[] { R.id.ussd, R.id.sms, R.id.call, R.id.link }) {
			result.add(details.findViewById(id).getVisibility());
		}
		return result;
	}

	private static PendingIntent sendSms(OfferDetails details) {
		details.findViewById(R.id.sms).performClick();
		return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getSentIntents().get(0);
	}

	@Test
	public void offerIsListedOpenedAndOrderedBySms() throws Exception {
		RootActivity root = startWithOffers();
		shadowOf(root).clickMenuItem(R.id.menu_offers);
		OffersActivity offers = Robolectric.buildActivity(OffersActivity.class, shadowOf(root).getNextStartedActivity()).setup().get();
		assertEquals(List.of("Unlimited night data", "Family plan"), titles(offers, true));

		click(offers, R.id.list, 0);
		OfferDetails details = Robolectric.buildActivity(OfferDetails.class, shadowOf(offers).getNextStartedActivity()).setup().get();
		PendingIntent sent = sendSms(details);
		TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("17131", sms.getDestinationAddress());
		assertEquals(List.of("JOIN"), sms.getParts());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());

		sent.send(details, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
		assertEquals(details.getString(R.string.order_result_ok_message, "17131"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void offerShowsOnlyItsButtonsAndUssdDials() {
		startWithOffers();
		OfferDetails first = details("ncell-offer-1");
		assertEquals(List.of(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE), buttons(first));
		assertEquals(List.of(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE), buttons(details("ncell-offer-2")));

		first.findViewById(R.id.ussd).performClick();
		Intent dial = shadowOf(first).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:*17130%23", dial.getDataString());
	}

	@Test
	public void failedSmsShowsTheFailureDialog() throws Exception {
		startWithOffers();
		OfferDetails details = details("ncell-offer-1");
		sendSms(details).send(details, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(details.getString(R.string.order_result_fail_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void smsResultThatArrivesWhileAwayEndsTheProgress() throws Exception {
		startWithOffers();
		Intent intent = new Intent(UssdMenuApplication.getInstance(), OfferDetails.class).putExtra(OfferDetails.PARAMETER_GUID, "ncell-offer-1");
		ActivityController<OfferDetails> controller = Robolectric.buildActivity(OfferDetails.class, intent).setup();
		PendingIntent sent = sendSms(controller.get());
		Dialog progress = ShadowDialog.getLatestDialog();

		CommandButtonsTest.sentWhileAway(controller, sent);

		assertFalse(progress.isShowing());
	}

	@Test
	public void openedOfferStaysReadAfterRestart() {
		startWithOffers();
		details("ncell-offer-1");
		restart();
		await(() -> UssdMenuApplication.getInstance().getOperator().isReadOffer("ncell-offer-1"));

		OffersActivity offers = Robolectric.buildActivity(OffersActivity.class).setup().get();
		assertEquals(List.of("Unlimited night data", "Family plan"), titles(offers, false));
		assertEquals(List.of("Family plan"), titles(offers, true));
	}
}
