/*
 * Answers search-suggestion and shortcut-refresh queries by walking the operator menu tree held by
 * the application and returning rows in an in-memory MatrixCursor. query dispatches on the
 * UriMatcher code: getSuggestions walks every ParentItem depth-first through checkParentItem, and
 * refreshShortcut looks up one item by the numeric last path segment. Each row holds the item id,
 * its title and description in the application's selected language, an icon chosen by item kind,
 * and the id again as intent data. Nothing is stored, so insert, update and delete throw.
 */
package com.evsario.sa.ncell;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.evsario.sa.alt.SAAltApplication;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.OperatorItem;
import com.evsario.ussdmenu.data.ParentItem;
import com.evsario.ussdmenu.data.UssdSmsItem;

public class SearchSuggestionsProvider extends ContentProvider {

	// Used for logging
	private static final String TAG = SearchSuggestionsProvider.class.getName();

	/**
	 * Not final, but CONTENT_URI and the matcher are built from it during class initialisation, so
	 * reassigning it later changes neither of them.
	 */
	public static String AUTHORITY = "com.evsario.sa.ncell.SearchSuggestionsProvider";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/suggestions");

	// UriMatcher stuff
	private static final int SEARCH_SUGGEST = 1;

	private static final int REFRESH_SHORTCUT = 2;

	/**
	 * Static initialisers run in textual order, so this call sees AUTHORITY already set because
	 * AUTHORITY is declared above it.
	 */
	private static final UriMatcher sURIMatcher = buildUriMatcher();

	// The columns we'll include in our search suggestions.
	private static final String[] columns =
			new String[] { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_ICON_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA };

	/**
	 * Builds up a UriMatcher for search suggestion and shortcut refresh queries.
	 */
	private static UriMatcher buildUriMatcher() {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		// to get suggestions...
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
		// to refresh shortcuts...
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, REFRESH_SHORTCUT);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", REFRESH_SHORTCUT);
		return matcher;
	}

	/**
	 * Non-leaf items get the group icon. Leaves are cast to UssdSmsItem, so every leaf must be
	 * one. Call wins over SMS, and SMS over USSD: a leaf with SMS and USSD gets ic_ussd_sms, and a
	 * leaf with neither call nor SMS gets ic_ussd whatever hasUssd says.
	 */
	private static int getIcon(MenuItem item) {
		int res = R.drawable.ic_group;
		if (item.isLeaf()) {
			final UssdSmsItem leaf = (UssdSmsItem)item;
			if (leaf.hasCall()) {
				res = R.drawable.ic_call;
			} else if (leaf.hasSms()) {
				res = leaf.hasUssd() ? R.drawable.ic_ussd_sms : R.drawable.ic_sms;
			} else {
				res = R.drawable.ic_ussd;
			}
		}
		return res;
	}

	@Override
	public boolean onCreate() {
		// There is nothing to set up, because each query reads the operator from the application
		// at the moment it runs.
		return true;
	}

	/**
	 * Handles the suggestion queries and shortcut refreshes from the
	 * Search Manager. When refreshing a shortcut, the uri alone is required.
	 * When searching the menu for matches, the selectionArgs argument must carry
	 * the search query as the first element.
	 * All other arguments are ignored.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		Cursor c = null;
		// Use the UriMatcher to see what kind of query we have.
		switch (sURIMatcher.match(uri)) {
		case SEARCH_SUGGEST:
			// Only null is rejected here. An empty array passes this check and then fails on the
			// index below.
			if (selectionArgs == null) {
				throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
			}
			c = getSuggestions(selectionArgs[0]);
			break;
		case REFRESH_SHORTCUT:
			c = refreshShortcut(uri);
			break;
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}

		return c;
	}

	private Cursor getSuggestions(String query) {
		// The text is lowercased with the default locale before it reaches the item matchers.
		query = query.toLowerCase();
		final MatrixCursor cursor = new MatrixCursor(columns);
		final OperatorItem operator = SAAltApplication.getInstance().getOperator();
		// With no operator loaded, an empty cursor is returned rather than null.
		if (operator != null) {
			checkParentItem(query, operator, cursor);
		}
		return cursor;
	}

	/**
	 * Pre-order traversal: a matching parent's row comes before its children's rows, and the root
	 * operator itself can appear as a row. Recursion depth equals the depth of the menu.
	 */
	private void checkParentItem(String query, ParentItem item, MatrixCursor cursor) {
		if (isMatch(item, query)) {
			// Values must follow the order of columns: id, title, description, icon resource, and
			// intent data (the id again).
			cursor.addRow(new Object[] { item.getId(), item.getTitle(SAAltApplication.getInstance().getSelectedLanguage()), item.getDescription(SAAltApplication.getInstance().getSelectedLanguage()), getIcon(item), item.getId() });
		}
		final int count = item.getItemsCount();
		MenuItem menuItem;
		for (int i = 0; i < count; ++i) {
			menuItem = item.getItemByPosition(i);
			// Leaves are tested directly. Every non-leaf is cast to ParentItem and recursed into,
			// so its children are searched even when the parent does not match.
			if (menuItem.isLeaf()) {
				if (isMatch(menuItem, query)) {
					cursor.addRow(new Object[] { menuItem.getId(), menuItem.getTitle(SAAltApplication.getInstance().getSelectedLanguage()), menuItem.getDescription(SAAltApplication.getInstance().getSelectedLanguage()), getIcon(menuItem), menuItem.getId() });
				}
			} else {
				checkParentItem(query, (ParentItem)menuItem, cursor);
			}
		}
	}

	private boolean isMatch(MenuItem item, String query) {
		// An item matches if either its title or its description matches.
		return item.isMatchTitle(query) || item.isMatchDescription(query);
	}

	private Cursor refreshShortcut(Uri uri) {
		// For example, a last segment of "42" gives id 42. A non-numeric segment makes parseInt
		// throw NumberFormatException out of query.
		final int id = Integer.parseInt(uri.getLastPathSegment());
		final MatrixCursor cursor = new MatrixCursor(columns);
		final OperatorItem operator = SAAltApplication.getInstance().getOperator();
		if (operator != null) {
			MenuItem menuItem = operator.findById(id);
			// An unknown id, like a missing operator, yields an empty cursor.
			if (menuItem != null) {
				cursor.addRow(new Object[] { menuItem.getId(), menuItem.getTitle(SAAltApplication.getInstance().getSelectedLanguage()), menuItem.getDescription(SAAltApplication.getInstance().getSelectedLanguage()), getIcon(menuItem), menuItem.getId() });
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		switch (sURIMatcher.match(uri)) {
		case SEARCH_SUGGEST:
			return SearchManager.SUGGEST_MIME_TYPE;
		case REFRESH_SHORTCUT:
			return SearchManager.SHORTCUT_MIME_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The provider is read-only, so every write method throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

}
