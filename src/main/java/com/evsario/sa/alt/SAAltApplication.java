/*
 * Application object that wraps one static Google Analytics tracker behind static helpers that any
 * screen can call. At onCreate it reads the operator-change flag and the GA preference. Only if GA
 * is enabled does it start the tracker and record device facts (brand, model, OS version, network
 * code, screen size) as visitor-scoped custom variables in slots 1 to 5. Each GA helper does
 * nothing when GA is disabled or the tracker was never started, and it logs a tracker failure
 * instead of throwing it.
 */
package com.evsario.sa.alt;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.evsario.ussdmenu.UssdMenuApplication;

public class SAAltApplication extends UssdMenuApplication {

	private static final String TAG = SAAltApplication.class.getName();
	/**
	 * Shared by all the static helpers; stays null unless onCreate saw GA enabled.
	 */
	private static GoogleAnalyticsTracker tracker;
	/**
	 * Written by updateGAstate. If it flips to true after startup, the helpers still do nothing,
	 * because they also need a non-null tracker.
	 */
	protected static boolean GA_ENABLED = true;

	public static final String GA_EVENT_SEARCH = "Search";
	public static final String GA_EVENT_VIEW = "View";
	public static final String GA_EVENT_USSD = "USSD";
	public static final String GA_EVENT_SMS = "SMS";
	public static final String GA_EVENT_CALL = "CALL";
	public static final String GA_EVENT_LINK = "LINK";
	public static final String GA_EVENT_WEBPAGE = "Webpage";
	public static final String GA_EVENT_WIDGET = "WIDGET";
	public static final String GA_EVENT_FAV_DEL = "FavDEL";
	public static final String GA_EVENT_FAV_ADD = "FavADD";
	public static final String GA_EVENT_CHANGE_OPERATOR="ChangeOperator";
	
	public static final String GA_EVENT_PARTICIPATE_BY_SMS = "ParticipateBySMS";
	public static final String GA_EVENT_PARTICIPATE_BY_PHONE_CALL = "ParticipateByPhoneCall";
	public static final String GA_EVENT_PARTICIPATE_BY_USSD = "ParticipateByUSSD";
	public static final String GA_EVENT_PARTICIPATE_BY_LINK = "ParticipateByLink";
	public static final String GA_EVENT_SendLink = "SendLink";
	
	public static final String GA_CATEGORY_COMMAND="COMMAND";
	public static final String GA_CATEGORY_NEWS="NEWS";
	public static final String GA_CATEGORY_OFFER="OFFER";
	public static final String GA_CATEGORY_MISC="MISC";
	
	/**
	 * Slot numbers passed as the index to setCustomVar; onCreate fills slots 1 through 5.
	 */
	public static final int GA_SLOT_1 = 1;
	public static final int GA_SLOT_2 = 2;
	public static final int GA_SLOT_3 = 3;
	public static final int GA_SLOT_4 = 4;
	public static final int GA_SLOT_5 = 5;

	/**
	 * Scope codes passed to setCustomVar; onCreate uses only the visitor scope.
	 */
	public static final int GA_SCOPE_VISITOR = 1;
	public static final int GA_SCOPE_SESSION = 2;
	public static final int GA_SCOPE_PAGE = 3;

	/**
	 * Replaced in onCreate by the can_change_operator boolean resource; true until then.
	 */
	public static boolean canChangeOperator = true;


	@Override
	public byte[] getDefaultOperatorFile() {
		
		return null;
		
	}

	/**
	 * Reads the GA preference and falls back to the default_gaenabled resource when the preference
	 * has no stored value.
	 */
	public static void updateGAstate() {
		// Update GA state from preference
		GA_ENABLED = preferences.getBoolean(
				resources.getString(R.string.preferences_ga_key),
				resources.getBoolean(R.bool.default_gaenabled));

	}

