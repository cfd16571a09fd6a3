/*
 * Lets the user pick an operator from a downloaded list and switch to it. reload shows an inline
 * progress bar and asks the application to load the list. The LIST_LOADED broadcast, heard only
 * between onStart and onStop, posts LIST_CHANGED to the handler, which hides the progress and
 * refreshes the adapter. Tapping a row logs the change and downloads that operator's file; a file
 * that parses is cached and set as the operator file, and the activity finishes with RESULT_OK. An
 * empty, failed or unparsable download posts LOAD_ERROR, which shows an error dialog.
 */
package com.evsario.sa.alt;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsario.ussdmenu.UssdMenuApplication;
import com.evsario.ussdmenu.data.FileCache;
import com.evsario.ussdmenu.data.FileItem;
import com.evsario.ussdmenu.data.HttpDownloader;
import com.evsario.ussdmenu.data.ListItem;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.OperatorFileLoader;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class OperatorsActivity extends BaseActivity {

	/**
	 * Message codes for the handler, one for each outcome: list loaded, operator file ready, or
	 * load failed.
	 */
	private static final int LIST_CHANGED = 1;
	private static final int FILE_LOADED = 2;
	private static final int LOAD_ERROR = 3;

	private ListView list;
	private OperatorListAdapter adapter;
	private ImageButton buttonReload;
	private ProgressBar progress;
	private TextView progressMessage;
	private ProgressDialog loadOperatorProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operators_list);

		setEnabledFavorites(false);
		setEnabledHome(false);
		setEnabledSearch(false);
		setTitle(R.string.title_operators);

		list = (ListView) findViewById(R.id.list);
		adapter = new OperatorListAdapter();
		list.setEmptyView(findViewById(R.id.empty));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int position, long id) {
				FileItem item = (FileItem) adapter.getItem(position);
				// Any exception while building or sending the analytics event is swallowed, so it
				// cannot stop the operator file from loading.
				try {
					SAAltApplication.GAtrackEvent(
							SAAltApplication.GA_CATEGORY_MISC,
							SAAltApplication.GA_EVENT_CHANGE_OPERATOR,
							String.format("%s >> %s", getOperator().getTitle(),
									item.getTitle()), 1);
				} catch (Exception e) {
				}
				loadOperatorFile(item.getPath().toString());
			}
		});

		progress = (ProgressBar) findViewById(R.id.progress);
		progressMessage = (TextView) findViewById(R.id.progress_message);

		buttonReload = (ImageButton) findViewById(R.id.button_reload);
		buttonReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reload();
			}
		});

		SAAltApplication.GAtrackPageView("operators");

		reload();

	}

	/**
	 * Returns true without calling super or adding items, so this screen adds no menu entries of
	 * its own.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void reload() {
		showProgress();
		UssdMenuApplication.getInstance().loadList();
	}

	private void showProgress() {
		buttonReload.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.VISIBLE);
		progressMessage.setText(R.string.downloading);
	}

	/**
	 * Once loading ends, the reload button reappears for another try and the message text is set
	 * to the loading-error string.
	 */
	private void hideProgress() {
		buttonReload.setVisibility(View.VISIBLE);
		progress.setVisibility(View.INVISIBLE);
		progressMessage.setText(R.string.error_loading);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Paired with the unregister in onStop, so broadcasts sent while the screen is stopped are
		// not received here.
		IntentFilter f = new IntentFilter();
		f.addAction(UssdMenuApplication.INTENT_ACTION_LIST_LOADED);

		registerReceiver(applicationStateListener, f);
	}

	@Override
	protected void onStop() {
		unregisterReceiver(applicationStateListener);
		super.onStop();
	}

	private BroadcastReceiver applicationStateListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (UssdMenuApplication.INTENT_ACTION_LIST_LOADED.equals(action))
				handler.sendEmptyMessage(LIST_CHANGED);

		}
	};

	/**
	 * Created while the activity is constructed, so it handles messages on the main thread; the
	 * receiver and the download callback post outcomes here so the list refresh, finish and error
	 * dialog run on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LIST_CHANGED:
				hideProgress();
				adapter.notifyDataSetChanged();
				break;
			case FILE_LOADED:
				// RESULT_OK tells the calling screen that a new operator file was set.
				setResult(RESULT_OK);
				finish();
				break;
			case LOAD_ERROR:
				showErrorDialog();
			}
			super.handleMessage(msg);
		}
	};

	private class OperatorListAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/**
		 * Snapshot of the application's list taken at construction; it may be null before the
		 * first load, which getCount treats as empty, and only notifyDataSetChanged refreshes it.
		 */
		private ListItem list = UssdMenuApplication.getList();

		public OperatorListAdapter() {
		}

		@Override
		public int getCount() {
			return list != null ? list.getItemsCount() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.getItemByPosition(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// The icon and the hidden parent and description lines are the same for every row, so
			// they are set once per inflated row; only the title changes by position.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.icon.setImageResource(R.drawable.ic_group);
				holder.parent = (TextView) convertView
						.findViewById(R.id.parent);
				holder.parent.setVisibility(View.GONE);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.description = (TextView) convertView
						.findViewById(R.id.description);
				holder.description.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			FileItem item = (FileItem) getItem(position);
			String lang = getSelectedLanguage();

			// The title text is chosen by the currently selected language.
			holder.title.setText(item.getTitle(lang));

			return convertView;
		}

		private class ViewHolder {
			public ImageView icon;
			public TextView parent;
			public TextView title;
			public TextView description;
		}

		@Override
		public void notifyDataSetChanged() {
			list = UssdMenuApplication.getList();
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Cancelling only dismisses the dialog; the download keeps running and its result is still
	 * handled.
	 */
	private void showProgressDialog() {
		loadOperatorProgress = ProgressDialog
				.show(this,
						getString(R.string.dialog_load_operator_progress_title),
						getString(R.string.dialog_load_operator_progress_message),
						true, true, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
	}

	private void hideProgressDialog() {
		if (loadOperatorProgress != null)
			loadOperatorProgress.dismiss();
	}

	private void showErrorDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_load_operator_error_title)
				.setMessage(R.string.dialog_load_operator_error_message)
				.setPositiveButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * file is the tapped item's path; it is downloaded and, on success, stored as the current
	 * operator file.
	 */
	private void loadOperatorFile(String file) {
		showProgressDialog();
		new OperatorFileLoader(file,
				new HttpDownloader.OnDownloadCompleteListener() {
					@Override
					public void OnDownloadComplete(byte[] fileBytes) {
						hideProgressDialog();
						// A null or zero-length result counts as a failure, the same as a parse or
						// cache error.
						if (fileBytes != null && fileBytes.length > 0)
							try {
								XmlPullParser parser = XmlPullParserFactory
										.newInstance().newPullParser();
								parser.setInput(
										new ByteArrayInputStream(fileBytes),
										null);
								// parse first so an invalid file is not cached
								MenuItem.parseElements(parser);
								FileCache.setContent(FileCache.OPERATOR_FILE_KEY,
										fileBytes);
								// Runs only after the bytes are cached, so the operator file path
								// is never set without its content already stored.
								UssdMenuApplication.setOperatorFile(file);
								handler.sendEmptyMessage(FILE_LOADED);
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(LOAD_ERROR);
							}
						else
							handler.sendEmptyMessage(LOAD_ERROR);
					}
				}).start();
	}

}
