/*
 * Every method but getAppCircle only logs a line; unlike Flurry's SDK, nothing is recorded or
 * sent.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK: accepts and logs the calls.
 */
public class FlurryAgent {

	private static final String TAG = "FlurryAgent";
	private static final AppCircle appCircle = new AppCircle();

	public static void enableAppCircle() {
		Log.d(TAG, "enableAppCircle");
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "onStartSession");
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "onEndSession");
	}

	public static void setUseHttps(boolean useHttps) {
		Log.d(TAG, "setUseHttps " + useHttps);
	}

	public static void logEvent(String event) {
		Log.d(TAG, "logEvent " + event);
	}

	public static void onPageView() {
		Log.d(TAG, "onPageView");
	}

	public static void setUserId(String userId) {
		Log.d(TAG, "setUserId " + userId);
	}

	public static void setCatalogIntentName(String name) {
		Log.d(TAG, "setCatalogIntentName " + name);
	}

	public static AppCircle getAppCircle() {
		return appCircle;
	}
}
