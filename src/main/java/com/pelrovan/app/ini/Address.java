package com.pelrovan.app.ini;

import com.galdetec.download.url.URLAddress;
import com.galdetec.download.url.URLDaily;

import java.util.List;

/**
 * Where new pictures come from: the dated lines of an index page and the keywords of the image
 * search, both on host.
 */
public class Address {

	/**
	 * Host of the index pages and of the image search. A setting: the publisher's server in the
	 * app, this machine in runs and tests.
	 */
	public static String host = "http://YOUR_INDEX_HOST";

	public String[] keywords;
	public String[] url;
	public String[] exclude;

	/**
	 * Reads the index page of the given index (0, or 1 for the other version) into url as
	 * "date|url" entries, and sets the search keywords; no search result is excluded.
	 */
	public void getIndex(int index) {
		// For index 1 this fetches host + "/index1.html", so host must be set before the call.
		List<URLAddress> lines = new URLDaily(host + "/index" + index + ".html").urls;
		url = new String[lines.size()];
		for (int i = 0; i < url.length; i++) {
			url[i] = lines.get(i).date + "|" + lines.get(i).url;
		}
		// keywords, url and exclude are all replaced on each call.
		keywords = new String[] { "nature wallpaper" };
		// Empty, not null, so callers can loop over it without a check.
		exclude = new String[0];
	}
}
