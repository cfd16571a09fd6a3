/*
 * Exercises the command screen's parameter editors: hints and remembered values, validation with
 * the attention icon, dialing, and filling a phone number from contacts. A test content provider
 * answers the contact lookup with one fixed row. The static helpers open a command by id, reach an
 * editor by position, type keys into it and read its right-hand icon. ShareTest reuses pickContact
 * and the provider.
 */
package com.evsario.sa.alt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evsario.ussdmenu.UssdMenuApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ParametersTest {

	/**
	 * Answers every query with the same single row, whatever the URI or selection.
	 */
	public static class Contacts extends ContentProvider {

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The row has two values, so MatrixCursor rejects it unless the caller's projection
			// names exactly two columns.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { 1, "980-123-4567" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	static SendCommandActivity command(int id) {
		return Robolectric.buildActivity(SendCommandActivity.class, new Intent().putExtra("id", id)).setup().get();
	}

	/** Picks the contact from the screen's contacts button; the platform requeries the screen's managed cursors when it comes back. */
	public static void pickContact(Activity activity) {
		// Registers the provider under the authority that the result URI below points at, so the
		// screen's lookup of that URI reaches Contacts.query.
		Robolectric.setupContentProvider(Contacts.class, "contacts.test");
		activity.findViewById(R.id.contacts).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		// The contacts button must ask for content with a result, not merely start an activity.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://contacts.test/1")));
		for (Cursor cursor : shadowOf(activity).getManagedCursors()) {
			assertFalse(cursor.isClosed());
		}
	}

	/**
	 * Each child of the parameters container is one field's row, in field order, and holds its
	 * editor under the value id.
	 */
	static EditText editor(Activity activity, int index) {
		ViewGroup parameters = (ViewGroup) activity.findViewById(R.id.parameters);
		return (EditText) parameters.getChildAt(index).findViewById(R.id.value);
	}

	static void type(EditText editor, String text) {
		editor.requestFocus();
		// Key events from the virtual keyboard map make the editor see typing as a user does, so
		// its text watchers run for every character.
		for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
			editor.dispatchKeyEvent(event);
		}
	}

	private static int attention(EditText editor) {
		// Compound drawables come as left, top, right, bottom, so index 2 is the right one, where
		// the attention icon goes; 0 means no icon.
		Drawable right = editor.getCompoundDrawables()[2];
		return right == null ? 0 : shadowOf(right).getCreatedFromResId();
	}

	@Test
	public void eachFieldHasAnEditorWithItsHintAndLastValue() {
		// The value stored for PHONE before the screen opens becomes its editor's first text;
		// AMOUNT has none, so it stays empty.
		UssdMenuApplication.setFieldValue("PHONE", "9801234567");
		SendCommandActivity activity = command(22);

		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.parameters)).getChildCount());
		// A hint reads the label, then the allowed range; here the range is a length of exactly
		// 10.
		assertEquals("Phone number (10-10)", editor(activity, 0).getHint().toString());
		assertEquals("9801234567", editor(activity, 0).getText().toString());
		assertEquals("Amount (10-5000)", editor(activity, 1).getHint().toString());
		assertEquals("", editor(activity, 1).getText().toString());
	}

	@Test
	public void invalidInputShowsTheAttentionIconAndIsNotSent() {
		SendCommandActivity activity = command(14);
		EditText amount = editor(activity, 0);

		// 5 is below the amount minimum of 10, so the icon appears at once, and the send is
		// refused with a dialog and no dial intent.
		type(amount, "5");
		assertEquals(R.drawable.ic_attention, attention(amount));
		activity.findViewById(R.id.ussd).performClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Invalid value", shadowOf(dialog).getTitle().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void validInputIsDialedAndKeptAsTheLastValue() {
		SendCommandActivity activity = command(12);

		type(editor(activity, 0), "9801234567");
		type(editor(activity, 1), "250.5");
		assertEquals(0, attention(editor(activity, 1)));
		activity.findViewById(R.id.ussd).performClick();

		// The command's code is filled with both values in field order, and # is URL-encoded as
		// %23 in the tel URI.
		assertEquals("tel:*17122*9801234567*250.5%23", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals("9801234567", UssdMenuApplication.getFieldValue("PHONE"));
		assertEquals("250.5", UssdMenuApplication.getFieldValue("AMOUNT"));
	}

	@Test
	public void aPickedContactFillsThePhoneField() {
		SendCommandActivity activity = command(12);

		pickContact(activity);

		// The provider's number has dashes, but the phone field keeps only its ten digits, which
		// then pass validation.
		assertEquals("9801234567", editor(activity, 0).getText().toString());
		assertEquals(0, attention(editor(activity, 0)));
	}
}
