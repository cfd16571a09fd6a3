/*
 * Sets up every placed balance widget so that tapping its container sends a broadcast with the
 * balance command action from ServiceIntentsReceiver. For each widget id it builds the
 * widget_balance view, attaches that pending broadcast, and pushes the view to the widget manager.
 */
package com.evsario.sa.alt;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class BalanceWidgetProvider extends AppWidgetProvider {

    private static final String TAG = BalanceWidgetProvider.class.getName();

	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            Intent intentToLaunch = new Intent(ServiceIntentsReceiver.INTENT_BALANCE_COMMAND);
            // Each widget id gets an equal intent with request code 0, so all instances share the
            // same pending broadcast.
            PendingIntent balanceAction = PendingIntent.getBroadcast(context, 0, intentToLaunch, 0);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_balance);
            views.setOnClickPendingIntent(R.id.container, balanceAction);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
	}
}
