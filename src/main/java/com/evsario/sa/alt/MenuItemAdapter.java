/*
 * Adapts the children of one ParentItem to list rows, with an optional caller-supplied view pinned
 * above them as row 0. While that view is set, every position is shifted by one, so getItem,
 * getItemViewType and getView subtract getFirstViewCount before reaching the parent's items. Item
 * rows are recycled through a ViewHolder and show a hardcoded image or the item's icon, plus title
 * and description in the selected language.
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

public class MenuItemAdapter extends BaseAdapter {

	private static final String TAG = MenuItemAdapter.class.getName();

	private static final int VIEW_TYPE_ITEM = 0;
	private static final int VIEW_TYPE_FIRST = 1;

	private LayoutInflater inflater;
	private ParentItem currentItem;
	private View firstView;

	public MenuItemAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setCurrentItem(ParentItem item) {
		currentItem = item;
		notifyDataSetChanged();
	}

	/**
	 * Passing null removes the extra first row again; either way the list is redrawn.
	 */
	public void setFirstView(View view) {
		firstView = view;
		notifyDataSetChanged();
	}

	private int getFirstViewCount() {
		return firstView != null ? 1 : 0;
	}

	@Override
	public int getCount() {
		// Example: a parent with 4 children plus a first view gives 5 rows. Positions 1 to 4 map
		// to children 0 to 3.
		int count = currentItem != null ? currentItem.getItemsCount() : 0;
		return count + getFirstViewCount();
	}

	@Override
	public Object getItem(int position) {
		// Row 0 is the pinned view, not a menu item, so it yields null and the click listeners
		// ignore it.
		if (currentItem == null || position < getFirstViewCount()) {
			return null;
		}
		return currentItem.getItemByPosition(position - getFirstViewCount());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep the list from passing the pinned view back as a convertView for item
		// rows, which lack its tag.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < getFirstViewCount() ? VIEW_TYPE_FIRST : VIEW_TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < getFirstViewCount()) {
			return firstView;
		}

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.menu_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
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
			holder.title.setText(item.getTitle(lang));
			holder.description.setText(item.getDescription(lang));
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView description;
	}
}
