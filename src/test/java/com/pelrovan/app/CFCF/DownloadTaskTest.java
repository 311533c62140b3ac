/*
 * Runs DownloadTask against local HTTP servers: a partial .download file is resumed and saved as a
 * .e file that DirectoryManager lists, while an existing picture, a Content-Length beyond free
 * storage and no network each end in an error. The download helper clears the shared error and
 * finished fields, starts the task and polls until a listener callback sets one of them, so each
 * result has to be read before the next call.
 */
package com.pelrovan.app.CFCF;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.galdetec.download.error.FileAlreadyExistException;
import com.galdetec.download.error.NoMemoryException;
import com.galdetec.download.utils.DirectoryManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

public class DownloadTaskTest extends Device {

	/**
	 * Null after a run that finished; otherwise the failure passed to errorDownload.
	 */
	private Throwable error;
	private boolean finished;

	/**
	 * Runs one download into the picture folder until it finishes or fails.
	 */
	private DownloadTask download(String url) throws Exception {
		// Cleared on every call, or until would return at once on the previous download's result.
		error = null;
		finished = false;
		DownloadTask task = new DownloadTask(app, url, folder.getPath(), new DownloadTaskListener() {
			public void preDownload(DownloadTask t) {
			}

			public void updateProcess(DownloadTask t) {
			}

			public void finishDownload(DownloadTask t) {
				finished = true;
			}

			public void errorDownload(DownloadTask t, Throwable e) {
				error = e;
			}
		}, "2012-06-01");
		task.execute();
		until(() -> finished || error != null);
		return task;
	}

	@Test
	public void resumesThePartialFileAndSavesThePictureForTheGallery() throws Exception {
		final byte[] lake = Files.readAllBytes(new File("stubs/site/pictures/lake.jpg").toPath());
		// Only the first 1000 bytes are present, so the task has to fetch the rest, yet
		// getDownloadSize is expected to be the whole length.
		Files.write(new File(folder, "lake.jpg.download").toPath(), Arrays.copyOf(lake, 1000));
		DownloadTask task = download(server.url() + "/pictures/lake.jpg");
		assertNull(error);
		assertEquals(lake.length, task.getDownloadSize());
		final File saved = new File(folder, "lake.jpg.e");
		// Waits until the .e file has the full length and is the folder's only entry, so the
		// .download file is gone by then.
		until(() -> saved.length() == lake.length && folder.list().length == 1);
		assertEquals(Arrays.asList("lake.jpg.e"), Arrays.asList(folder.list()));
		assertEquals(Arrays.asList("lake.jpg.e"), DirectoryManager.getFiles(app.getPackageName()));
		assertArrayEquals(lake, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void refusesASavedPictureShortStorageAndNoNetwork() throws Exception {
		picture("lake.jpg.e");
		download(server.url() + "/pictures/lake.jpg");
		assertTrue(String.valueOf(error), error instanceof FileAlreadyExistException);

		// A picture larger than any free storage: the download stops at its Content-Length.
		HttpServer huge = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		huge.createContext("/", exchange -> {
			// 1L << 50 is 1,125,899,906,842,624 bytes and no body is sent; the task must fail with
			// NoMemoryException and leave no .download file behind.
			exchange.sendResponseHeaders(200, 1L << 50);
			exchange.close();
		});
		huge.start();
		try {
			download("http://" + huge.getAddress().getAddress().getHostAddress() + ":" + huge.getAddress().getPort() + "/huge.jpg");
		} finally {
			huge.stop(0);
		}
		assertTrue(String.valueOf(error), error instanceof NoMemoryException);
		assertFalse(new File(folder, "huge.jpg.download").exists());

		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		download(server.url() + "/pictures/hills.jpg");
		assertEquals("Network blocked.", error.getMessage());
		assertFalse(new File(folder, "hills.jpg.download").exists());
	}
}
