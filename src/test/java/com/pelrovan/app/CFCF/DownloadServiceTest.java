/*
 * Drives DownloadService through start commands and its binder, and checks the pictures saved into
 * the gallery folder and the broadcasts the gallery would receive. command builds the service on
 * first use and reuses it afterwards. slowServer serves a picture that stalls after 1000 bytes
 * until the release latch opens. That keeps tasks in known states while counts reads the manager's
 * downloading, queued and pausing totals.
 */
package com.pelrovan.app.CFCF;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelrovan.app.ini.Address;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

public class DownloadServiceTest extends Device {

	private ServiceController<DownloadService> service;
	private int startId;
	private HttpServer slow;
	private final CountDownLatch release = new CountDownLatch(1);

	@After
	public void close() {
		// Opening the latch first lets any held response finish; type 7 then stops the service.
		release.countDown();
		if (service != null) {
			command(7, null, null);
		}
		if (slow != null) {
			slow.stop(0);
		}
	}

	private void command(int type, String url, String date) {
		Intent intent = new Intent(app.getPackageName() + ".IDownloadService").putExtra("type", type)
				.putExtra("url", url).putExtra("date", date);
		// The first command creates the service; later ones reuse the controller with the new
		// intent.
		service = service == null ? Robolectric.buildService(DownloadService.class, intent).create()
				: service.withIntent(intent);
		// Each start gets the next id, as the platform would number them.
		service.startCommand(0, ++startId);
	}

	/**
	 * The gallery's broadcasts of the given type, in the order sent.
	 */
	private List<Intent> sent(int type) {
		return sent(app, type);
	}

	static List<Intent> sent(Application app, int type) {
		List<Intent> list = new ArrayList<Intent>();
		// Reads a copy of the recorded broadcasts, since download threads may send more meanwhile.
		for (Intent i : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
			if (i.getAction().equals(app.getPackageName() + ".DownloadListActivity")
					&& (type < 0 || i.getIntExtra("type", -1) == type)) {
				list.add(i);
			}
		}
		return list;
	}

	private static byte[] bytes(File file) throws Exception {
		// A missing file reads as empty, so byte comparisons fail instead of throwing.
		return file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
	}

	/**
	 * Whether each picture (all of the site's are 3886 bytes) is saved whole as "<name>.e".
	 */
	private boolean saved(String... names) {
		for (String name : names) {
			if (new File(folder, name + ".e").length() != 3886) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void startDownloadsTheIndexAndSearchPicturesForTheGallery() throws Exception {
		command(2, null, null);
		until(() -> saved("forest.jpg", "hills.jpg", "lake.jpg"));
		assertEquals(Arrays.asList("forest.jpg.e", "hills.jpg.e", "lake.jpg.e"), BitmapUtil.getImagesIdentifiersNew(app, true));
		assertArrayEquals(bytes(new File("stubs/site/pictures/hills.jpg")), bytes(new File(folder, "hills.jpg.e")));
		List<Integer> types = new ArrayList<Integer>();
		// loadPic2 sends 20 and then 21 in one Intent, which Robolectric records as sent: both read 21.
		for (Intent i : sent(-1).subList(0, 5)) {
			types.add(i.getIntExtra("type", -1));
		}
		assertEquals(Arrays.asList(21, 21, 6, 6, 6), types);
		for (Intent i : sent(6)) {
			// None of the added tasks has a URL containing "later".
			assertFalse(i.getStringExtra("url"), i.getStringExtra("url").contains("later"));
		}
		until(() -> sent(1).size() == 3);
		assertEquals(3, sent(1).get(2).getIntExtra("completesize", 0));
		// The speed text ends with the picture's full size, 3886 bytes.
		assertTrue(sent(0).get(0).getStringExtra("process_speed").endsWith(" / 3886"));
	}

	private String counts(DownloadManager m) {
		return m.getDownloadingTaskCount() + " " + m.getQueueTaskCount() + " " + m.getPausingTaskCount();
	}

	/**
	 * Serves lake.jpg under any name, from the Range offset on; until released it holds each
	 * response after its first 1000 bytes.
	 */
	private String slowServer() throws Exception {
		final byte[] body = bytes(new File("stubs/site/pictures/lake.jpg"));
		slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		slow.setExecutor(Executors.newCachedThreadPool());
		slow.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			// All non-digits are stripped, so a header "bytes=1000-" gives 1000; with no header
			// the body starts at 0.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			int first = Math.min(1000, body.length - from);
			// 206 answers a resumed request, and the length is what remains after the offset.
			exchange.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
			OutputStream out = exchange.getResponseBody();
			out.write(body, from, first);
			out.flush();
			try {
				release.await();
			} catch (InterruptedException e) {
			}
			out.write(body, from + first, body.length - from - first);
			out.close();
		});
		slow.start();
		// The host is formed from the loopback address and the port the system picked.
		return "http://" + slow.getAddress().getAddress().getHostAddress() + ":" + slow.getAddress().getPort();
	}

