/*
 * Holds the addresses listed on one page; each constructor fetches the page at once through
 * LoadURL.getAddressOne, so construction waits on the network.
 */
package com.galdetec.download.url;

import java.util.List;

public class URLDaily {

	String dailyurl, date;
	public List<URLAddress> urls;

	/**
	 * A plain link keeps the 1970-1-1 date.
	 */
	public URLDaily(String url) {

		dailyurl = url;
		date = "1970-1-1";

		if (url.contains("|")) {
			date = url.split("\\|")[0];
			dailyurl = url.split("\\|")[1];
		}
		LoadURL l = new LoadURL();
		urls = l.getAddressOne(dailyurl, date);

	}

	public URLDaily(String url, String date) {

		dailyurl = url;
		this.date = date;

		LoadURL l = new LoadURL();
		urls = l.getAddressOne(dailyurl, date);

	}

}
