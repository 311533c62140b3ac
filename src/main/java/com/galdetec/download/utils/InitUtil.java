package com.galdetec.download.utils;

import android.content.Context;

public class InitUtil {

	private Context context;

	public InitUtil(Context context) {
		this.context = context;
	}

	/**
	 * Creates the app's folder on external storage, where downloads are saved and pictures are
	 * decoded.
	 */
	public void initFile0() {
		// The folder is named after the package. Nothing happens when it already exists.
		DirectoryManager.createDirectory(context.getPackageName());
	}
}
