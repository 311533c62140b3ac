package com.flurry.android;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for Flurry's AppCircle: its hook is a blank view and the rest is logged.
 */
public class AppCircle {

	public View getHook(Context context, String hookName, int orientation) {
		Log.d("AppCircle", "getHook " + hookName);
		return new View(context);
	}

	public void setDefaultNoAdsMessage(String message) {
		Log.d("AppCircle", "setDefaultNoAdsMessage " + message);
	}

	public void launchCatalogOnBannerClicked(boolean launch) {
		Log.d("AppCircle", "launchCatalogOnBannerClicked " + launch);
	}
}
