/*
 * Fills every news widget being updated with the title of the first entry in the current
 * operator's RSS channel, or a fixed string resource when there is none. A tap on the widget opens
 * NewsActivity. Each update also saves the ids of all this provider's widgets in the default
 * shared preferences as one colon-separated string.
 */
package com.evsario.sa.alt;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.evsario.ussdmenu.UssdMenuApplication;
import com.evsario.ussdmenu.data.OperatorItem;
import com.evsario.ussdmenu.data.RssChannel;

import java.util.ArrayList;

public class NewsWidgetProvider extends AppWidgetProvider {

	private static final String TAG = NewsWidgetProvider.class.getName();

	private static final String KEY_WIDGET_IDS = "newswidgetprovider_ids";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The ids come from the manager rather than appWidgetIds, so the stored list covers every
		// placed widget even when only some are updated.
		storeWidgetIds(context, appWidgetManager.getAppWidgetIds(new ComponentName(context, NewsWidgetProvider.class)));

		CharSequence text = getLatestNewsTitle(context);

		Intent intent = new Intent(context, NewsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// One pending intent serves all widgets, since each opens the same activity without
		// per-widget data.
		PendingIntent action = PendingIntent.getActivity(context, 0, intent, 0);

		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_news);
			views.setTextViewText(R.id.newstext, text);
			views.setOnClickPendingIntent(R.id.container, action);
			appWidgetManager.updateAppWidget(appWidgetIds[i], views);
		}
	}

	// read back by UssdMenuApplication.updateNewsWidget
	private void storeWidgetIds(Context context, int[] appWidgetIds) {
		// An empty array leaves the previously stored list in place rather than writing an empty
		// string.
		if (appWidgetIds.length == 0) {
			return;
		}
		ArrayList<String> ids = new ArrayList<String>();
		for (int id : appWidgetIds) {
			ids.add(Integer.toString(id));
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// Example: widgets 12 and 40 are stored as "12:40".
		editor.putString(KEY_WIDGET_IDS, TextUtils.join(":", ids));
		editor.commit();
	}

	private CharSequence getLatestNewsTitle(Context context) {
		OperatorItem operator = UssdMenuApplication.getInstance().getOperator();
		if (operator != null) {
			RssChannel news = operator.getRssChannel();
			if (news != null && news.getItemsCount() > 0) {
				return news.get(0).getTitle();
			}
		}
		return context.getText(R.string.empty);
	}
}
