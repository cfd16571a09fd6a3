/*
 * Shows the items returned by a menu item's getParents, one title per cell. MenuActivity feeds it
 * through setCurrentItem and then selects its last entry. Titles are read in the selected language
 * on each getView, so notifyDataSetChanged is enough after a language change.
 */
package com.evsario.sa.alt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsario.ussdmenu.UssdMenuApplication;
import com.evsario.ussdmenu.data.MenuItem;

public class PathAdapter extends BaseAdapter {

	private static final String TAG = PathAdapter.class.getName();

	private LayoutInflater inflater;
	private MenuItem[] items;

	public PathAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setCurrentItem(MenuItem item) {
		// A null item empties the path, and getCount then returns zero.
		items = item != null ? item.getParents() : null;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items != null ? items.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions yield null instead of throwing, and getView then leaves that
		// cell's title unchanged.
		if (position >= 0 && position < getCount()) {
			return items[position];
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.path_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MenuItem item = (MenuItem) getItem(position);
		if (item != null) {
			String lang = UssdMenuApplication.getInstance().getSelectedLanguage();
			holder.title.setText(item.getTitle(lang));
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView title;
	}
}
