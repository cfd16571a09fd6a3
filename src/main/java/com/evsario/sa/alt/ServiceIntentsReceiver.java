/*
 * Starts dialing the *100# USSD code in a new task when the balance broadcast action arrives,
 * comparing the action case-insensitively; any other action is ignored.
 */
package com.evsario.sa.alt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ServiceIntentsReceiver extends BroadcastReceiver {
	public final static String INTENT_BALANCE_COMMAND = "com.evsario.sa.getbalance"; //$NON-NLS-1$
	public final static String INTENT_NEWS_ITEM_EXTRA = "newsitem"; //$NON-NLS-1$
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equalsIgnoreCase(INTENT_BALANCE_COMMAND)) {
			Intent getBalanceIntent = new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%s", Uri.encode("*100#"))));
			// A receiver's context is not an activity, so starting an activity from it needs
			// NEW_TASK.
			getBalanceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(getBalanceIntent);
		}
	}

}
