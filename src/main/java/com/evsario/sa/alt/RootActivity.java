/*
 * Shows the main menu screen: the current operator's menu items in a list fed by a
 * MenuItemAdapter, with an optional news header that the adapter places at the top. Tapping a row
 * maps its position back to a MenuItem and opens it by id through selectItem. On resume and on a
 * language change it re-reads the operator and its RSS channel, so the title, the tracked page
 * view and the news header follow the current state.
 */
package com.evsario.sa.alt;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.ussdmenu.UssdMenuApplication;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.OperatorItem;
import com.evsario.ussdmenu.data.RssChannel;

public class RootActivity extends BaseActivity {
	private static final String TAG = RootActivity.class.getName();

	public static final String PARAMETER_KEY_ID = "id";

	private MenuItemAdapter adapter;
	private ListView list;
	private TextView newsText;
	private LinearLayout newsBg;

	private LinearLayout offerBg;
	private TextView offerText;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// create news view
		newsBg = (LinearLayout)inflater.inflate(R.layout.firstnews, null);
		// The news header is inflated without a parent and shows only once onNewsChanged hands it
		// to the adapter as its first view.
		newsText = (TextView) newsBg.findViewById(R.id.newsText);
		Button b = (Button) newsBg.findViewById(R.id.moreNews);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNews();
			}
		});

		// main items
		adapter = new MenuItemAdapter(this);
		// Seeded with the operator at creation; onOperatorChanged replaces it whenever an operator
		// is set.
		adapter.setCurrentItem(UssdMenuApplication.getInstance()
				.getOperator());
		list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position is shifted by the ListView's header count so it indexes the
				// adapter's own items; with one header, position 3 reads item 2. A null item is
				// ignored.
				MenuItem mi = (MenuItem) adapter.getItem(position
						- list.getHeaderViewsCount());
				if (mi != null) {
					selectItem(mi.getId());
				}
			}
		});
		
		//create offer view
		offerBg = (LinearLayout)inflater.inflate(R.layout.firstoffer, null);
		offerText = (TextView) offerBg.findViewById(R.id.offerText);
		
		Button offerButton = (Button) offerBg.findViewById(R.id.button_more);
		offerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOffers();
			}
		});

		// hide home button
		setEnabledHome(false);

		// Runs after the adapter exists, because setUpLocale ends by refreshing it.
		setUpLocale();
		if (UssdMenuApplication.getInstance().isFirstRun())
			showFirstRun();
		
		// With no operator yet, the user is asked to pick one first.
		if (getOperator() == null) {
			// select operator to be shown
			showSelectOperator();
		} else {
			if (UssdMenuApplication.getInstance().isFirstRun()) {
				showFirstRun();
			}
		}
		
	}
	
	protected void addListItem(ListView list)
	{
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both refreshes run on every resume, so changes made while another screen was on top show
		// up here.
		onOperatorChanged();
		onNewsChanged();
	}

	private void setUpLocale() {
		String id = ((UssdMenuApplication) getApplication())
				.getSelectedLanguage();
		// A stored language with no matching locale falls back to MenuItem.DEFAULT_LANGUAGE, and
		// that default is saved back as the selection.
		if (UssdMenuApplication.getLocaleByLang(id) == null) {
			id = MenuItem.DEFAULT_LANGUAGE;
			((UssdMenuApplication) getApplication()).setSelectedLanguage(id);
		}
		// refresh adapter
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onOperatorChanged() {
		super.onOperatorChanged();

		OperatorItem op = getOperator();
		if (op != null) {
			SAAltApplication.GAtrackPageView(op.getGAPath());// track operator
																// page view on
																// GA
			adapter.setCurrentItem(op);
			String lang = getSelectedLanguage();
			setTitle(op.getTitle(lang));// refresh title
		}
	}

	@Override
	protected void onNewsChanged() {
		super.onNewsChanged();
		if (getOperator() != null) {
			RssChannel news = getOperator().getRssChannel();
			// The header appears only when the channel has more than one item, and it shows the
			// first item rendered from HTML; a channel with one item gets no header. With no
			// operator the header is left as it was.
			if (news != null && news.getItemsCount() > 1) {
				newsText.setText(Html.fromHtml(news.get(0).formatAsHtml()));
				adapter.setFirstView(newsBg);
			} else {
				adapter.setFirstView(null);
			}
		}
	}
	
	/**
	 * Left empty, so the home action has no effect on this screen.
	 */
	@Override
	protected void showHome() {
		//do nothing
	}

	@Override
	protected void onLanguageChanged() {
		super.onLanguageChanged();
		// Recomputes the operator title and the news header for the new language; the title is
		// then set once more from the selected language.
		onOperatorChanged();
		onNewsChanged();
		String lang = getSelectedLanguage();
		if (getOperator() != null)
			setTitle(getOperator().getTitle(lang));// refresh title
	}

}
