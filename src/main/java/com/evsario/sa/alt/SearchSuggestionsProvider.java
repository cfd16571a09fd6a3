/*
 * Read-only content provider that answers the system search box with suggestion rows built from
 * the current operator's menu tree. query sends the URI through a static UriMatcher. A suggestion
 * request walks the tree and adds a row for each item whose title or description matches the
 * lowercased query, and a shortcut refresh rebuilds the single row for an id taken from the URI.
 * Each row holds the item id, the title and description in the selected language, an icon chosen
 * by item type, and the id again as intent data.
 */
package com.evsario.sa.alt;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.OperatorItem;
import com.evsario.ussdmenu.data.ParentItem;
import com.evsario.ussdmenu.data.UssdSmsItem;

public class SearchSuggestionsProvider extends ContentProvider {
	
	private static final String TAG = SearchSuggestionsProvider.class.getName();
	
	/**
	 * Match codes that sURIMatcher returns for suggestion and shortcut URIs.
	 */
	private static final int SEARCH_SUGGEST = 1;
	private static final int REFRESH_SHORTCUT = 2;

	public static String AUTHORITY = "com.evsario.sa.alt.SearchSuggestionsProvider";
	
	public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/suggestions");

	// must be initialized after AUTHORITY
	private static final UriMatcher sURIMatcher = buildUriMatcher();

	private static UriMatcher buildUriMatcher() {

	    // Any URI outside the four patterns below returns NO_MATCH, which query and getType
	    // reject.
	    UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);

	    // Each kind accepts the bare path and the path with one extra segment, so a query or
	    // shortcut id may or may not be appended.
	    matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
	    matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY+ "/*", SEARCH_SUGGEST);

	    matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, REFRESH_SHORTCUT);
	    matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", REFRESH_SHORTCUT);
	    return matcher;
	}
	
	/**
	 * The order of these columns must match the order of values in every addRow call below.
	 */
	private static final String[] columns = new String[] {
		BaseColumns._ID,
		SearchManager.SUGGEST_COLUMN_TEXT_1,
		SearchManager.SUGGEST_COLUMN_TEXT_2,
		SearchManager.SUGGEST_COLUMN_ICON_1,
		SearchManager.SUGGEST_COLUMN_INTENT_DATA};
	
	/**
	 * Leaves are cast to UssdSmsItem. A call beats everything else; otherwise SMS with USSD gives
	 * the combined icon, SMS alone the SMS icon, and anything else the USSD icon. A leaf with a
	 * call and SMS gets ic_call, a leaf with neither gets ic_ussd, and non-leaf items get the
	 * group icon.
	 */
	private static int getIcon(MenuItem item)
	{
		int res;
		if( item.isLeaf())
		{
			UssdSmsItem ussdSmsItem = (UssdSmsItem)item;
			if( ussdSmsItem.hasCall()) res = R.drawable.ic_call;
			else if( ussdSmsItem.hasSms()){
				if( ussdSmsItem.hasUssd()) res = R.drawable.ic_ussd_sms;
				else res = R.drawable.ic_sms;
			}else res = R.drawable.ic_ussd;
		}else
		{
			res = R.drawable.ic_group;
		}
		return res;
	}
	
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
	    switch (sURIMatcher.match(uri)) {
        	case SEARCH_SUGGEST:
        		// The query text comes only from selectionArgs[0]; without selectionArgs the call
        		// is rejected.
        		if(selectionArgs == null) {
	                throw new IllegalArgumentException(
	                        "selectionArgs must be provided for the Uri: " + uri);
	            }
	            return getSuggestions(selectionArgs[0]);
        	case REFRESH_SHORTCUT:
                return refreshShortcut(uri);
	        default:
	            throw new IllegalArgumentException("Unknown Uri: " + uri);
	    }
	}
	
	private Cursor getSuggestions(String pattern)
	{
		// Lowercased once here, before any match test.
		pattern = pattern.toLowerCase();
		MatrixCursor cursor = new MatrixCursor(columns);

		// With no operator loaded, the cursor has its columns but no rows.
		OperatorItem op = SAAltApplication.getInstance().getOperator();
		if( op != null)
			checkParentItem(pattern, op, cursor);
		
		return cursor;
	}
	
	/**
	 * Same walk as the in-app search: the node is tested, then leaves directly and groups by
	 * recursion, so each item yields at most one row. The selected language is read again for each
	 * row.
	 */
	private void checkParentItem(String pattern, ParentItem item, MatrixCursor cursor){
		if (isMatch(item, pattern)) {
			cursor.addRow(new Object[] { item.getId(),
					item.getTitle(SAAltApplication.getInstance().getSelectedLanguage()),
					item.getDescription(SAAltApplication.getInstance().getSelectedLanguage()),
					getIcon(item),
					item.getId()});
		}
		int count = item.getItemsCount();
		for (int i = 0; i < count; i++) {
			MenuItem mi = item.getItemByPosition(i);
			if(mi.isLeaf()){
				if (isMatch(mi, pattern)) {
					cursor.addRow(new Object[] { mi
							.getId(),
							mi.getTitle(SAAltApplication.getInstance().getSelectedLanguage()),
							mi.getDescription(SAAltApplication.getInstance().getSelectedLanguage()),
							getIcon(mi),
							mi.getId() });
				}
			}else{
				checkParentItem(pattern, (ParentItem) mi, cursor);
			}
		}
	}
	
	private boolean isMatch(MenuItem item, String pattern){
		return item.isMatchTitle(pattern) || item.isMatchDescription(pattern);
	}

	private Cursor refreshShortcut(Uri uri) {
	    // The last path segment must be a decimal id; anything else makes parseInt throw
	    // NumberFormatException.
	    final int shortcutId = Integer.parseInt(uri.getLastPathSegment());
	    MatrixCursor cursor = new MatrixCursor(columns);
	    OperatorItem op = SAAltApplication.getInstance().getOperator();
	    if( op != null)
	    {
	    	// An id that is not in the tree gives an empty cursor, the same as having no operator.
	    	MenuItem mi = op.findById(shortcutId);
	    	if( mi != null)
			{
	    		cursor.addRow( new Object[] {
	    				mi.getId(),
	    				mi.getTitle(SAAltApplication.getInstance().getSelectedLanguage()),
	    				mi.getDescription(SAAltApplication.getInstance().getSelectedLanguage()),
	    				getIcon(mi),
	    				mi.getId()} );
			}
	    }
	    return cursor;
	}
	
	@Override
	public String getType(Uri uri) {
		// Maps the same match codes as query to the standard suggestion and shortcut MIME types.
		switch (sURIMatcher.match(uri))
		{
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
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
