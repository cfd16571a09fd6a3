/*
 * Lets the user pick a menu command for a home-screen widget by browsing a menu tree that starts
 * at the selected operator. The list shows the children of the current group, and the gallery
 * shows the path to it. Tapping a non-leaf row goes down a level, tapping an earlier path entry
 * goes back up, and the back key moves to the parent. A row's select button saves the widget/item
 * pair, broadcasts an update to CommandWidgetProvider and returns the widget id as the result. If
 * no operator is set, a dialog sends the user to RootActivity instead.
 */
package com.evsario.sa.alt;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsario.ussdmenu.UssdMenuApplication;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.ParentItem;

public class SelectCommandActivity extends BaseActivity {
	
	private static final String TAG = SelectCommandActivity.class.getName();
	
	private static final String PARAMETER_ID = "id";
	
	
	/**
	 * Stays INVALID_APPWIDGET_ID until storeWidgetIdOrFinish reads it from the launching intent.
	 * setWidget uses it for the stored pair, the broadcast and the result.
	 */
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	private Gallery path;
	private PathAdapter pathAdapter;
	
	private ListView list;

	private SelectGroupOrItemAdapter adapter; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	
		setContentView(R.layout.select_command);
		
		setEnabledFavorites(false);
		setEnabledHome(false);
		setEnabledSearch(false);
		
		setTitle(R.string.select_command);		
		
		// path
		path = (Gallery)this.findViewById(R.id.path);
				
		pathAdapter = new PathAdapter(this);
		path.setAdapter(pathAdapter);		
		
