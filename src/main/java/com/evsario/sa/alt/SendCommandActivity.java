/*
 * Shows one USSD/SMS menu entry, picked by the "id" extra, and lets the user dial its USSD code,
 * send its SMS, call a number or open a URL. onCreate looks up the entry, builds an editor for
 * each of its fields from the operator's field definitions, then update fills in the texts, button
 * visibility and the path gallery. Each editor carries its FieldItem as the view tag, and key
 * presses and contact picks copy the text into that field so validity icons and button labels
 * follow the input. A broadcast receiver registered in onCreate and unregistered in onDestroy
 * closes the sending dialog and reports each SMS send result.
 */
package com.evsario.sa.alt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evsario.ussdmenu.UssdMenuApplication;
import com.evsario.ussdmenu.data.FieldItem;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.OperatorItem;
import com.evsario.ussdmenu.data.UssdSmsItem;

import java.util.ArrayList;

public class SendCommandActivity extends BaseActivity {

	private static final String TAG = SendCommandActivity.class.getName();

	/**
	 * Id passed to showDialog when isParametersValid fails; onCreateDialog maps it to the
	 * invalid-parameter alert.
	 */
	private static final int DIALOG_CHECK_PARAMETERS = 1002;

	/**
	 * Action of the broadcast that each SMS part's PendingIntent fires after sending; the same
	 * string is the filter for sendOrderReceiver.
	 */
	public final static String SENT_INTENT_ACTION = "com.evsario.ussdmenu.SMS_SENT";

	/**
	 * Extra key carrying the destination address, so the result dialog can name it.
	 */
	public final static String SENT_INTENT_ADDRESS = "address";

	/**
	 * Request code for the contact picker, matched in onActivityResult.
	 */
	private static final int PICK_CONTACT = 4001;

	private ImageButton bookmark;
	private TextView name;
	private TextView price;
	private TextView description;
	private Gallery path;
	/**
	 * Editor that should receive a picked phone number; a contacts button sets it just before
	 * pickContact, and onActivityResult clears it once a number is handled.
	 */
	private EditText editNumber;

	private Button ussd;
	private Button sms;
	private Button call;
	private Button link;

	private LinearLayout parameters;

	private PathAdapter pathAdapter;
	/**
	 * One editor per field that has a layout, or null when the item has neither USSD nor SMS
	 * parameters.
	 */
	private ArrayList<EditText> editors;

	private UssdSmsItem selectedItem;

