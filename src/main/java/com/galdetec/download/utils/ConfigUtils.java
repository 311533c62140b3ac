/*
 * Persists pending download tasks in the private shared preferences file "download_tasks" as three
 * JSON arrays under "urls", "dates" and "retries", whose entries belong together by index. Every
 * write reads all three arrays, changes the same index in each and saves them in one commit, which
 * keeps them the same length. The url is the key, so a url appears at most once. The two writers
 * are synchronized on the class, but the readers are not.
 */
package com.galdetec.download.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The unfinished downloads, kept as three parallel lists (url, date, retry count) in shared
 * preferences, so that they are restored on the next start.
 */
public class ConfigUtils {

	private static final String PREFS = "download_tasks";

	/**
	 * Adds the task, or updates its date and retry count when its url is already stored.
	 */
	public static synchronized void storeURL(Context context, String url, String date, int retry) {
		List<String> urls = getURLArray(context);
		List<String> dates = getDateArray(context);
		List<Integer> retries = getRetryArray(context);
		// Example: with stored urls [a], storeURL(b, d, 0) appends to give [a, b]; storeURL(a, d2,
		// 3) then rewrites index 0 of dates and retries only.
		int i = urls.indexOf(url);
		if (i < 0) {
			urls.add(url);
			dates.add(date);
			retries.add(retry);
		} else {
			dates.set(i, date);
			retries.set(i, retry);
		}
		save(context, urls, dates, retries);
	}

	public static synchronized void clearURL(Context context, String url) {
		List<String> urls = getURLArray(context);
		List<String> dates = getDateArray(context);
		List<Integer> retries = getRetryArray(context);
		int i = urls.indexOf(url);
		// An unknown url changes nothing and skips the write.
		if (i >= 0) {
			urls.remove(i);
			dates.remove(i);
			retries.remove(i);
			save(context, urls, dates, retries);
		}
	}

	public static boolean urlExist(Context context, String url) {
		return getURLArray(context).contains(url);
	}

	public static List<String> getURLArray(Context context) {
		return read(context, "urls");
	}

	public static List<String> getDateArray(Context context) {
		return read(context, "dates");
	}

	public static List<Integer> getRetryArray(Context context) {
		List<Integer> retries = new ArrayList<Integer>();
		for (String r : read(context, "retries")) {
			// Each stored entry must parse as an int, otherwise valueOf throws
			// NumberFormatException to the caller.
			retries.add(Integer.valueOf(r));
		}
		return retries;
	}

	private static List<String> read(Context context, String key) {
		List<String> list = new ArrayList<String>();
		try {
			// A key never written reads as "[]", giving an empty list; unparsable JSON is logged,
			// and whatever was read before the error is returned.
			JSONArray array = new JSONArray(prefs(context).getString(key, "[]"));
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private static void save(Context context, List<String> urls, List<String> dates, List<Integer> retries) {
		// commit() writes synchronously, so the next read sees these arrays.
		prefs(context).edit()
				.putString("urls", new JSONArray(urls).toString())
				.putString("dates", new JSONArray(dates).toString())
				.putString("retries", new JSONArray(retries).toString())
				.commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
