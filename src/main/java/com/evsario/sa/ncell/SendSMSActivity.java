/*
 * Lets the user send a fixed share text by SMS to a number that is typed or picked from the
 * contacts, and reports the send outcome in a dialog. sendLink validates the number, splits the
 * text into parts, attaches a broadcast PendingIntent carrying the address to each part, sends,
 * and shows a progress dialog. sendLinkReceiver is registered only between onStart and onStop. It
 * dismisses that progress dialog and shows the result for the broadcast's result code, so
 * progressSending is shared between the sending path and the receiver.
 */
package com.evsario.sa.ncell;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.evsario.sa.alt.BaseActivity;
import com.evsario.sa.alt.SAAltApplication;

import java.util.ArrayList;

public class SendSMSActivity extends BaseActivity {

	private static final String TAG = SendSMSActivity.class.getName();

	/**
	 * The same string builds the sent intents and the receiver's IntentFilter, so both must match
	 * for results to arrive.
	 */
	private static final String SENT_INTENT_ACTION = "com.evsario.ussdmenu.SMS_SENT";
	private static final String SENT_INTENT_ADDRESS = "address";

	/**
	 * Request code that marks the contact-picker result in onActivityResult.
	 */
	private static final int PICK_CONTACT = 4001;

	private EditText number;
	private ImageButton contacts;
	private Button sendFriend;

	private ProgressDialog progressSending;

	private BroadcastReceiver sendLinkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The dialog may be gone already, either dismissed by an earlier broadcast or never
			// shown, so it is cleared only when present.
			if (progressSending != null) {
				progressSending.dismiss();
				progressSending = null;
			}
			showResultDialog(getResultCode(), intent.getStringExtra(SENT_INTENT_ADDRESS));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendsms);

		setTitle(R.string.share_sms_title);

		number = (EditText)findViewById(R.id.value);
		contacts = (ImageButton)findViewById(R.id.contacts);
		// The buttons may be absent from the layout, so listeners are attached only to the views
		// that exist.
		if (contacts != null) {
			contacts.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					pickContact();
				}
			});
		}

		sendFriend = (Button)findViewById(R.id.sendToFriend);
		if (sendFriend != null) {
			sendFriend.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					sendLink();
				}
			});
		}

		SAAltApplication.GAtrackPageView("sendsms");

		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void pickContact() {
		// Asks a picker for a single phone data row. The returned URI is queried in
		// onActivityResult.
		final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		startActivityForResult(intent, PICK_CONTACT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Cursor c = null;
		switch (requestCode) {
		case PICK_CONTACT:
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				try {
					// Column index 1 is the NUMBER read below.
					final String[] projection = new String[] { ContactsContract.Contacts._ID, ContactsContract.CommonDataKinds.Phone.NUMBER };
					c = getContentResolver().query(data.getData(), projection, null, null, null);
					if (c != null && c.moveToFirst()) {
						// Takes the first row's number and moves the caret to the end of the text.
						number.setText(c.getString(1));
						number.setSelection(number.getText().length());
					} else {
						// An empty or missing result clears the field.
						number.setText(null);
					}
				} catch (Exception e) {
					// Any failure is only logged and leaves the field as it was. The finally block
					// closes the cursor in every case.
					Log.e(TAG, Log.getStackTraceString(e));
				} finally {
					if (c != null) {
						c.close();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	private void sendLink() {
		// An empty or malformed entry fails this check, so the invalid-number dialog appears and
		// nothing is sent.
		if (!PhoneNumberUtils.isGlobalPhoneNumber(number.getText().toString())) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(getResources().getText(R.string.button_ok), new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setTitle(R.string.dialog_invalid_parameter_title);
			builder.setMessage(R.string.dialog_invalid_phone_number);
			builder.show();
		} else {
			try {
				final String phone = number.getText().toString();
				final SmsManager manager = SmsManager.getDefault();
				// divideMessage splits the text into parts that each fit one SMS. A short text
				// gives a single part.
				final ArrayList<String> parts = manager.divideMessage(getResources().getString(R.string.send_to_friend_text));
				Intent intent;
				final ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
				// One sent PendingIntent is added per part, so the lists passed to
				// sendMultipartTextMessage have equal length.
				for (int i = 0; i < parts.size(); ++i) {
					intent = new Intent(SENT_INTENT_ACTION);
					intent.putExtra(SENT_INTENT_ADDRESS, number.getText().toString());
					sentIntents.add(PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
				}
				// Delivery intents are null, so only send status is ever reported back.
				manager.sendMultipartTextMessage(phone, null, parts, sentIntents, null);
				// Analytics receives the number with its last four characters masked.
				SAAltApplication.GAtrackEvent(SAAltApplication.GA_CATEGORY_MISC, SAAltApplication.GA_EVENT_SendLink, prepareNumberForGA(phone), 1);
				showSendingProgress();
			} catch (Exception e) {
				showResultDialog(SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
			}
		}
	}

	/**
	 * Replaces the last four characters: "9841234567" becomes "984123xxxx". Null, empty or
	 * four-character-or-shorter input is returned unchanged.
	 */
	private String prepareNumberForGA(String number) {
		if (!TextUtils.isEmpty(number) && number.length() > 4) {
			return number.substring(0, number.length() - 4) + "xxxx";
		} else {
			return number;
		}
	}

	private void showSendingProgress() {
		progressSending = new ProgressDialog(this);
		progressSending.setIndeterminate(true);
		progressSending.setTitle(R.string.order_progress_title);
		// The user can cancel the dialog. A later broadcast still shows the result dialog.
		progressSending.setCancelable(true);
		progressSending.setMessage(getResources().getString(R.string.order_progress_message, number.getText().toString()));
		progressSending.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Broadcasts that arrive while the activity is stopped are not delivered to it, because
		// the receiver is unregistered in onStop.
		registerReceiver(sendLinkReceiver, new IntentFilter(SENT_INTENT_ACTION));
	}

	@Override
	protected void onStop() {
		unregisterReceiver(sendLinkReceiver);
		super.onStop();
	}

	private void showResultDialog(int result, String address) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(getResources().getText(R.string.button_ok), new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// RESULT_OK shows success with the address, and each of the four listed errors shows the
		// failure title with its reason. Any other code shows a dialog with only the OK button.
		switch (result) {
		case Activity.RESULT_OK:
			builder.setTitle(R.string.order_result_ok_title);
			builder.setMessage(getResources().getString(R.string.order_result_ok_message, address));
			break;
		case SmsManager.RESULT_ERROR_RADIO_OFF:
			builder.setTitle(R.string.order_result_fail_title);
			builder.setMessage(getResources().getString(R.string.order_result_fail_message, getResources().getText(R.string.send_error_radio_off)));
			break;
		case SmsManager.RESULT_ERROR_NO_SERVICE:
			builder.setTitle(R.string.order_result_fail_title);
			builder.setMessage(getResources().getString(R.string.order_result_fail_message, getResources().getText(R.string.send_error_no_service)));
			break;
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			builder.setTitle(R.string.order_result_fail_title);
			builder.setMessage(getResources().getString(R.string.order_result_fail_message, getResources().getText(R.string.send_error_generic)));
			break;
		case SmsManager.RESULT_ERROR_NULL_PDU:
			builder.setTitle(R.string.order_result_fail_title);
			builder.setMessage(getResources().getString(R.string.order_result_fail_message, getResources().getText(R.string.send_error_no_pdu)));
			break;
		}
		builder.create().show();
	}

}
