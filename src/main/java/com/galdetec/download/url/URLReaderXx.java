package com.galdetec.download.url;

import com.pelrovan.app.ini.Address;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the image search page of one keyword and collects the picture URLs it lists.
 */
public class URLReaderXx {

	/**
	 * Group 1 is the still-encoded URL. It ends at the next '&', quote or whitespace.
	 */
	private static final Pattern IMGURL = Pattern.compile("imgurl=([^&\"'\\s]+)");

	/**
	 * The set keeps insertion order and skips repeats. It grows across calls and is never cleared
	 * here.
	 */
	public Set<String> lhashSet = new LinkedHashSet<String>();

	/**
	 * The keyword comes with '+' for its spaces. Each result links its picture as
	 * "imgurl=<encoded url>"; a URL listed twice is kept once.
	 */
	public void main(String keyword) throws Exception {
		InputStream in = new URL(Address.host + "/images?q=" + keyword).openStream();
		try {
			BufferedReader is = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String inputLine;
			while ((inputLine = is.readLine()) != null) {
				Matcher m = IMGURL.matcher(inputLine);
				while (m.find()) {
					// Decoding happens after matching, so an encoded "%26" stays inside the URL
					// instead of ending the match.
					lhashSet.add(URLDecoder.decode(m.group(1), "UTF-8"));
				}
			}
		} finally {
			// Closing the stream also ends the reader wrapped around it.
			in.close();
		}
	}
}