	/**
	 * Non-null only while a sent SMS waits for its result broadcast.
	 */
	private ProgressDialog progressSending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cmdcall);
		// Registered before anything can send, so a result broadcast always finds the receiver
		// while this activity lives.
		registerReceiver(sendOrderReceiver, new IntentFilter(SENT_INTENT_ACTION));
		bookmark = (ImageButton) findViewById(R.id.bookmark);
		bookmark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleBookmark();
			}
		});
		ussd = (Button) findViewById(R.id.ussd);
		ussd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Invalid input blocks the command and shows the alert instead; the check also
				// saves valid field values.
				if (isParametersValid()) {
					startUssd();
				} else {
					showDialog(DIALOG_CHECK_PARAMETERS);
				}
			}
		});
		sms = (Button) findViewById(R.id.sms);
		sms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isParametersValid()) {
					startSms();
				} else {
					showDialog(DIALOG_CHECK_PARAMETERS);
				}
			}
		});
		call = (Button) findViewById(R.id.call);
		call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startCall();
			}
		});
		link = (Button) findViewById(R.id.link);
		link.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startLink();
			}
		});
		name = (TextView) findViewById(R.id.name);
		price = (TextView) findViewById(R.id.price);
		description = (TextView) findViewById(R.id.description);
		path = (Gallery) findViewById(R.id.path);
		pathAdapter = new PathAdapter(this);
		path.setAdapter(pathAdapter);
		path.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MenuItem item = (MenuItem) pathAdapter.getItem(position);
				// Clicks on the last position, which update selects, are ignored; earlier path
				// entries navigate through selectItem with the entry's id.
				if (item != null && position < pathAdapter.getCount() - 1) {
					selectItem(item.getId());
				}
			}
		});
		parameters = (LinearLayout) findViewById(R.id.parameters);

		// A missing "id" extra gives -1; if nothing matches, or the match is not a UssdSmsItem,
		// the activity finishes without showing anything.
		MenuItem item = UssdMenuApplication.getInstance().getOperator().findById(
				getIntent().getIntExtra("id", -1));
		if (item != null) {
			// The page view is tracked for any found item, even one that then closes the activity.
			SAAltApplication.GAtrackPageView(item.getGAPath());
		}
		if (item != null && item instanceof UssdSmsItem) {
			selectedItem = (UssdSmsItem) item;

			// Editors are built first so that update's hint refresh finds them.
			setupParameters();

			update();

			updateFavoritesIcon();
		} else {
			finish();
		}
	}

	/**
	 * Flips the item's favorites membership, shows a toast naming it in the selected language,
	 * logs the event, then swaps the icon.
	 */
	private void toggleBookmark() {
		UssdMenuApplication application = UssdMenuApplication.getInstance();
		OperatorItem operator = application.getOperator();
		if (operator.isInFavorites(selectedItem.getId())) {
			operator.removeFromFavorites(selectedItem);
			Toast.makeText(this,
					getResources().getString(R.string.del_bm_message, selectedItem.getTitle(getSelectedLanguage())),
					Toast.LENGTH_SHORT).show();
			SAAltApplication.GAtrackEvent(SAAltApplication.GA_CATEGORY_MISC, SAAltApplication.GA_EVENT_FAV_DEL, selectedItem.getGAPath(), 1);
		} else {
			operator.addToFavorites(selectedItem);
			Toast.makeText(this,
					getResources().getString(R.string.add_bm_message, selectedItem.getTitle(getSelectedLanguage())),
					Toast.LENGTH_SHORT).show();
			SAAltApplication.GAtrackEvent(SAAltApplication.GA_CATEGORY_MISC, SAAltApplication.GA_EVENT_FAV_ADD, selectedItem.getGAPath(), 1);
		}
		updateFavoritesIcon();
	}

	/**
	 * Refreshes everything that depends on the item or the selected language; it runs on create
	 * and again on language or locale changes.
	 */
	private void update() {

		ussd.setVisibility(selectedItem.hasUssd() ? View.VISIBLE : View.GONE);
		sms.setVisibility(selectedItem.hasSms() ? View.VISIBLE : View.GONE);
		call.setVisibility(selectedItem.hasCall() ? View.VISIBLE : View.GONE);
		link.setVisibility(selectedItem.hasUrl() ? View.VISIBLE : View.GONE);

		name.setText(selectedItem.getTitle(getSelectedLanguage()));
		setTitle(name.getText());
		price.setText(selectedItem.getPrice(getSelectedLanguage()));
		description.setText(selectedItem.getDescription(getSelectedLanguage()));

		pathAdapter.setCurrentItem(selectedItem);
		path.setSelection(pathAdapter.getCount() - 1);

		updateButtonText();

		// update parameters hints
		if (editors != null) {
			for (EditText e : editors) {
				FieldItem f = (FieldItem) e.getTag();
				e.setHint(f.getHint(getSelectedLanguage()));
			}
		}

	}

	/**
	 * Fields whose layout resource is -1 get no row, so editors can be shorter than the field name
	 * list. Each editor starts with the field's last value.
	 */
	private void setupParameters() {
		if (selectedItem.isUssdHasParameters() || selectedItem.isSMSHasParameters()) {
			// Drops any rows left from an earlier setup.
			parameters.removeAllViews();
			editors = new ArrayList<EditText>();

			UssdMenuApplication application = UssdMenuApplication.getInstance();
			OperatorItem operator = application.getOperator();

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			ArrayList<String> names = selectedItem.getFieldNames();
			for (int i = 0; i < names.size(); i++) {
				FieldItem f = operator.getFieldByName(names.get(i));
				int res = f.getResourceLayout();
				if (res != -1) {
					LinearLayout p = (LinearLayout) inflater.inflate(res, null);
					parameters.addView(p);
					final EditText e = (EditText) p.findViewById(R.id.value);
					e.setHint(f.getHint(getSelectedLanguage()));
					e.setInputType(f.getInputType());
					e.setText(f.getLastValue());
					// Returning false lets the EditText still handle the key; the listener only
					// mirrors the text into the field and relabels the buttons.
					e.setOnKeyListener(new View.OnKeyListener() {

						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							updateEditorState((EditText) v);
							updateButtonText();
							return false;
						}
					});
					// Only phone-type fields get a contacts button.
					if (f.getType() == FieldItem.FIELD_TYPE_PHONE) {
						ImageButton b = (ImageButton) p.findViewById(R.id.contacts);
						b.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Remembers which editor the picked number belongs to.
								editNumber = e;
								pickContact();
							}
						});
					}
					// The tag must be set before updateEditorState, which reads it.
					e.setTag(f);
					updateEditorState(e);
					editors.add(e);
				}
			}

		}
	}

	/**
	 * Copies the editor text into its field as the current value and shows a warning icon on the
	 * right while the field reports invalid.
	 */
	private void updateEditorState(EditText e) {
		FieldItem f = (FieldItem) e.getTag();
		f.setCurrentValue(e.getText().toString());
		e.setCompoundDrawablesWithIntrinsicBounds(0, 0, f.isValid() ? 0 : R.drawable.ic_attention, 0);
	}

	/**
	 * Asks for a single phone entry; the answer comes back to onActivityResult under PICK_CONTACT.
	 */
	private void pickContact() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(Phone.CONTENT_ITEM_TYPE);
		startActivityForResult(intent, PICK_CONTACT);
	}

	/**
	 * With the show-command-text setting on, each button shows its actual command (formatted USSD,
	 * SMS text and address, call number or URL); otherwise it shows a fixed label. Buttons for
	 * absent actions are skipped here and stay hidden by update.
	 */
	private void updateButtonText() {
		boolean f = UssdMenuApplication.getShowCommandText();
		if (selectedItem.hasUssd()) {
			if (f) {
				ussd.setText(getResources().getString(R.string.button_ussd_with_value, selectedItem.getFormattedUssd()));
			} else {
				ussd.setText(getResources().getText(R.string.button_ussd));
			}
		}
		if (selectedItem.hasSms()) {
			if (f) {
				sms.setText(String.format(getResources().getString(R.string.button_sms_with_value),
						selectedItem.getFormattedSmsText(), selectedItem.getSmsAddress()));
			} else {
				sms.setText(getResources().getText(R.string.button_sms));
			}
		}
		if (selectedItem.hasCall()) {
			if (f) {
				call.setText(getResources().getString(R.string.button_call_with_value,
						selectedItem.getCallNumber(getSelectedLanguage())));
			} else {
				call.setText(getResources().getText(R.string.button_call));
			}
		}
		if (selectedItem.hasUrl()) {
			if (f) {
				link.setText(getResources().getString(R.string.button_link_with_value,
						selectedItem.getUrl(getSelectedLanguage())));
			} else {
				link.setText(getResources().getText(R.string.button_link));
			}
		}
	}

	@Override
	protected void onLanguageChanged() {
		super.onLanguageChanged();
		update();
	}

	@Override
	protected void onLocaleChanged() {
		super.onLocaleChanged();
		update();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PICK_CONTACT:
			// Only a successful pick with a content Uri is handled; the number is read from the
			// first row.
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				Cursor c = null;
				try {
					c = getContentResolver().query(data.getData(), new String[] { Phone._ID, Phone.NUMBER }, null, null, null);
					if (c != null && c.moveToFirst()) {
						// Drops formatting characters before the number goes into the editor.
						String number = correctPhoneNumber(c.getString(1));
						editNumber.setText(number);
						// Puts the cursor at the end of the inserted number.
						editNumber.setSelection(editNumber.getText().length());
						((FieldItem) editNumber.getTag()).setCurrentValue(editNumber.getText().toString());
						updateButtonText();
					} else {
						// No matching row clears the editor.
						editNumber.setText(null);
					}
					// Revalidates the editor either way, then forgets it so a later pick needs a
					// new button press.
					updateEditorState(editNumber);
					editNumber = null;
				} catch (Exception e) {
					// Query failures are only logged; the cursor is still closed in finally.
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

	/**
	 * Keeps only the characters PhoneNumberUtils.isDialable accepts; for example "+1 (555)
	 * 010-2000" becomes "+15550102000".
	 */
	private String correctPhoneNumber(CharSequence source) {
		StringBuffer sb = new StringBuffer(source.length());
		for (int i = 0, count = source.length(); i < count; i++) {
			if (PhoneNumberUtils.isDialable(source.charAt(i))) {
				sb.append(source.charAt(i));
			}
		}

		return sb.toString();
	}

	private void updateFavoritesIcon() {
		UssdMenuApplication application = UssdMenuApplication.getInstance();
		OperatorItem operator = application.getOperator();
		if (operator.isInFavorites(selectedItem.getId())) {
			// An item that is already a favorite shows the remove icon; otherwise it shows the add
			// icon.
			bookmark.setImageResource(R.drawable.ic_del_bm);
		} else {
			bookmark.setImageResource(R.drawable.ic_add_bm);
		}

	}

	private void startUssd() {
		SAAltApplication.GAtrackEvent(SAAltApplication.GA_CATEGORY_COMMAND, SAAltApplication.GA_EVENT_USSD, selectedItem.getGAPath(), 1);
		// Uri.encode turns '#' into %23; left raw, '#' would start a URI fragment and cut off the
		// end of the USSD code.
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%s",
				Uri.encode(selectedItem.getFormattedUssd().toString())))));
	}

	/**
	 * Splits the formatted text into SMS-sized parts and builds one sent PendingIntent per part,
	 * each carrying the address, then opens the progress dialog.
	 */
	private void startSms() {
		SAAltApplication.GAtrackEvent(SAAltApplication.GA_CATEGORY_COMMAND, SAAltApplication.GA_EVENT_SMS, selectedItem.getGAPath(), 1);
		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> smsText = smsManager.divideMessage(selectedItem.getFormattedSmsText().toString());
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
		for (int i = 0; i < smsText.size(); i++) {
			Intent intent = new Intent(SENT_INTENT_ACTION);
			intent.putExtra(SENT_INTENT_ADDRESS, selectedItem.getSmsAddress().toString());
			sentIntents.add(PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
		}
		smsManager.sendMultipartTextMessage(selectedItem.getSmsAddress().toString(), null, smsText, sentIntents,
				null);
		// The dialog cannot be cancelled; only sendOrderReceiver closes it.
		showSendingProgress();
	}

	private void startCall() {
		SAAltApplication.GAtrackEvent(SAAltApplication.GA_CATEGORY_COMMAND, SAAltApplication.GA_EVENT_CALL, selectedItem.getGAPath(), 1);
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%s",
				Uri.encode(selectedItem.getCallNumber().toString())))));
	}

	private void startLink() {
		try {
			SAAltApplication.GAtrackEvent(SAAltApplication.GA_CATEGORY_COMMAND, SAAltApplication.GA_EVENT_LINK, selectedItem.getGAPath(), 1);
			// Failures to start a viewer, for example when no app handles the URL, are logged
			// instead of crashing.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(selectedItem.getUrl().toString())));
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * Stops at the first field whose editor text is invalid. Fields checked before it have already
	 * saved their values even when the result is false, and an item without parameters is always
	 * valid.
	 */
	private boolean isParametersValid() {
		if (selectedItem.isUssdHasParameters() || selectedItem.isSMSHasParameters()) {
			for (EditText e : editors) {
				FieldItem f = (FieldItem) e.getTag();
				if (!f.isValid(e.getText().toString())) {
					return false;
				} else {
					f.saveCurrentValue();
				}
			}
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_CHECK_PARAMETERS:
			dialog = createInvalidParameterDialog();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private Dialog createInvalidParameterDialog() {
		return new AlertDialog.Builder(this).setTitle(R.string.dialog_invalid_parameter_title)
				.setMessage(R.string.dialog_invalid_parameter_message)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
	}

	/**
	 * A new non-cancelable dialog is built for each send, and its message names the SMS address.
	 */
	private void showSendingProgress() {
		progressSending = new ProgressDialog(this);
		progressSending.setIndeterminate(true);
		progressSending.setTitle(R.string.order_progress_title);
		progressSending.setCancelable(false);
		progressSending.setMessage(getResources().getString(R.string.order_progress_message,
				selectedItem.getSmsAddress()));
		progressSending.show();
	}

	/**
	 * Picks the title and message from the send result code; a code not listed here leaves a
	 * dialog with only the OK button. The address is used only in the success message.
	 */
	private void showResultDialog(int resultCode, String address) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(getResources().getText(R.string.button_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		switch (resultCode) {
		case RESULT_OK:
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
		default:
			break;
		}
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		// The receiver registered in onCreate must be released here, or Android reports it as
		// leaked.
		unregisterReceiver(sendOrderReceiver);
		super.onDestroy();
	}

	/**
	 * Runs for each send-result broadcast: it closes the progress dialog if one is open, then
	 * shows the result that SmsManager set as the result code.
	 */
	private BroadcastReceiver sendOrderReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressSending != null) {
				progressSending.dismiss();
				progressSending = null;
			}
			showResultDialog(getResultCode(), intent.getStringExtra(SENT_INTENT_ADDRESS));
		}
	};
}
