package com.pelrovan.app.CFCF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageSwitcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;

public class DownloadListActivityTest extends Device {

	private ActivityController<DownloadListActivity> controller;

	private DownloadListActivity launch() throws Exception {
		controller = Robolectric.buildActivity(DownloadListActivity.class).setup();
		final DownloadListActivity activity = controller.get();
		until(() -> ((AsyncTask<?, ?, ?>) activity.dit).getStatus() == AsyncTask.Status.FINISHED);
		return activity;
	}

	/**
	 * The picture the shown page loaded.
	 */
	private static String shown(DownloadListActivity activity) {
		ImageSwitcher switcher = (ImageSwitcher) ((ViewGroup) activity.findViewById(R.id.warpperWV)).getChildAt(0);
		String html = shadowOf((WebView) switcher.getCurrentView()).getLastLoadDataWithBaseURL().data;
		return html.replaceAll(".*<img src=\"([^\"]*)\".*", "$1");
	}

	private int galleryReceivers() {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.getIntentFilter().hasAction(app.getPackageName() + ".DownloadListActivity")) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void launchShowsTheFirstPageAndStartsTheServiceOnce() throws Exception {
		addGoogleAccount();
		picture("lake.jpg.e");
		DownloadListActivity activity = launch();
		assertTrue(activity.findViewById(R.id.go).hasOnClickListeners());
		assertEquals(Arrays.asList("lake.jpg.e"), activity.fileList);
		assertTrue(shown(activity), shown(activity).endsWith("/lake.jpg.e"));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(app.getPackageName() + ".IDownloadService", service.getAction());
		assertEquals(2, service.getIntExtra("type", -1));
		assertEquals(1, galleryReceivers());
		controller.pause().stop().restart().start().resume();
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(1, galleryReceivers());
	}

	@Test
	public void withoutAGoogleAccountNothingIsSetUp() throws Exception {
		DownloadListActivity activity = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
		assertFalse(activity.findViewById(R.id.go).hasOnClickListeners());
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(0, galleryReceivers());
	}
}
