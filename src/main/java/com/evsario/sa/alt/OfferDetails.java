/*
 * Shows one offer, found by the GUID extra, and lets the user act on it by USSD, SMS, a phone call
 * or a web link. onCreate looks the offer up in the current operator and fills in the title, date
 * and HTML description. It wires only the buttons whose channel the offer has and hides the rest.
 * Opening the screen logs an analytics view and marks the offer as read. Sending by SMS shows a
 * blocking progress dialog, and the sent broadcast caught by sendOrderReceiver closes it and shows
 * a result dialog.
 */
package com.evsario.sa.alt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evsario.ussdmenu.UssdMenuApplication;
import com.evsario.ussdmenu.data.OfferItem;
import com.evsario.ussdmenu.data.RssNewsItem;
import com.evsario.ussdmenu.data.UssdSmsItem;

import java.util.ArrayList;

public class OfferDetails extends BaseActivity {
	public static final String PARAMETER_GUID = "guid";

	private static final String TAG = OfferDetails.class.getName();

	/**
	 * Set once in onCreate; every later method assumes it is non-null because the activity
	 * finishes when the lookup fails.
	 */
	private RssNewsItem offerItem;
	private TextView name, date, description;
	private Button ussd, sms, call, link;
	private ProgressDialog progressSending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cmdoffer);
		// Registered before the null check and the early finish, so the unconditional unregister
		// in onDestroy always finds it registered.
		registerReceiver(sendOrderReceiver, new IntentFilter(
				"com.evsario.ussdmenu.SMS_SENT"));

		if (getIntent() != null) {
			offerItem = UssdMenuApplication.getInstance().getOperator()
					.getOfferById(getIntent().getStringExtra(PARAMETER_GUID));
		}
		// Covers both a missing intent and an unknown or missing GUID; returning right after
		// finish skips all view setup.
		if (offerItem == null) {
			finish();
			return;
		}
		setTitle(offerItem.getTitle());

		name = (TextView) findViewById(R.id.name);
		date = (TextView) findViewById(R.id.date);
		description = (TextView) findViewById(R.id.description);

		name.setText(offerItem.getTitle());
		date.setText(offerItem.getPubDate());
		description.setText(Html.fromHtml(offerItem.getDescription()));

		// Null when the item carries no offer, and then every action button below is hidden.
		OfferItem offer = offerItem.getOffer();

		ussd = (Button) findViewById(R.id.ussd);
		if (offer != null && offer.hasUssd())
			ussd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startUssd();
				}
			});
		else
			ussd.setVisibility(View.GONE);
		sms = (Button) findViewById(R.id.sms);
		if (offer != null && offer.hasSms())
			sms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startSms();
				}
			});
		else
			sms.setVisibility(View.GONE);
		call = (Button) findViewById(R.id.call);
		if (offer != null && offer.hasCall())
			call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startCall();
				}
			});
		else
			call.setVisibility(View.GONE);
		link = (Button) findViewById(R.id.link);
		if (offer != null && offer.hasLink())
			link.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLink();
				}
			});
		else
			link.setVisibility(View.GONE);

		SAAltApplication.GAtrackEvent(SAAltApplication.GA_CATEGORY_OFFER, SAAltApplication.GA_EVENT_VIEW, offerItem.getTitle(), 1);
		// Marking the GUID read here is what makes the offers list drop its new-offer icon for
		// this item when it refreshes.
		SAAltApplication.getInstance().getOperator()
				.addToReadOffers(offerItem.getGUID());

	}

	/**
	 * Runs only from the USSD button, which is wired only when the offer has USSD, so getOffer()
	 * and getUssd() are expected to be non-null here; ACTION_CALL places the call directly instead
	 * of opening the dialer.
	 */
	private void startUssd() {
		SAAltApplication.GAtrackEvent(SAAltApplication.GA_CATEGORY_OFFER, SAAltApplication.GA_EVENT_PARTICIPATE_BY_USSD,
				offerItem.getTitle(), 1);
		// Uri.encode turns characters such as '#' into percent escapes, so the code is not cut off
		// as a URI fragment when parsed.
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(String.format(
				"tel:%s", Uri.encode(offerItem.getOffer().getUssd()
						.getFormattedUssd().toString())))));
	}

	private void startSms() {
		SAAltApplication.GAtrackEvent(SAAltApplication.GA_CATEGORY_OFFER, SAAltApplication.GA_EVENT_PARTICIPATE_BY_SMS,
				offerItem.getTitle(), 1);
		SmsManager smsManager = SmsManager.getDefault();
		UssdSmsItem smsItem = offerItem.getOffer().getSms();
		// divideMessage splits text longer than one SMS; a 200-character plain GSM text, for
		// instance, comes back as two parts.
		ArrayList<String> smsText = smsManager.divideMessage(smsItem
				.getFormattedSmsText().toString());
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
		// One sent-intent per part, each carrying the destination address so the receiver can name
		// it in the result dialog.
		for (int i = 0; i < smsText.size(); i++) {
			Intent tempIntent = new Intent("com.evsario.ussdmenu.SMS_SENT");
			tempIntent.putExtra("address", smsItem.getSmsAddress().toString());
			sentIntents.add(PendingIntent.getBroadcast(this, 0, tempIntent,
					PendingIntent.FLAG_CANCEL_CURRENT));
		}
		smsManager.sendMultipartTextMessage(smsItem.getSmsAddress().toString(),
				null, smsText, sentIntents, null);
		// The dialog is not cancelable, so it stays up until the sent broadcast arrives.
		showSendingProgress();
	}

	private void startCall() {
		SAAltApplication.GAtrackEvent(SAAltApplication.GA_CATEGORY_OFFER, SAAltApplication.GA_EVENT_PARTICIPATE_BY_PHONE_CALL,
				offerItem.getTitle(), 1);
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(String.format(
				"tel:%s",
				Uri.encode(offerItem.getOffer().getCall().getCallNumber()
						.toString())))));
	}

	/**
	 * Any failure, such as no installed app being able to open the URL, is logged and otherwise
	 * ignored.
	 */
	private void startLink() {
		try {
			SAAltApplication.GAtrackEvent(SAAltApplication.GA_CATEGORY_OFFER, SAAltApplication.GA_EVENT_PARTICIPATE_BY_LINK,
					offerItem.getTitle(), 1);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(offerItem.getOffer().getLink().getUrl().toString())));
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

	private void showSendingProgress() {
		progressSending = new ProgressDialog(this);
		progressSending.setIndeterminate(true);
		progressSending.setTitle(R.string.order_progress_title);
		progressSending.setCancelable(false);
		progressSending.setMessage(getResources().getString(
				R.string.order_progress_message, offerItem.getOffer().getSms()
						.getSmsAddress()));
		progressSending.show();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(sendOrderReceiver);
		super.onDestroy();
	}

	/**
	 * Maps the SMS result code to a title and message; a code not listed leaves both unset, so the
	 * dialog shows only the OK button.
	 */
	private void showResultDialog(int result, String phoneNumber) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setPositiveButton(getResources().getText(R.string.button_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		switch (result) {
		// The success message names the number the text went to, while each failure message
		// inserts a short reason string instead.
		case Activity.RESULT_OK:
			dialog.setTitle(R.string.order_result_ok_title);
			dialog.setMessage(getResources().getString(
					R.string.order_result_ok_message, phoneNumber));
			break;
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			dialog.setTitle(R.string.order_result_fail_title);
			dialog.setMessage(getResources().getString(
					R.string.order_result_fail_message,
					getResources().getText(R.string.send_error_generic)));
			break;
		case SmsManager.RESULT_ERROR_RADIO_OFF:
			dialog.setTitle(R.string.order_result_fail_title);
			dialog.setMessage(getResources().getString(
					R.string.order_result_fail_message,
					getResources().getText(R.string.send_error_radio_off)));
			break;
		case SmsManager.RESULT_ERROR_NULL_PDU:
			dialog.setTitle(R.string.order_result_fail_title);
			dialog.setMessage(getResources().getString(
					R.string.order_result_fail_message,
					getResources().getText(R.string.send_error_no_pdu)));
			break;
		case SmsManager.RESULT_ERROR_NO_SERVICE:
			dialog.setTitle(R.string.order_result_fail_title);
			dialog.setMessage(getResources().getString(
					R.string.order_result_fail_message,
					getResources().getText(R.string.send_error_no_service)));
			break;
		default:
			break;
		}

		dialog.create().show();
	}

	/**
	 * Dismisses the progress dialog at most once by clearing the field, then reports the
	 * broadcast's result code and address.
	 */
	private BroadcastReceiver sendOrderReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressSending != null) {
				progressSending.dismiss();
				progressSending = null;
			}
			showResultDialog(getResultCode(),
					intent.getStringExtra("address"));
		}
	};
}
