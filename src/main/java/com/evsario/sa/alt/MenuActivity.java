/*
 * Shows one level of the operator's menu. The intent's "id" extra selects a parent item, whose
 * children fill the list and whose parents fill the Gallery path above it. Taps in either view
 * pass the tapped item's id to selectItem. The activity finishes whenever the id does not resolve
 * to a ParentItem, both at creation and after an operator change, so update only ever runs with a
 * non-null currentItem.
 */
package com.evsario.sa.alt;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;

import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.OperatorItem;
import com.evsario.ussdmenu.data.ParentItem;

public class MenuActivity extends BaseActivity {

	private static final String TAG = MenuActivity.class.getName();

	private static final String PARAMETER_ID = "id";

	private Gallery path;
	private PathAdapter pathAdapter;

	private ListView list;
	private MenuItemAdapter adapter;

	private ParentItem currentItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);

		// path
		path = (Gallery) findViewById(R.id.path);
		pathAdapter = new PathAdapter(this);
		path.setAdapter(pathAdapter);
		path.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MenuItem item = (MenuItem) pathAdapter.getItem(position);
				// The last path entry is ignored on tap. For example, with three entries only
				// positions 0 and 1 navigate.
				if (item != null && position < pathAdapter.getCount() - 1) {
					selectItem(item.getId());
				}
			}
		});

		// list
		adapter = new MenuItemAdapter(this);
		list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MenuItem mi = (MenuItem) adapter.getItem(position);
				if (mi != null) {
					selectItem(mi.getId());
				}
			}
		});

		// Must come after both adapters exist, since update hands currentItem to them.
		currentItem = findCurrentItem();
		if (currentItem == null) {
			finish();
			return;
		}
		SAAltApplication.GAtrackPageView(currentItem.getGAPath());
		update();
	}

	private ParentItem findCurrentItem() {
		OperatorItem operator = getOperator();
		if (operator == null) {
			return null;
		}
		// A missing extra gives -1. That, or an id whose item is not a ParentItem, makes this
		// return null.
		MenuItem item = operator.findById(getIntent().getIntExtra(PARAMETER_ID, -1));
		if (item instanceof ParentItem) {
			return (ParentItem) item;
		} else {
			return null;
		}
	}

	private void update() {
		adapter.setCurrentItem(currentItem);
		pathAdapter.setCurrentItem(currentItem);
		// Selecting the last entry keeps the end of the path in view after each level change.
		path.setSelection(pathAdapter.getCount() - 1);
		setTitle(currentItem.getTitle(getSelectedLanguage()));
	}

	@Override
	protected void onLanguageChanged() {
		super.onLanguageChanged();
		// currentItem is null once findCurrentItem has failed and finish has been called, so there
		// is nothing to retitle.
		if (currentItem != null) {
			setTitle(currentItem.getTitle(getSelectedLanguage()));
			adapter.notifyDataSetChanged();
			pathAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onOperatorChanged() {
		super.onOperatorChanged();
		// The stored id is resolved again against the new operator. If that operator has no
		// ParentItem with it, the activity closes.
		currentItem = findCurrentItem();
		if (currentItem == null) {
			finish();
		} else {
			update();
		}
	}
}
