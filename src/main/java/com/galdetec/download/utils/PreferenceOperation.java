/*
 * Stores per-picture flags as booleans under the keys "fav_<name>" and "del_<name>" in the private
 * preferences file "PreferenceOperation". An unset key reads as false. Setting a flag writes true,
 * and clearing it removes the key, each through commit().
 */
package com.galdetec.download.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * The favourite and hidden marks of each picture, by name, and the version flag.
 */
public class PreferenceOperation {

	private SharedPreferences prefs;

	public PreferenceOperation(Context context) {
		prefs = context.getSharedPreferences("PreferenceOperation", Context.MODE_PRIVATE);
	}

	public boolean getPreferenceFav(String name) {
		return prefs.getBoolean("fav_" + name, false);
	}

	public void updatePreferenceFavFile(String name) {
		prefs.edit().putBoolean("fav_" + name, true).commit();
	}

	public void updatePreferenceUnFavFile(String name) {
		prefs.edit().remove("fav_" + name).commit();
	}

	public boolean getPreferenceDelete(String name) {
		return prefs.getBoolean("del_" + name, false);
	}

	public void updatePreferenceDelete(String name) {
		prefs.edit().putBoolean("del_" + name, true).commit();
	}

	/**
	 * All removals go into one editor and are saved with a single commit; an empty list commits no
	 * change.
	 */
	public void updatePreferenceUnDeleteAll(List<String> names) {
		SharedPreferences.Editor editor = prefs.edit();
		for (String name : names) {
			editor.remove("del_" + name);
		}
		editor.commit();
	}

	public boolean getPreferenceVersion() {
		// Reads false until the key has been set.
		return prefs.getBoolean("version", false);
	}
}
