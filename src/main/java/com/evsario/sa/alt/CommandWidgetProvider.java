/*
 * Renders home-screen widgets that each launch one menu item. storeCommandWidgetPair records which
 * item id belongs to a widget id in the default shared preferences. onUpdate reads that mapping
 * back and builds each widget's icon, title and click action from the item found in the current
 * operator's menu.
 */
package com.evsario.sa.alt;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.evsario.ussdmenu.UssdMenuApplication;
import com.evsario.ussdmenu.data.MenuItem;
import com.evsario.ussdmenu.data.OperatorItem;

public class CommandWidgetProvider extends AppWidgetProvider {

	private static final String TAG = CommandWidgetProvider.class.getName();

	private static final String KEY_PREFIX = "commandwidgetprovider_";

	/**
	 * Must run before the widget's first onUpdate, or that widget is skipped there. A second call
	 * for the same widget id overwrites the earlier item.
	 */
	public static void storeCommandWidgetPair(Context context, int appWidgetId, int itemId) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(KEY_PREFIX + appWidgetId, itemId);
		editor.commit();
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		OperatorItem operator = UssdMenuApplication.getInstance().getOperator();
		// Without an operator no stored id can be resolved, so every widget keeps its current
		// views.
		if (operator == null) {
			return;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String lang = UssdMenuApplication.getInstance().getSelectedLanguage();

		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			String key = KEY_PREFIX + appWidgetId;
			if (!prefs.contains(key)) {
				continue;
			}
			// The -1 default is never used, since contains was checked first. An id that is no
			// longer in the operator's menu gives null, and that widget is skipped.
			MenuItem item = operator.findById(prefs.getInt(key, -1));
			if (item == null) {
				continue;
			}

			Intent intent = item.getIntent(context);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Using the widget id as request code gives widgets for different items distinct
			// pending intents instead of one shared intent.
			PendingIntent action = PendingIntent.getActivity(context, appWidgetId, intent, 0);

			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_command);
			views.setImageViewResource(R.id.icon, item.getWidgetIconResource());
			views.setTextViewText(R.id.command, item.getTitle(lang));
			views.setOnClickPendingIntent(R.id.container, action);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
