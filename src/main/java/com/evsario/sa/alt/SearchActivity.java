/*
 * Runs an in-app search over the current operator's menu tree and lists the matches as they are
 * found. A SearchThread walks the tree off the main thread and posts each match, plus start and
 * completion markers, to a Handler that updates the SearchAdapter on the activity's thread. A new
 * search query stops any running thread before it starts another, while an ACTION_VIEW intent
 * opens the chosen item by id and closes the screen. Language and locale changes re-run the
 * current intent, and pausing stops the search.
 */
package com.evsario.sa.alt;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.ussdmenu.UssdMenuApplication;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.ParentItem;

public class SearchActivity extends BaseActivity {
	
	private static final String TAG = SearchActivity.class.getName();
	
	private TextView searchString;
	private ListView list;
	private SearchAdapter adapter;

	/**
	 * The current search; the handler clears it only when that same thread reports completion.
	 */
	private SearchThread searchThread;
	
	/**
	 * Message codes posted from SearchThread to the handler.
	 */
	private static final int SEARCH_STARTED = 1;
	private static final int SEARCH_STOPPED = 2;
	private static final int SEARCH_COMPLETE = 3;
	private static final int SEARCH_PROGRESS = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		setTitle(R.string.title_search);

		searchString = (TextView) findViewById(R.id.searchstring);
		searchString.setText(null);
		
		list = (ListView) findViewById(R.id.list);
		adapter = new SearchAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MenuItem mi = (MenuItem) adapter.getItem(position);
				if( mi != null) selectItem(mi.getId());
			}
		});
		// The empty view shows while the adapter has no rows, including before the first match
		// arrives.
		list.setEmptyView(findViewById(R.id.empty));
		
		handleIntent(getIntent());
		
		SAAltApplication.GAtrackPageView("search");
	}
	
	/**
	 * Interrupts only a thread that has not finished; exceptions from interrupting are swallowed
	 * so a stop never aborts the caller.
	 */
	private void stopSearch()
	{
		try {
			if( searchThread != null)
			{
				if( searchThread.isWorking()) searchThread.interrupt();
			}
		} catch (Exception e) {}
	}
	
	private void handleIntent(Intent intent) {
	    if (Intent.ACTION_SEARCH.equals(intent.getAction()))
	    {// Searching 
           	String query = intent.getStringExtra(SearchManager.QUERY);
           	stopSearch();
           	// A null or empty query only stops any running search and leaves the list as it was.
           	if(!TextUtils.isEmpty(query))
            {
           		searchString.setText(getResources().getString(R.string.search_results,query));
            	searchThread = new SearchThread(query);
            	searchThread.start();
            	SAAltApplication.GAtrackEvent(SAAltApplication.GA_CATEGORY_MISC,
						SAAltApplication.GA_EVENT_SEARCH, query, 1);
            }
    	}else if(Intent.ACTION_VIEW.equals(intent.getAction()))
        {// click on list item
    		// The data is parsed as an integer item id, the same id the suggestions provider puts
    		// in its intent-data column; the screen finishes either way.
    		if( intent.getData() != null)
    			selectItem(Integer.parseInt(intent.getData().toString()));
    		finish();
        }else
        {
            // Any other action clears the results and the header text.
            adapter.clear();
            searchString.setText(null);
        }
	}
	

	/**
	 * Created on the activity's thread, so its callbacks touch the adapter and searchThread there
	 * and not on the worker.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEARCH_COMPLETE:  
			        // Compared by identity, so an older thread that finishes late cannot clear the
			        // reference to a newer one.
			        if (msg.obj == searchThread) searchThread = null;
				break;
			case SEARCH_PROGRESS:
					adapter.add((MenuItem)msg.obj);
				break;
			case SEARCH_STARTED:
					// Each thread sends this first, so a new search starts from an empty list.
					adapter.clear();
				break;
			}
		}
	};
	
	private class SearchThread extends Thread{
		
		/**
		 * Set by interrupt and checked before each child of every node, so a stop takes effect at
		 * the next child.
		 */
		private volatile boolean stop;
		private volatile boolean done = false;
		
		private CharSequence pattern;
		
		public SearchThread(CharSequence pattern) {
			this.pattern = pattern;
		}
		
		/**
		 * Reports true from construction until run finishes, so a thread that has not started yet
		 * also counts as working.
		 */
		public boolean isWorking(){
			return !done;
		}
		
		@Override
		public void interrupt() {
			super.interrupt();
			stop = true;
			handler.sendEmptyMessage(SEARCH_STOPPED);
		}
		
		@Override
		public void run() {
			done = false;
			handler.sendEmptyMessage(SEARCH_STARTED);
			checkParentItem(UssdMenuApplication.getInstance().getOperator());
			handler.sendMessage(handler.obtainMessage(SEARCH_COMPLETE, this));
			done = true;
		}
		
		/**
		 * Tests the node itself, then each child: leaves are tested here and groups recurse, which
		 * tests them on entry, so each node is checked once. For a root holding leaf A and group G
		 * with leaf B, the order is root, A, G, B.
		 */
		private void checkParentItem(ParentItem item){
			if (isMatch(item)) {
				handler.sendMessage(handler.obtainMessage(SEARCH_PROGRESS,item));
			}
			int count = item.getItemsCount();
			for (int i = 0; i < count && !stop; i++) {
				MenuItem mi = item.getItemByPosition(i);
				if(mi.isLeaf()){
					if (isMatch(mi)) {
						handler.sendMessage(handler.obtainMessage(SEARCH_PROGRESS, mi));
					}
				}else{
					checkParentItem((ParentItem) mi);
				}
			}
		}
		
		private boolean isMatch(MenuItem item){
			// A match in either the title or the description counts; MenuItem decides how the
			// pattern is compared.
			return item.isMatchTitle(pattern) || item.isMatchDescription(pattern);
		}
		
	}
	
	@Override
	protected void onPause() {
		// Stopped before the base pause so no results keep arriving while the screen is in the
		// background.
		stopSearch();
		super.onPause();
	}

	@Override
	protected void onLanguageChanged() {
		super.onLanguageChanged();
		handleIntent(getIntent());
	}

	@Override
	protected void onOperatorChanged() {
		super.onOperatorChanged();
		showHome();
	}

	@Override
	protected void onLocaleChanged() {
		super.onLocaleChanged();
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stored first so later language or locale changes re-run this newest intent.
		setIntent(intent);
		handleIntent(intent);
	}
	
}
