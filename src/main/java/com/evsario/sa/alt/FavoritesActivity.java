/*
 * Lists the current operator's favorite menu items in a SearchAdapter and opens the tapped one
 * through selectItem. The list is rebuilt from the operator on every resume and on operator
 * change. A language change only redraws the rows, because the set of favorites stays the same.
 */
package com.evsario.sa.alt;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.OperatorItem;

public class FavoritesActivity extends BaseActivity {

	private static final String TAG = FavoritesActivity.class.getName();

	private ListView list;
	private SearchAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites);
		setTitle(R.string.title_favorites);

		setEnabledFavorites(false);

		adapter = new SearchAdapter(this);

		list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.empty));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MenuItem mi = (MenuItem) adapter.getItem(position);
				// The adapter returns null for out-of-range positions, so such a tap does nothing.
				if (mi != null) {
					selectItem(mi.getId());
				}
			}
		});

		SAAltApplication.GAtrackPageView("favorites");
	}

	private void fillList() {
		// Clearing first keeps repeated resumes from appending duplicates. With no operator the
		// list stays empty and the empty view shows.
		adapter.clear();
		OperatorItem operator = getOperator();
		if (operator != null) {
			for (MenuItem item : operator.getFavorites()) {
				adapter.add(item);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		fillList();
	}

	@Override
	protected void onOperatorChanged() {
		super.onOperatorChanged();
		fillList();
	}

	@Override
	protected void onLanguageChanged() {
		super.onLanguageChanged();
		adapter.notifyDataSetChanged();
	}
}
