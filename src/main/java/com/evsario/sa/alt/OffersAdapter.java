/*
 * Backs the offers list with the current operator's RSS offer channel. Each row shows the item's
 * HTML title, description and date, with a new-offer icon beside titles not yet read. The
 * constructor and notifyDataSetChanged both read the operator and channel from the application, so
 * a refresh also picks up an operator change.
 */
package com.evsario.sa.alt;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsario.ussdmenu.data.OperatorItem;
import com.evsario.ussdmenu.data.RssChannel;
import com.evsario.ussdmenu.data.RssNewsItem;

public class OffersAdapter extends BaseAdapter {

	LayoutInflater inflater;
	RssChannel channel;
	Drawable newOffer;
	OperatorItem operator;

	public OffersAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		operator = SAAltApplication.getInstance().getOperator();
		channel = SAAltApplication.getInstance().getOperator().getOffers();

		newOffer = context.getResources().getDrawable(R.drawable.ic_new_offer);
		// setCompoundDrawables draws with the drawable's existing bounds, so they are fixed here
		// once to the icon's minimum size.
		newOffer.setBounds(new Rect(0, 0, newOffer.getMinimumWidth(),
				newOffer.getMinimumHeight()));
	}

	@Override
	public int getCount() {
		// A null channel counts as empty; getItem is only reached for positions below this count.
		return channel != null ? channel.getItemsCount() : 0;
	}

	@Override
	public Object getItem(int position) {
		return channel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.offer_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.header);
			holder.description = (TextView) convertView.findViewById(R.id.text);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		RssNewsItem item = (RssNewsItem) getItem(position);

		holder.title.setText(Html.fromHtml(item.getTitle()));
		// Both branches set the drawable, so a recycled row never keeps the icon of an earlier
		// item.
		if (operator.isReadOffer(item.getGUID()))
			holder.title.setCompoundDrawables(null, null, null, null);
		else
			holder.title.setCompoundDrawables(newOffer, null, null, null);
		// Clearing to null instead of skipping keeps a recycled row from showing another offer's
		// description.
		if (TextUtils.isEmpty(item.getDescription()))
			holder.description.setText(null);
		else
			holder.description.setText(Html.fromHtml(item.getDescription()));
		holder.date.setText(item.getPubDate());
		return convertView;
	}

	private class ViewHolder {
		public TextView title;
		public TextView description;
		public TextView date;
	}

	@Override
	public void notifyDataSetChanged() {
		operator = SAAltApplication.getInstance().getOperator();
		channel = SAAltApplication.getInstance().getOperator().getOffers();
		super.notifyDataSetChanged();
	}

}
