/*
 * Application subclass that supplies the raw operator resource as the default operator file bytes
 * via FileCache.readFull, and opens ShareSelectionActivity when a share is requested.
 */
package com.evsario.sa.ncell;

import android.content.Context;
import android.content.Intent;

import com.evsario.sa.alt.SAAltApplication;
import com.evsario.ussdmenu.data.FileCache;

public class NcellApplication extends SAAltApplication {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public byte[] getDefaultOperatorFile() {
		return FileCache.readFull(getResources().openRawResource(R.raw.operator));
	}

	@Override
	public void showShareSelection(Context context) {
		context.startActivity(new Intent(context, ShareSelectionActivity.class));
	}
}
