package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the BugSense crash reporting SDK: accepts and logs the call.
 */
public class BugSenseHandler {

	public static void initAndStartSession(Context context, String apiKey) {
		Log.d("BugSenseHandler", "initAndStartSession");
	}
}
