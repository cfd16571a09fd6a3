package com.evsario.sa.alt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.evsario.ussdmenu.UssdMenuApplication;
import com.evsario.ussdmenu.data.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	@Test
	public void choosingALanguageRetitlesTheOpenScreens() {
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("id", 10)).setup().get();
		SendCommandActivity command = Robolectric.buildActivity(SendCommandActivity.class, new Intent().putExtra("id", 11)).setup().get();

		shadowOf(command).clickMenuItem(R.id.menu_language);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "English", "नेपाली" }, shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("एनसेल", root.getTitle().toString());
		assertEquals("ब्यालेन्स", menu.getTitle().toString());
		assertEquals("ब्यालेन्स हेर्नुहोस्", command.getTitle().toString());
	}

	@Test
	public void choosingALanguageBeforeAnOperatorIsLoadedKeepsTheHomeScreen() {
		ReflectionHelpers.setStaticField(UssdMenuApplication.class, "root", null);
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		CharSequence title = root.getTitle();

		UssdMenuApplication.getInstance().setSelectedLanguage("ne");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(title, root.getTitle());
	}

	@Test
	public void textsMissingInALanguageFallBackToTheDefaultOnes() {
		MenuItem transfer = UssdMenuApplication.getInstance().getOperator().findById(12);
		MenuItem history = UssdMenuApplication.getInstance().getOperator().findById(15);

		assertEquals("ब्यालेन्स पठाउनुहोस्", transfer.getTitle("ne").toString());
		assertEquals("Rs 2", transfer.getPrice("ne").toString());
		assertEquals("Sends the last recharges by SMS", history.getDescription("ne").toString());
	}
}
