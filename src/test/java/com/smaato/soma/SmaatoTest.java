/*
 * Checks requests and banner pages through the SOMA log tag, with no ad server: requested pulls
 * the last URL logged as having no server, which the request tests inspect. Each test first builds
 * a gallery to host banner views; the banner helper fills a BannerPackage with a fixed
 * ReceivedBannerInterface, adds a 320x50 BannerView to the gallery and calls createBannerPage with
 * a main looper handler, and page reads the HTML its view loaded.
 */
package com.smaato.soma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.pelrovan.app.CFCF.Device;
import com.pelrovan.app.CFCF.DownloadListActivity;
import com.smaato.soma.internal.BannerPackage;
import com.smaato.soma.internal.statemachine.LoadingState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The project's part of the Smaato SDK: AdDownloader, which sends a BannerView's request and hands
 * the banner back, and BannerPackage, which makes the banner's page.
 */
public class SmaatoTest extends Device {

	private DownloadListActivity gallery;

	@Before
	public void launchGallery() {
		gallery = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
	}

	/**
	 * The last URL the connector was asked to load.
	 */
	public static String requested() {
		// Keeps the last match, so it gives the newest request; null if none was logged.
		String url = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SOMA")) {
			if (item.msg.startsWith("no ad server for ")) {
				url = item.msg.substring("no ad server for ".length());
			}
		}
		return url;
	}

	@Test
	public void aBannerViewAsksWithItsSettingsAndShowsTheBannerThatComesBack() {
		// The device id must go out as ownid5 but must not appear in any "request URL: " log line.
		Settings.Secure.putString(gallery.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		BannerView view = new BannerView(gallery);
		view.getAdSettings().setPublisherId(1100);
		view.getAdSettings().setAdspaceId(650);
		view.getAdSettings().setAdType(AdType.TEXT);
		view.getUserSettings().setAge(30);
		final List<ReceivedBannerInterface> received = new ArrayList<ReceivedBannerInterface>();
		view.addAdListener((downloader, banner) -> received.add(banner));
		view.asyncLoadNewBanner();
		// The user settings are shared by every AdDownloader.
		view.getUserSettings().setAge(0);
		// age=30 is expected although the age was reset after the call, so the URL is built when
		// asyncLoadNewBanner runs.
		String url = requested();
		assertTrue(url, url.startsWith("https://soma.smaato.net/oapi/reqAd.jsp?format=text&pub=1100&adspace=650&"));
		assertTrue(url, url.contains("&ownid5=a1b2c3&") && url.contains("&age=30&client=sdkandroid_2-4"));
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SOMA")) {
			assertFalse(item.msg, item.msg.startsWith("request URL: ") && item.msg.contains("a1b2c3"));
		}
		// The banner is handed back through the main looper, so received stays empty until it is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());
		BannerPackage shown = view.getShownBanner();
		assertSame(received.get(0), shown.banner);
		assertSame(view, shown.view.getParent());
		assertTrue(shadowOf(shown.view).getLastLoadDataWithBaseURL().data.contains("<img src=''"));
	}

	@Test
	public void unsetPublisherAndAdSpaceAreSentAsZero() {
		new BannerView(gallery).asyncLoadNewBanner();
		// An unset publisher and adspace are sent as 0, between formatstrict and offline.
		assertTrue(requested(), requested().contains("&formatstrict=true&adspace=0&pub=0&offline=false"));
	}

	/**
	 * The package BannerPackage makes for a banner of the type, in a banner view on the gallery's
	 * screen. The video has no click URL.
	 */
	private BannerPackage banner(final AdType type) {
		BannerPackage banner = new BannerPackage();
		// Every type gets the same image URL, text and media file; only VIDEO has a null click
		// URL, and none has rich media data.
		banner.banner = new ReceivedBannerInterface() {
			public AdType getAdType() {
				return type;
			}

			public String getImageUrl() {
				return "http://ads.example.com/lake.png";
			}

			public String getClickUrl() {
				return type == AdType.VIDEO ? null : "http://ads.example.com/tours";
			}

			public String getAdText() {
				return "Lake tours";
			}

			public String getMediaFile() {
				return "http://ads.example.com/tours.mp4";
			}

			public String getRichMediaData() {
				return null;
			}
		};
		BannerView view = new BannerView(gallery);
		// The view sits on the gallery's content at 320x50, so a video player can be added to the
		// same content after it.
		gallery.addContentView(view, new ViewGroup.LayoutParams(320, 50));
		banner.createBannerPage(gallery, view, new LoadingState(), new Handler(Looper.getMainLooper()));
		return banner;
	}

	private String page(AdType type) {
		return shadowOf(banner(type).view).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void imageAndTextBannersGetPagesThatOpenTheirClickUrl() {
		String image = page(AdType.IMAGE);
		// An image page wraps the img in a link to the click URL.
		assertTrue(image, image.contains("<a href=\"http://ads.example.com/tours\">"));
		assertTrue(image, image.contains("<img src='http://ads.example.com/lake.png'"));
		String text = page(AdType.TEXT);
		// A text page puts the text on its own line and opens the click URL by setting
		// document.location.
		assertTrue(text, text.contains("\nLake tours\n"));
		assertTrue(text, text.contains("document.location='http://ads.example.com/tours';"));
	}

	@Test
	public void richMediaPagesLoadTheirScriptsOverHttps() {
		String page = page(AdType.RICHMEDIA);
		assertTrue(page, page.contains("<script src=\"https://soma.smaato.net/oapi/js/ormma_bridge.js\""));
		assertTrue(page, page.contains("<script src=\"https://soma.smaato.net/oapi/js/ormma.js\""));
	}

	@Test
	public void aVideoBannerPlaysOnTheScreenUntilClosedAndATouchWithoutClickUrlOpensNothing() {
		BannerPackage video = banner(AdType.VIDEO);
		ViewGroup content = gallery.findViewById(android.R.id.content);
		// The player is the content view's last child, added after the banner view.
		View player = content.getChildAt(content.getChildCount() - 1);
		assertTrue(player instanceof VideoView);
		// A touch ending at (0, 0) must start no activity, as the video has no click URL.
		player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertNull(shadowOf(gallery).getNextStartedActivity());
		// close takes the player off the content view.
		video.close();
		assertEquals(-1, content.indexOfChild(player));
	}
}
