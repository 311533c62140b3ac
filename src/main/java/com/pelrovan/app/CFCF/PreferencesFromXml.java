package com.pelrovan.app.CFCF;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper schedule: "frequency" in hours ("0" is off), "source" ("0" all pictures, "1"
 * favourites only) and "pop" (notify when coins run short), in the default shared preferences.
 */
public class PreferencesFromXml extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	/**
	 * Re-arms the schedule with the new settings when the screen is left.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The explicit intent goes to the receiver on every pause, even when no setting changed.
		sendBroadcast(new Intent(this, BootWallpaperReceiver.class));
	}
}
