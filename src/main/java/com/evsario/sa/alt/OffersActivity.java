/*
 * Lists the current operator's offers and opens OfferDetails for a tapped row, passing its GUID.
 * Each lifecycle and change hook calls the adapter's notifyDataSetChanged, which reloads the
 * operator and offer channel before redrawing.
 */
package com.evsario.sa.alt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evsario.ussdmenu.data.RssNewsItem;

public class OffersActivity extends BaseActivity {

	private ListView list;
	private OffersAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offers);

		adapter = new OffersAdapter(this);

		list = (ListView) findViewById(R.id.list);
		// The empty view shows in place of the list whenever the adapter reports zero items,
		// including when there is no offer channel.
		list.setEmptyView(findViewById(R.id.empty));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RssNewsItem item = (RssNewsItem) adapter.getItem(position);
				Intent i = new Intent(OffersActivity.this, OfferDetails.class);
				i.putExtra(OfferDetails.PARAMETER_GUID, item.getGUID());
				startActivity(i);
			}
		});

		setTitle(R.string.title_offers);

		SAAltApplication.GAtrackPageView("offers");

	}

	protected void onLanguageChanged() {
		super.onLanguageChanged();
		adapter.notifyDataSetChanged();
	};

	protected void onOffersChanged() {
		super.onOffersChanged();
		adapter.notifyDataSetChanged();
	};

	/**
	 * Empty override that does not call super, so the base class action for this hook does not run
	 * on this screen.
	 */
	@Override
	protected void showOffers() {

	}

	protected void onOperatorChanged() {
		super.onOperatorChanged();
		adapter.notifyDataSetChanged();
	}

	protected void onLocaleChanged() {
		super.onLocaleChanged();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Refreshing on resume redraws the read markers after OfferDetails has marked an offer read.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}
}
