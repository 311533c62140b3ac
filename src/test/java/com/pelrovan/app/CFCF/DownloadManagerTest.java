/*
 * Runs DownloadManager against Device's stub server, with the index and search addresses pointed
 * at a missing path so only the tasks a test adds are downloaded. Results are read from the
 * gallery broadcasts that DownloadServiceTest.sent collects, and from the URL and retry lists
 * ConfigUtils stores.
 */
package com.pelrovan.app.CFCF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galdetec.download.utils.ConfigUtils;
import com.pelrovan.app.ini.Address;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadManagerTest extends Device {

	/**
	 * Every started manager is closed after the test, so no download threads outlive it.
	 */
	private List<DownloadManager> started = new ArrayList<DownloadManager>();
	private String lake;

	@Before
	public void noIndex() {
		// Only the tasks a test adds: the index and the search are not found.
		Address.host = server.url() + "/none";
		lake = server.url() + "/pictures/lake.jpg";
	}

	@After
	public void close() {
		for (DownloadManager m : started) {
			m.close();
		}
	}

	private DownloadManager start() {
		DownloadManager m = new DownloadManager(app);
		m.startManage();
		started.add(m);
		return m;
	}

	private List<Intent> sent(int type) {
		return DownloadServiceTest.sent(app, type);
	}

	@Test
	public void aFinishedUrlIsRefusedUntilTheDailyReset() throws Exception {
		final DownloadManager m = start();
		m.addTaskUrl(lake, "2012-06-01", 0);
		until(() -> sent(1).size() == 1);
		assertTrue(m.hasTask(lake));
		// Twenty-five hours of main-looper time pass a daily reset, after which the finished URL
		// is no longer held.
		idleFor(25 * 3600);
		assertFalse(m.hasTask(lake));
	}

	@Test
	public void failuresKeepOrAddARetryAndOnlyNullOrExistAreCapped() throws Exception {
		// Never started, so recording errors and rebroadcasting run without any downloads.
		DownloadManager m = new DownloadManager(app);
		String[] messages = { "Network blocked.", "Network error.", null, "Output file already exists.", "Network error." };
		int[] retries = { 4, 4, 10, 9, 10 };
		for (int i = 0; i < messages.length; i++) {
			m.errorTaskDownloadTask(new DownloadTask(app, server.url() + "/" + i + ".jpg", folder.getPath(), "2012-06-01", retries[i]), messages[i]);
		}
		m.reBroadcastAddAllTask();
		List<String> kept = new ArrayList<String>();
		for (Intent i : sent(6)) {
			kept.add(i.getStringExtra("url").replace(server.url(), "") + " " + i.getIntExtra("retry", -1));
		}
		// Traced: a blocked network keeps 4; a network error raises 4 to 5 and 10 to 11; a null
		// message at 10 is dropped; an existing output at 9 becomes 10.
		assertEquals(Arrays.asList("/0.jpg 4", "/1.jpg 5", "/3.jpg 10", "/4.jpg 11"), kept);
	}

	@Test
	public void unfinishedTasksAreStoredAndRestoredOnTheNextStart() throws Exception {
		picture("lake.jpg.e");
		DownloadManager first = start();
		first.addTaskUrl(lake, "2012-06-01", 3);
		first.addTaskUrl(server.url() + "/pictures/forest.jpg", "2012-06-02", 0);
		// lake is already on disk, so it fails with an error report while forest completes; only
		// the failed task is stored, with its retry of 3.
		until(() -> sent(1).size() == 1 && sent(9).size() == 1);
		assertEquals(Arrays.asList(lake), ConfigUtils.getURLArray(app));
		assertEquals(Arrays.asList(3), ConfigUtils.getRetryArray(app));
		assertEquals(1, sent(9).get(0).getIntExtra("errorsize", 0));
		assertEquals(1, sent(1).get(0).getIntExtra("completesize", 0));
		first.close();
		start();
		// The two adds sent the first two type 6 broadcasts, so the third comes from the restore.
		Intent restored = sent(6).get(2);
		assertEquals(lake, restored.getStringExtra("url"));
		assertEquals("2012-06-01", restored.getStringExtra("date"));
		assertEquals(3, restored.getIntExtra("retry", -1));
	}
}
