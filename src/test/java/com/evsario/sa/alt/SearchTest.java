/*
 * Checks the search screen and the search suggestions provider against the loaded operator's menu.
 * Search intents go to SearchActivity, and its results are read after the app's background work
 * settles. The provider is queried directly through the content resolver. View intents that carry
 * an item id are turned into the screen for that item.
 */
package com.evsario.sa.alt;

import static com.evsario.sa.alt.MenuTest.adapterOf;
import static com.evsario.sa.alt.MenuTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Base URI of the suggestions provider, to which the platform's query and shortcut paths are
	 * appended.
	 */
	private static final String SUGGESTIONS = "content://com.evsario.sa.ncell.SearchSuggestionsProvider/";

	private static Intent search(String query) {
		return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
	}

	private static List<String> results(SearchActivity activity) {
		// Results are filled in after background loading, so the adapter is read only once the
		// loader threads and the main looper are idle.
		ServerTest.settle();
		return titles(adapterOf(activity, R.id.list));
	}

	private static List<String> column(Cursor cursor, String name) {
		List<String> result = new ArrayList<String>();
		// A fresh cursor sits before its first row, so moveToNext visits every row, and
		// getColumnIndexOrThrow fails the test if the column is absent.
		while (cursor.moveToNext()) {
			result.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
		}
		return result;
	}

	@Test
	public void searchListsMatchesInAnyCaseAndLanguage() {
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, search("BALANCE")).setup();
		SearchActivity activity = controller.get();

		// An all-caps query matches titles in mixed case, and the header repeats the query as
		// typed.
		assertEquals(List.of("Balance", "Check balance", "Balance transfer"), results(activity));
		assertEquals("Search results for \"BALANCE\"", ((TextView) activity.findViewById(R.id.searchstring)).getText().toString());

		// newIntent hands a second query to the same running screen, which must replace the
		// earlier results; a query in Devanagari script finds the recharge items.
		controller.newIntent(search("रिचार्ज"));
		assertEquals(List.of("Recharge", "Recharge card", "Recharge history"), results(activity));
	}

	@Test
	public void suggestionsProviderReturnsMatchesAndRefreshesShortcuts() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

		// The search term travels in the selection arguments; the next test shows that a query
		// without them is refused.
		Cursor matches = resolver.query(Uri.parse(SUGGESTIONS + SearchManager.SUGGEST_URI_PATH_QUERY), null, " ?", new String[] { "Data" }, null);
		assertEquals(List.of("Internet", "Daily data pack", "Data gift"), column(matches, SearchManager.SUGGEST_COLUMN_TEXT_1));

		// A shortcut refresh for item 30 returns one row whose intent data is that id again.
		Cursor shortcut = resolver.query(Uri.parse(SUGGESTIONS + SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/30"), null, null, null, null);
		assertEquals(List.of("30"), column(shortcut, SearchManager.SUGGEST_COLUMN_INTENT_DATA));
	}

	@Test(expected = IllegalArgumentException.class)
	public void suggestionsProviderRefusesAQueryWithoutSelectionArgs() {
		RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(SUGGESTIONS + SearchManager.SUGGEST_URI_PATH_QUERY), null, null, null, null);
	}

	@Test
	public void choosingASuggestionOpensThatItem() {
		// A view intent whose data is a bare id opens that item: id 22 goes to the command screen,
		// and the search screen finishes.
		SearchActivity command = Robolectric.buildActivity(SearchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("22"))).setup().get();
		Intent opened = shadowOf(command).getNextStartedActivity();
		assertEquals(SendCommandActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(22, opened.getIntExtra("id", -1));
		assertTrue(command.isFinishing());

		// Id 20 leads to the menu screen instead, so the kind of item decides which screen opens.
		SearchActivity group = Robolectric.buildActivity(SearchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("20"))).setup().get();
		opened = shadowOf(group).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(20, opened.getIntExtra("id", -1));
	}
}
