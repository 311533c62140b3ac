package com.galdetec.download.utils;

import android.os.Environment;

import java.io.File;

public class StorageUtils {

	/**
	 * The external storage folder with its trailing "/".
	 */
	public static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

	/**
	 * Bytes free for the app on external storage.
	 */
	public static long getAvailableStorage() {
		// SDCARD_ROOT is fixed when the class loads, so a later change of storage path is not
		// seen.
		return new File(SDCARD_ROOT).getUsableSpace();
	}
}
