package com.galdetec.download.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no active network, which counts as offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The last path segment of the url with its leading "/", so that the app's folder followed by
	 * it is the file a DownloadTask saves.
	 */
	public static String getFileNameFromUrl(String url) {
		return url.substring(url.lastIndexOf('/'));
	}
}