	@Test
	public void commandsReachTheManager() throws Exception {
		// Index and search are not found, so only the commanded tasks run.
		Address.host = server.url() + "/none";
		String host = slowServer();
		final String a = host + "/a.jpg", b = host + "/b.jpg", d = host + "/d.jpg";
		command(2, null, null);
		// The manager is read from the service's private field so its counts can be checked.
		final DownloadManager m = ReflectionHelpers.getField(service.get(), "mDownloadManager");
		command(6, a, "2012-06-01");
		command(6, b, "2012-06-01");
		command(6, host + "/c.jpg", "2012-06-01");
		command(6, d, "2012-06-01");
		IDownloadService binder = IDownloadService.Stub.asInterface(service.get().onBind(new Intent()));
		binder.addTask(host + "/e.jpg", "2099-01-01", 0);
		// a is held after its first 1000 bytes; b and c wait behind it on AsyncTask's serial executor.
		final File partial = new File(folder, "a.jpg.download");
		// 3 1 1 means a, b and c are downloading, d is queued, and e, added through the binder, is
		// paused.
		until(() -> counts(m).equals("3 1 1") && partial.length() == 1000);
		assertEquals("3 1 1", counts(m));
		assertTrue(sent(6).get(4).getBooleanExtra("is_paused", false));
		assertFalse(sent(6).get(0).getBooleanExtra("is_paused", true));
		command(6, a, "2012-06-01");
		// Adding a again sends no new broadcast.
		assertEquals(5, sent(6).size());

		// Paused, the queued d waits with e; only the one continued comes back.
		command(3, d, null);
		// Pausing the queued d moves it to pausing; pausing a then drops downloading to 2.
		assertEquals("3 0 2", counts(m));
		command(3, a, null);
		assertEquals("2 0 3", counts(m));
		command(5, a, null);
		// Continuing a puts it back among the downloads, which until waits for.
		until(() -> counts(m).equals("3 0 2"));
		assertEquals("3 0 2", counts(m));
		command(4, b, null);
		// Type 4 takes b out of the downloads without pausing it.
		assertEquals("2 0 2", counts(m));
		command(30, null, null);
		// Type 30 pauses all four left: a, c, d and e.
		assertEquals("0 0 4", counts(m));

		// The cancelled downloads end once released: a, b, c and a's first continued copy.
		release.countDown();
		until(() -> sent(9).size() == 4);
		command(50, null, null);
		// After type 50, a, c and d are saved whole while one task stays pausing.
		until(() -> saved("a.jpg", "c.jpg", "d.jpg"));
		assertEquals(Arrays.asList("a.jpg.e", "c.jpg.e", "d.jpg.e"), BitmapUtil.getImagesIdentifiersNew(app, true));
		// The resumed a matches the source byte for byte.
		assertArrayEquals(bytes(new File("stubs/site/pictures/lake.jpg")), bytes(new File(folder, "a.jpg.e")));
		assertEquals("0 0 1", counts(m));
		command(7, null, null);
		assertFalse(m.isRunning());
		// Cleared so close does not send type 7 again.
		service = null;
	}
}
