/*
 * Lists the current operator's RSS channel and opens a tapped entry's link through ACTION_VIEW.
 * NewsAdapter caches the channel and refetches it in its overridden notifyDataSetChanged. As a
 * result, every refresh hook here (news, language and operator change, resume) both reloads the
 * channel and redraws the rows.
 */
package com.evsario.sa.alt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.ussdmenu.data.OperatorItem;
import com.evsario.ussdmenu.data.RssChannel;
import com.evsario.ussdmenu.data.RssNewsItem;

public class NewsActivity extends BaseActivity {

	private static final String TAG = NewsActivity.class.getName();

	private ListView list;
	private NewsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);

		adapter = new NewsAdapter();

		list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.empty));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RssNewsItem item = (RssNewsItem) adapter.getItem(position);
				// If the link cannot be parsed or no app handles it, the exception is only logged
				// and the activity stays open.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink())));
				} catch (Exception e) {
					Log.e(TAG, Log.getStackTraceString(e));
				}
			}
		});

		setTitle(R.string.title_rss);

		SAAltApplication.GAtrackPageView("news");
	}

	@Override
	protected void onNewsChanged() {
		super.onNewsChanged();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onLanguageChanged() {
		super.onLanguageChanged();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onOperatorChanged() {
		super.onOperatorChanged();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void showNews() {
		//do nothing
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up whatever channel the operator holds now, in case it changed while the activity
		// was in the background.
		adapter.notifyDataSetChanged();
	}

	private RssChannel getChannel() {
		OperatorItem operator = getOperator();
		return operator != null ? operator.getRssChannel() : null;
	}

	/**
	 * Keeps the channel reference between refreshes, so getCount and getView read the same object.
	 * Only the constructor and notifyDataSetChanged replace it.
	 */
	private class NewsAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private RssChannel channel;

		public NewsAdapter() {
			inflater = getLayoutInflater();
			channel = getChannel();
		}

		@Override
		public int getCount() {
			// No operator or no channel counts as zero rows, which lets the list show its empty
			// view.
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
				convertView = inflater.inflate(R.layout.news_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.header);
				holder.description = (TextView) convertView.findViewById(R.id.text);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			RssNewsItem item = (RssNewsItem) getItem(position);

			holder.title.setText(Html.fromHtml(item.getTitle()));
			// Feed text may hold markup, so Html.fromHtml renders it. An empty description is
			// cleared explicitly so a recycled row does not keep an earlier item's text.
			if (TextUtils.isEmpty(item.getDescription()))
				holder.description.setText(null);
			else
				holder.description.setText(Html.fromHtml(item.getDescription()));
			holder.date.setText(item.getPubDate());
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			// Refetching before super means the list's follow-up calls for counts and rows read
			// the current channel.
			channel = getChannel();
			super.notifyDataSetChanged();
		}
	}

	private class ViewHolder {
		public TextView title;
		public TextView description;
		public TextView date;
	}
}