		path.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MenuItem item = (MenuItem)pathAdapter.getItem(position);
				// setCurrentItem selects the last gallery entry, which is the current group, so a
				// click on it does nothing. Only earlier entries navigate.
				if (item != null && position < pathAdapter.getCount() - 1) {					
					selectItem(item.getId());
				}				
			}
			
		});
			
		// list
		adapter = new SelectGroupOrItemAdapter();		
		this.list = (ListView)findViewById(R.id.list);
				
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MenuItem item = (MenuItem)adapter.getItem(position);								
				// Leaf items are not entered here; they can only be chosen through their select
				// button in getView.
				if (item != null && !item.isLeaf()) {
					selectSubItem(item);
				}			
			}
			
		});
		
		// top-level operator
		MenuItem operator = UssdMenuApplication.getInstance().getOperator();
		// In this branch no group is ever set, so getCount returns 0 and the list stays empty
		// behind the dialog.
		if (operator == null) {
			// operator was not selected
			showSelectOperatorDialog();			
		} else {		
			// finishes when no widget id was passed
			storeWidgetIdOrFinish();

			// set current item
			setCurrentItem((ParentItem)operator);		
			
			// Canceled is the default, so leaving by back or by finish reports a cancel to the
			// widget host. Only returnToWidgetManager replaces it with RESULT_OK.
			setResult(RESULT_CANCELED);
		}
		
	}
	
	private void showSelectOperatorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
			.setTitle(R.string.dialog_should_select_operator_title)
			.setMessage(R.string.dialog_widget_select_operator_message)
			.setCancelable(false)
			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog is not cancelable, so this button is the only way out of it. It
					// opens RootActivity and closes this screen.
					dialog.dismiss();								
					startActivity(new Intent(SelectCommandActivity.this, RootActivity.class));
					finish();
				}
			});
		builder.create().show();
	}
	
	private void storeWidgetIdOrFinish() {
		Intent intent = this.getIntent();
		
		// getIntExtra alone cannot tell a missing extra from its default, so the extra's presence
		// is checked separately.
		if (hasAppWidgetId(intent)) {
			this.appWidgetId = this.getAppWidgetId(intent);
		} else {
			// just return; don't send anything to the widget provider
			finish();
		}		
	}
	
	// appWidgetId helpers
	private int getAppWidgetId(Intent intent) {		
		return intent.getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
	}
	
	private boolean hasAppWidgetId(Intent intent) {
		return intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID);
	} 	

	// select command from list 
	private void setWidget(MenuItem item) {		
		// Google analytics
		SAAltApplication.GAtrackEvent(SAAltApplication.GA_CATEGORY_COMMAND, SAAltApplication.GA_EVENT_WIDGET, item.getGAPath(), 1);
		
		// The pair is stored before the broadcast so that CommandWidgetProvider can find the item
		// id when it handles the update.
		sendIntentToCommandWidgetProvider(item);
		returnToWidgetManager();		
	}
	
	// send intent with item id extra param to command widget provider
	private void sendIntentToCommandWidgetProvider(MenuItem item) {
		// store pair of id's
		CommandWidgetProvider.storeCommandWidgetPair(this, appWidgetId, item.getId()) ;
		
		// build and send intent
		Intent intent = prepareCommandWidgetProviderIntent();
		sendBroadcast(intent);		
	}
	
	// prepare intent for [re]creation of widget
	private Intent prepareCommandWidgetProviderIntent() {
		Intent intent = new Intent(this, CommandWidgetProvider.class); 
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		
		// Only this widget's id is sent, so the update covers just the widget being configured.
		int[] appWidgetIds = { appWidgetId };
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		return intent;
	}	

	// return the result to the widget manager and close
	private void returnToWidgetManager() {
		Intent resultValue = new Intent();
		// The widget host expects the configured widget id back in the OK result.
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}
	
	// select subitem from list
	private void selectSubItem(MenuItem item) {
		setCurrentItem((ParentItem)item);
	}	
	
	// overriden methods
	
	@Override
	public void onBackPressed() {
		MenuItem item = getCurrentItem();
		// At the top-level operator there is no parent, so back closes the screen with the
		// canceled result.
		if (item.getParent() != null) {						
			setCurrentItem(item.getParent());
		} else {
			finish();
		}		
	}	
	
	// selecting item and notify adapters
	private void setCurrentItem(ParentItem item) {
		adapter.setCurrentGroup(item);		
		pathAdapter.setCurrentItem(item);
				
		// Scrolls the gallery to its last entry, the group just made current.
		path.setSelection(pathAdapter.getCount() - 1);
	}
	
	private MenuItem getCurrentItem() {
		return adapter.getCurrent();
	}
	
	@Override
	protected void onLanguageChanged() {
		super.onLanguageChanged();
		
		// Both adapters redraw, so getView reads titles and descriptions again in the newly
		// selected language.
		adapter.notifyDataSetChanged();
		pathAdapter.notifyDataSetChanged();
				
		// adjust title
		setTitle(adapter.getCurrent().getTitle(getSelectedLanguage()));		
	}	
	
	// inner class to adapt menu items to list
	public class SelectGroupOrItemAdapter extends BaseAdapter {		
		
		private LayoutInflater layoutInflater;
		
		private ParentItem currentGroup;
		
		public SelectGroupOrItemAdapter() {
			super();
			
			this.layoutInflater = getLayoutInflater();
		}
		
		
		public ParentItem getCurrent() {
			return currentGroup;
		}
		
		public void setCurrentGroup(ParentItem currentGroup) {
			this.currentGroup = currentGroup;
			
			notifyDataSetChanged();
		}
		
		public int getCount() {
			// Returns 0 before any group is set, so the ListView never calls getItem on a null
			// group.
			return currentGroup != null ? currentGroup.getItemsCount() : 0;
		}

		public Object getItem(final int position) {
			return currentGroup.getItemByPosition(position);
		}

		public long getItemId(final int position) {
			// The row position doubles as the id; nothing else in this class uses the id.
			return position;
		}

		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when none is given, and its child
			// views are cached in a ViewHolder tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.menu_item_with_select, null);
				
				holder = new ViewHolder();
				holder.icon = (ImageView)convertView.findViewById(R.id.icon);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.description = (TextView)convertView.findViewById(R.id.description);
				holder.select = (ImageButton)convertView.findViewById(R.id.select);				
				
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			final MenuItem item = (MenuItem)getItem(position);
			if (item != null) {
				// icon; -1 means no hardcoded image
				int imageResourceId = SAAltApplication.getInstance().getHardcodedImage(item.getImage());
				// A hardcoded image for the item's image name takes priority over the item's own
				// icon resource.
				if (imageResourceId != -1) {
					holder.icon.setImageResource(imageResourceId);
				} else {
					holder.icon.setImageResource(item.getIconResource());					
				}

				// set title and description
				String lang = UssdMenuApplication.getInstance().getSelectedLanguage();							
				holder.title.setText(item.getTitle(lang));				
				holder.description.setText(item.getDescription(lang));
				
				// set select command handler
				holder.select.setFocusable(false);
				// The listener is set again on every bind because a recycled row may last have
				// shown another item. The final item captured here is the one passed to setWidget.
				holder.select.setOnClickListener(new View.OnClickListener() {					
					public void onClick(View v) {						
						setWidget(item);
					}
				});
			}
			
			return convertView;
		}
		
	}

	/**
	 * Holds the row's child views so getView skips findViewById on recycled rows.
	 */
	private class ViewHolder {
		public  ImageView icon;
		public TextView title;
		public TextView description;
		public ImageButton select;
	}
}
