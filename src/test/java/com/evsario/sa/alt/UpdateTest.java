/*
 * Tests how the application fetches a newer operator menu from the local server, both at start-up
 * and on demand from the settings screen. Start-up is repeated by calling the application's
 * onCreate again. The update-now preference is clicked through its listener. Either way the
 * download runs in the background, so settle waits before anything is read.
 */
package com.evsario.sa.alt;

import static com.evsario.sa.alt.MenuTest.adapterOf;
import static com.evsario.sa.alt.MenuTest.titles;
import static org.junit.Assert.assertEquals;

import android.preference.Preference;

import com.evsario.sa.ncell.OperatorServer;
import com.evsario.ussdmenu.UssdMenuApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

public class UpdateTest extends ServerTest {

	/**
	 * Title of the loaded operator in the default language, used to see whether a changed menu was
	 * taken.
	 */
	private static String title() {
		return UssdMenuApplication.getInstance().getOperator().getTitle("default").toString();
	}

	private static void startAgain() {
		UssdMenuApplication.getInstance().onCreate();
		settle();
	}

	@Test
	public void newerMenuOnTheServerIsFetchedOnStart() {
		RootActivity root = startRoot();

		// The menu's last date must equal the one served in ncell.date, read here from the same
		// stub file.
		assertEquals(new Date(www("ncell.date").trim()), UssdMenuApplication.getInstance().getOperator().getLastDate());
		assertEquals(List.of("Balance", "Internet", "Night data pack", "Customer care", "Ncell website"), titles(adapterOf(root, R.id.list)));
	}

	@Test
	public void menuIsNotFetchedWithinTheIntervalNorWhenTheServerDateIsOlder() {
		// The served menu now carries a changed title, so any fetch would show up in title().
		OperatorServer.replace("ncell.xml", www("ncell.xml").replace("title=\"Ncell\"", "title=\"Ncell 2\""));
		OperatorServer.replace("ncell.date", "Fri, 01 Jan 2100 00:00:00 GMT");
		startAgain();
		assertEquals("Ncell", title());

		// Zero resets the last update time, so the interval no longer blocks, and only the older
		// server date keeps the menu.
		UssdMenuApplication.setLastUpdateOperator(0);
		OperatorServer.replace("ncell.date", "Sun, 01 Nov 2026 00:00:00 GMT");
		startAgain();
		assertEquals("Ncell", title());
	}

	private static SettingsActivity updateNow() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Preference now = settings.findPreference(settings.getString(R.string.preferences_update_now_key));
		// Calls the preference's click listener directly, as a tap on it would.
		now.getOnPreferenceClickListener().onPreferenceClick(now);
		settle();
		return settings;
	}

	@Test
	public void updateNowShowsFinishedAndTheNewLastDate() {
		// Changing the date inside the served menu changes the date the update stores.
		OperatorServer.replace("ncell.xml", www("ncell.xml").replace("Tue, 01 Dec 2026", "Sat, 05 Dec 2026"));
		SettingsActivity settings = updateNow();

		assertEquals(settings.getString(R.string.update_finished), ShadowToast.getTextOfLatestToast());
		Preference lastDate = settings.findPreference(settings.getString(R.string.preferences_last_date_key));
		// The summary shows the date in the default locale's format, as toLocaleString gives it.
		assertEquals(new Date("Sat, 05 Dec 2026 00:00:00 GMT").toLocaleString(), lastDate.getSummary().toString());
	}

	@Test
	public void updateNowFailsOnAnInvalidFile() {
		OperatorServer.replace("ncell.xml", "<operator");
		SettingsActivity settings = updateNow();

		assertEquals(settings.getString(R.string.update_failed), ShadowToast.getTextOfLatestToast());
		// The broken file is not taken, so the earlier menu's title remains.
		assertEquals("Ncell", title());
	}

	@Test
	public void updateNowFailsWhenTheServerIsDown() {
		OperatorServer.stop();
		SettingsActivity settings = updateNow();

		assertEquals(settings.getString(R.string.update_failed), ShadowToast.getTextOfLatestToast());
	}
}
