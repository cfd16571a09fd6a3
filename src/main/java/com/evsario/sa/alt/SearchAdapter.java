/*
 * Holds a flat list of menu items built by the caller and draws each item as a row with icon,
 * parent title, title and description. FavoritesActivity fills it from the operator's favorites.
 * The list redraws after every add and clear.
 */
package com.evsario.sa.alt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsario.ussdmenu.UssdMenuApplication;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.ParentItem;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {

	private static final String TAG = SearchAdapter.class.getName();

	private LayoutInflater inflater;
	/**
	 * Duplicates are kept, so adding the same item twice shows two rows.
	 */
	private ArrayList<MenuItem> items = new ArrayList<MenuItem>();

	public SearchAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void add(MenuItem item) {
		items.add(item);
		// Each add notifies on its own, so filling n items triggers n change notifications.
		notifyDataSetChanged();
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions yield null, which both getView and the click handlers check for.
		if (position >= 0 && position < items.size()) {
			return items.get(position);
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
			convertView = inflater.inflate(R.layout.list_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.parent = (TextView) convertView.findViewById(R.id.parent);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MenuItem item = (MenuItem) getItem(position);
		if (item != null) {
			// icon; -1 means no hardcoded image
			int imageResourceId = SAAltApplication.getInstance().getHardcodedImage(item.getImage());
			if (imageResourceId != -1) {
				holder.icon.setImageResource(imageResourceId);
			} else {
				holder.icon.setImageResource(item.getIconResource());
			}

			String lang = UssdMenuApplication.getInstance().getSelectedLanguage();
			ParentItem parentItem = item.getParent();
			// Recycled rows carry the previous item's state, so both branches set the text and the
			// visibility. GONE hides the parent label without leaving space for it.
			if (parentItem != null) {
				holder.parent.setText(parentItem.getTitle(lang));
				holder.parent.setVisibility(View.VISIBLE);
			} else {
				holder.parent.setText(null);
				holder.parent.setVisibility(View.GONE);
			}
			holder.title.setText(item.getTitle(lang));
			holder.description.setText(item.getDescription(lang));
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView icon;
		public TextView parent;
		public TextView title;
		public TextView description;
	}
}
