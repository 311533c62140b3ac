package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Google Analytics SDK: accepts and logs the calls.
 */
public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * No hit is queued or sent; the real tracker dispatches hits every dispatchPeriod seconds.
	 */
	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		Log.d(TAG, "startNewSession every " + dispatchPeriod + " s");
	}

	public void stopSession() {
		Log.d(TAG, "stopSession");
	}

	public void trackPageView(String page) {
		Log.d(TAG, "trackPageView " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.d(TAG, "trackEvent " + category + " " + action + " " + label + " " + value);
	}
}
