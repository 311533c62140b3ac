package com.jirbo.adcolony;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AdColony SDK: keeps the reward listeners and logs the rest. No video is
 * fetched; see AdColonyVideoAd.
 */
public class AdColony {

	static final List<AdColonyV4VCListener> listeners = new ArrayList<AdColonyV4VCListener>();
	private static Configuration configuration;

	public static void configure(Activity activity, String appVersion, String appId, String... zoneIds) {
		configuration = activity.getResources().getConfiguration();
		Log.d("AdColony", "configure " + appId);
	}

	/**
	 * True on a screen at least 600dp wide at its narrowest.
	 */
	public static boolean isTablet() {
		return configuration != null && configuration.smallestScreenWidthDp >= 600;
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void pause() {
		Log.d("AdColony", "pause");
	}

	public static void resume(Activity activity) {
		Log.d("AdColony", "resume");
	}
}