	@Override
	public void onCreate() {
		super.onCreate();

		canChangeOperator = resources
		.getBoolean(R.bool.can_change_operator);

		updateGAstate();

		if (GA_ENABLED) {
			// Google Analytics Tracker
			tracker = GoogleAnalyticsTracker.getInstance();
			// Started with the ga_profile string and this application as context; the custom
			// variables below need a started tracker.
			tracker.start(getGAProfile(), this);

			// track some usefull data:e. g. brand, model, OS version, carrier,
			// screen resolution
			GAsetCustomVar(GA_SLOT_1, "brand", android.os.Build.BRAND,
					GA_SCOPE_VISITOR);
			GAsetCustomVar(GA_SLOT_2, "model", android.os.Build.MODEL,
					GA_SCOPE_VISITOR);
			GAsetCustomVar(GA_SLOT_3, "OS version",
					android.os.Build.VERSION.RELEASE, GA_SCOPE_VISITOR);
			GAsetCustomVar(GA_SLOT_4, "mcc+mnc", getMCCMNC(), GA_SCOPE_VISITOR);
			GAsetCustomVar(GA_SLOT_5, "resolution", getScreenResolution(),
					GA_SCOPE_VISITOR);
		}

	}

	/**
	 * Returns the network operator code from TelephonyManager only when the SIM state is ready.
	 * Otherwise, or if any call throws, it returns the empty string it started with.
	 */
	public String getMCCMNC() {
		String mccMnc = "";
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {

				mccMnc = tm.getNetworkOperator();

			}
		} catch (Exception e) {
		}
		return mccMnc;
	}

	private String getScreenResolution() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Uses the default display's current width and height, so the text follows the orientation
		// at startup; a portrait screen 480 wide and 800 high gives "480x800".
		int width = display.getWidth();
		int height = display.getHeight();
		return String.format("%dx%d", width, height);
	}

	@Override
	public void onTerminate() {
		// Stops the tracker only if GA is still enabled at termination, and clears the shared
		// reference so later helper calls do nothing.
		if (GA_ENABLED) {
			if (tracker != null) {
				tracker.stop();
				tracker = null;
			}
		}
		super.onTerminate();
	}

	public static GoogleAnalyticsTracker getTracker() {
		return tracker;
	}

	/**
	 * Sends queued hits now. The helpers below follow the same pattern: check the flag and the
	 * tracker, then log any exception instead of passing it on.
	 */
	public static void GAdispatch() {
		if (GA_ENABLED) {
			if (tracker != null) {
				try {
					tracker.dispatch();
				} catch (Exception e) {
					Log.e(TAG, android.util.Log.getStackTraceString(e));
				}
			}
		}
	}

	public static void GAtrackPageView(String page) {
		if (GA_ENABLED) {
			if (tracker != null) {
				try {
					tracker.trackPageView(page);
				} catch (Exception e) {
					Log.e(TAG, android.util.Log.getStackTraceString(e));
				}
			}
		}

	}

	/**
	 * The value is passed through unchanged; SearchActivity, for instance, sends 1 for each
	 * search.
	 */
	public static void GAtrackEvent(String category, String action,
			String label, int value) {
		if (GA_ENABLED) {
			if (tracker != null) {
				try {
					tracker.trackEvent(category, action, label, value);
				} catch (Exception e) {
					Log.e(TAG, android.util.Log.getStackTraceString(e));
				}
			}
		}

	}

	public static void GAsetCustomVar(int index, String name, String value,
			int scope) {
		if (GA_ENABLED) {
			if (tracker != null) {
				try {
					tracker.setCustomVar(index, name, value, scope);
				} catch (Exception e) {
					Log.e(TAG, android.util.Log.getStackTraceString(e));
				}
			}
		}
	}

	/**
	 * Returns null while the shared resources field is unset.
	 */
	public static String getGAProfile() {
		return resources != null ? resources.getString(R.string.ga_profile)
				: null;
	}
}
