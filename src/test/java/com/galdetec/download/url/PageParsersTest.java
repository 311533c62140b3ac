/*
 * Runs LoadIndex and LoadURL against pages served by a local IndexServer, and compares the parsed
 * addresses, each flattened to one line of text. The pages server is started before each test and
 * stopped after it, alongside the server Device sets up.
 */
package com.galdetec.download.url;

import static org.junit.Assert.assertEquals;

import com.pelrovan.app.CFCF.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import server.IndexServer;

/**
 * LoadIndex and LoadURL on the pages of src/test/resources/pages: an index of two daily pages.
 */
public class PageParsersTest extends Device {

	private IndexServer pages;

	@Before
	public void servePages() throws Exception {
		pages = new IndexServer(new File("src/test/resources/pages"));
	}

	@After
	public void stopPages() {
		pages.stop();
	}

	private List<String> lines(List<URLAddress> addresses) {
		List<String> lines = new ArrayList<String>();
		for (URLAddress a : addresses) {
			// Stripping the server prefix keeps the expected lines free of the random port. A
			// blank field leaves two spaces, as in "X  b.jpg.e".
			lines.add(a.date + " " + a.url.replace(pages.url(), "") + " " + a.option + " " + a.crc + " " + a.fileOnDisk);
		}
		return lines;
	}

	@Test
	public void getIndexReadsTheDailyPagesItLists() {
		Vector<URLPost> posts = new LoadIndex().getIndex(new String[] { pages.url() + "/index.html" });
		assertEquals(1, posts.size());
		assertEquals(2, posts.get(0).daily.size());
		// A line without "http" is kept whole as its URL.
		assertEquals(Arrays.asList("2012-06-03 /a.jpg F c0ffee a.jpg.e", "2012-06-01 /b.jpg X  b.jpg.e",
				"2012-06-02 e.jpg|F   "), lines(posts.get(0).daily.get(0).urls));
		assertEquals(Arrays.asList("1970-1-1 /d.jpg   d.jpg.e"), lines(posts.get(0).daily.get(1).urls));
	}

	@Test
	public void getAddressJoinsTheLinesOfSeveralPages() {
		List<URLAddress> addresses = new LoadURL().getAddress(new String[] { pages.url() + "/day1.html",
				pages.url() + "/day2.html" }, "2012-01-01");
		// The lines of both pages come back in page order. b and d carry the given date where
		// getIndex reported 2012-06-01 and 1970-1-1.
		assertEquals(Arrays.asList("2012-06-03 /a.jpg F c0ffee a.jpg.e", "2012-01-01 /b.jpg X  b.jpg.e",
				"2012-06-02 e.jpg|F   ", "2012-01-01 /d.jpg   d.jpg.e"), lines(addresses));
	}
}
