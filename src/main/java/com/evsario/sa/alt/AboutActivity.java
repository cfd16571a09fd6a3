/*
 * Shows the about screen and lets the user share the app by SMS. The user can pick a contact's
 * number into a text field, and sendLink checks that number and sends the share text as a
 * multipart SMS. A broadcast receiver, registered only between onStart and onStop, gets each sent
 * result, closes the progress dialog and shows a result dialog. The progressSending field is the
 * state shared between the send path and the receiver. Other buttons open a page from resources or
 * the app's store listing.
 */
package com.evsario.sa.alt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class AboutActivity extends BaseActivity {

	private static final String TAG = AboutActivity.class.getName();

	/**
	 * Target number for the share SMS, filled by typing or by the contact picker and read again
	 * for the progress message.
	 */
	private EditText number;
	private ImageButton contacts;
	private Button sendFriend;

	/**
	 * Non-null only from showSendingProgress until the sent broadcast arrives.
	 */
	private ProgressDialog progressSending;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		setTitle(R.string.about_title);
		TextView text = (TextView) findViewById(R.id.textAbout);
		text.setText(Html.fromHtml(getString(R.string.about_text)));
		// Without this movement method, links in the HTML text would show but could not be tapped.
		text.setMovementMethod(LinkMovementMethod.getInstance());
		number = (EditText) findViewById(R.id.value);
		contacts = (ImageButton) findViewById(R.id.contacts);
		// Each button is null-checked, so a layout that lacks it simply skips its listener.
		if (contacts != null) {
			contacts.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pickContact();
				}
			});
		}
		sendFriend = (Button) findViewById(R.id.sendToFriend);
		if (sendFriend != null) {
			sendFriend.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sendLink();
				}
			});
		}
		visitOurPage = (Button) findViewById(R.id.visitOurPage);
		if (visitOurPage != null) {
			visitOurPage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					visitOurPage();
				}
			});
		}
		rateOnGooglePlay = (Button) findViewById(R.id.rateOnGooglePlay);
		if (rateOnGooglePlay != null) {
			rateOnGooglePlay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rateOnGooglePlay();
				}
			});
		}
		SAAltApplication.GAtrackPageView("about");
		// Keeps the keyboard from opening for the number field when the screen appears.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Request code matched in onActivityResult to recognise the contact picker's reply.
	 */
	private static final int PICK_CONTACT = 4001;
	private Button visitOurPage;
	private Button rateOnGooglePlay;

	private void visitOurPage() {
		Intent viewPage = new Intent(Intent.ACTION_VIEW);
		viewPage.setData(Uri.parse(getString(R.string.facebook_page_url)));
		startActivity(viewPage);
	}

	private void rateOnGooglePlay() {
		// Store URI built from this app's own package name; if nothing handles it, the error is
		// only logged.
		Uri pkgUri = Uri.parse("market://details?id=" +  getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, pkgUri);
		try {
			startActivity(goToMarket);
		} catch(ActivityNotFoundException e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

	private void pickContact() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// Limiting the picker to phone-number items makes the returned URI point at a single
		// number row.
		intent.setType(CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		startActivityForResult(intent, PICK_CONTACT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Cursor cursor = null;
		try {
			switch (requestCode) {
			case PICK_CONTACT:
				if (resultCode == RESULT_OK && data != null && data.getData()!=null) {
					// Column index 1 of this projection is Phone.NUMBER, which is read below.
					cursor = getContentResolver().query(data.getData(), new String[] { Phone._ID, Phone.NUMBER }, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						number.setText(cursor.getString(1));
						number.setSelection(number.getText().length());
					} else {
						// An empty or missing row clears the field rather than keeping an old
						// number.
						number.setText(null);
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			Log.e(TAG, Log.getStackTraceString(ex));
		} finally {
			// Closed in finally, so the cursor is released even when the query or read throws.
			if(cursor!=null) cursor.close();
		}
	}

	private static final String SENT_INTENT_ACTION = "com.evsario.ussdmenu.SMS_SENT";
	private static final String SENT_INTENT_ADDRESS = "address";
	
	private void sendLink() {
		// An empty field fails this check as well, so nothing is sent without a number.
		if(!PhoneNumberUtils.isGlobalPhoneNumber(number.getText().toString())) {
			new AlertDialog.Builder(this)
			.setPositiveButton(
					getResources().getText(R.string.button_ok),
					new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
			.setTitle(R.string.dialog_invalid_parameter_title)
			.setMessage(R.string.dialog_invalid_phone_number)
			.show();
		} else {
			try {
				String address = number.getText().toString();
				SmsManager smsMgr = SmsManager.getDefault();
				// divideMessage splits the text into SMS-sized parts, and one sent intent is built
				// per part so both lists have the same length.
				ArrayList<String> parts = smsMgr.divideMessage(getResources().getString(R.string.send_to_friend_text));
				ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
				for(int i=0;i<parts.size();++i) {
					Intent sentIntent = new Intent(SENT_INTENT_ACTION);
					// The address rides in the intent so the receiver can name it in the result
					// dialog.
					sentIntent.putExtra(SENT_INTENT_ADDRESS, number.getText().toString());
					PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, sentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					sentIntents.add(sentPI);
				}
				smsMgr.sendMultipartTextMessage(address, null, parts, sentIntents, null);
				// The tracked label carries the number with its last four characters masked.
				SAAltApplication.GAtrackEvent(SAAltApplication.GA_CATEGORY_MISC, SAAltApplication.GA_EVENT_SendLink, prepareNumberForGA(address), 1);
				showSendingProgress();
			} catch(Exception ex) {
				// Any exception while sending is reported as a generic failure, whose message does
				// not use the address.
				showResultDialog(SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
			}
		}
	}

	/**
	 * Masks the last four characters, e.g. "0821234567" becomes "082123xxxx"; null, empty or
	 * four-or-fewer-character input is returned unchanged.
	 */
	private String prepareNumberForGA(String address) {
		if(!TextUtils.isEmpty(address) && address.length() > 4) {
			return address.substring(0, address.length() - 4) + "xxxx";
		} else {
			return address;
		}
	}

	private void showSendingProgress() {
		progressSending = new ProgressDialog(this);
		progressSending.setIndeterminate(true);
		progressSending.setTitle(R.string.order_progress_title);
		progressSending.setCancelable(true);
		progressSending.setMessage(getResources().getString(R.string.order_progress_message, number.getText().toString()));
		progressSending.show();
	}

	/**
	 * getResultCode holds the code the SMS send set on this broadcast, which picks the dialog
	 * text.
	 */
	private BroadcastReceiver sendLinkReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if(progressSending != null) {
				progressSending.dismiss();
				progressSending = null;
			}
			showResultDialog(getResultCode(), intent.getStringExtra(SENT_INTENT_ADDRESS));
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and unregistered in onStop, so results broadcast while the
		// activity is stopped never reach this receiver.
		registerReceiver(sendLinkReceiver, new IntentFilter(SENT_INTENT_ACTION));
	}

	@Override
	protected void onStop() {
		unregisterReceiver(sendLinkReceiver);
		super.onStop();
	}

	/**
	 * Maps a send result code to a title and message; a code matched by no case gives a dialog
	 * with only the OK button.
	 */
	private void showResultDialog(int resultCode, String address) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setPositiveButton(getResources().getText(R.string.button_ok), new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		switch (resultCode) {
		case Activity.RESULT_OK:
			builder.setTitle(R.string.order_result_ok_title);
			builder.setMessage(getResources().getString(R.string.order_result_ok_message, address));
			break;
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			builder.setTitle(R.string.order_result_fail_title);
			builder.setMessage(getResources().getString(R.string.order_result_fail_message,
					getResources().getText(R.string.send_error_generic)));
			break;
		case SmsManager.RESULT_ERROR_RADIO_OFF:
			builder.setTitle(R.string.order_result_fail_title);
			builder.setMessage(getResources().getString(R.string.order_result_fail_message,
					getResources().getText(R.string.send_error_radio_off)));
			break;
		case SmsManager.RESULT_ERROR_NULL_PDU:
			builder.setTitle(R.string.order_result_fail_title);
			builder.setMessage(getResources().getString(R.string.order_result_fail_message,
					getResources().getText(R.string.send_error_no_pdu)));
			break;
		case SmsManager.RESULT_ERROR_NO_SERVICE:
			builder.setTitle(R.string.order_result_fail_title);
			builder.setMessage(getResources().getString(R.string.order_result_fail_message,
					getResources().getText(R.string.send_error_no_service)));
			break;
		}
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
