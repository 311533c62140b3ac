package com.galdetec.download.url;

import static org.junit.Assert.assertEquals;

import com.galdetec.download.utils.ConfigUtils;
import com.pelrovan.app.CFCF.Device;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoadPic2Test extends Device {

	private List<String> loaded() {
		List<String> found = new ArrayList<String>();
		for (URLPost post : new LoadPic2(app).loadPic()) {
			for (URLDaily daily : post.daily) {
				for (URLAddress address : daily.urls) {
					// The server's base is stripped, so the expected lists do not depend on its
					// port.
					found.add(address.date + " " + address.url.replace(server.url(), ""));
				}
			}
		}
		return found;
	}

	/**
	 * The index gives its past lines, the "U" one with its URL as listed; the search gives its
	 * pictures but the excluded host's and those already stored.
	 */
	@Test
	public void theIndexAndTheSearchGiveNewUrlsWithTheirDates() throws Exception {
		assertEquals(Arrays.asList("2012-06-01 /pictures/lake.jpg", "2012-06-02 /pictures/hills.jpg",
				"2012-06-01 /pictures/forest.jpg"), loaded());
		// A url stored as an unfinished task is left out of the next load.
		ConfigUtils.storeURL(app, server.url() + "/pictures/forest.jpg", "2012-06-01", 0);
		assertEquals(Arrays.asList("2012-06-01 /pictures/lake.jpg", "2012-06-02 /pictures/hills.jpg"), loaded());
	}
}
