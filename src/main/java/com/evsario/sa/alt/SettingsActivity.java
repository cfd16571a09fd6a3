/*
 * Preference screen that shows the operator data's last date and offers a button to download that
 * data again. A click on the update preference disables it and starts the download. The completion
 * listener re-enables it, refreshes the date summary and posts a message to mHandler, which shows
 * a success or failure toast.
 */
package com.evsario.sa.alt;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.evsario.ussdmenu.UssdMenuApplication;
import com.evsario.ussdmenu.data.OperatorItem;

public class SettingsActivity extends PreferenceActivity {
	private static final String TAG = SettingsActivity.class.getName();

	/**
	 * What value of the message posted when a download completes.
	 */
	private static final int SHOW_UPDATE_FINISHED = 1001;

	private Preference updateOperatorFileNow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		setOperatorLastDate();
		setUpdateOperatorFileNowPreference();

		SAAltApplication.GAtrackPageView("settings"); //$NON-NLS-1$

	}

	/**
	 * Leaves the summary unchanged when there is no operator or its date string is empty.
	 */
	private void setOperatorLastDate() {

		String lastDate = getOperatorLastDate();

		if (!TextUtils.isEmpty(lastDate)) {
			updateLastDatePreference(lastDate);
		}

	}

	private String getOperatorLastDate() {
		String lastDate = null;
		OperatorItem operatorItem = UssdMenuApplication.getInstance().getOperator();
		if (operatorItem != null) {
			lastDate = operatorItem.getLastDateString();
		}
		return lastDate;
	}

	/**
	 * Runs through runOnUiThread, so it works both from onCreate and from the download completion
	 * listener.
	 */
	private void updateLastDatePreference(final String lastDate) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Preference lastDatePreference = findPreference(getResources().getString(
						R.string.preferences_last_date_key));
				if (lastDatePreference != null) {
					lastDatePreference.setSummary(lastDate);
				}
			}
		});
	}

	private void setUpdateOperatorFileNowPreference() {
		updateOperatorFileNow = findPreference(getResources().getString(
				R.string.preferences_update_now_key));
		updateOperatorFileNow.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				updateOperatorFileNow();
				return true;
			}
		});
	}

	private void updateOperatorFileNow() {
		disableUpdateOperatorFileNowPreference();
		doUpdateOperatorFile();
	}

	private void disableUpdateOperatorFileNowPreference() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				updateOperatorFileNow.setEnabled(false);
			}
		});
	}

	private void enableUpdateOperatorFileNowPreference() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				updateOperatorFileNow.setEnabled(true);
			}
		});
	}

	private void doUpdateOperatorFile() {
		UssdMenuApplication.getInstance()
				.downloadOperatorFile(new UssdMenuApplication.OnCompleteListener() {

					@Override
					public void onComplete(boolean success) {
						enableUpdateOperatorFileNowPreference();
						setOperatorLastDate();
						// Drops any pending result message so only the latest outcome is toasted.
						mHandler.removeMessages(SHOW_UPDATE_FINISHED);
						mHandler.sendMessage(mHandler.obtainMessage(SHOW_UPDATE_FINISHED,
								Boolean.valueOf(success)));
					}
				});
	}

	/**
	 * Created during field initialization on the activity's thread; msg.obj carries the success
	 * flag as a Boolean.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_UPDATE_FINISHED:
				boolean success = (Boolean) msg.obj;
				Toast
						.makeText(SettingsActivity.this,
								success ? R.string.update_finished : R.string.update_failed,
								Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

}
