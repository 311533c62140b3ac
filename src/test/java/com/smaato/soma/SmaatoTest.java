package com.smaato.soma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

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
		String url = requested();
		assertTrue(url, url.startsWith("http://soma.smaato.net/oapi/reqAd.jsp?format=text&pub=1100&adspace=650&"));
		assertTrue(url, url.contains("&age=30&client=sdkandroid_2-4"));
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
		assertTrue(requested(), requested().contains("&formatstrict=true&adspace=0&pub=0&offline=false"));
	}

	/**
	 * The page BannerPackage makes for a banner of the type.
	 */
	private String page(final AdType type) {
		BannerPackage banner = new BannerPackage();
		banner.banner = new ReceivedBannerInterface() {
			public AdType getAdType() {
				return type;
			}

			public String getImageUrl() {
				return "http://ads.example.com/lake.png";
			}

			public String getClickUrl() {
				return "http://ads.example.com/tours";
			}

			public String getAdText() {
				return "Lake tours";
			}

			public String getMediaFile() {
				return null;
			}

			public String getRichMediaData() {
				return null;
			}
		};
		banner.createBannerPage(gallery, new BannerView(gallery), new LoadingState(),
				new Handler(Looper.getMainLooper()));
		return shadowOf(banner.view).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void imageAndTextBannersGetPagesThatOpenTheirClickUrl() {
		String image = page(AdType.IMAGE);
		assertTrue(image, image.contains("<a href=\"http://ads.example.com/tours\">"));
		assertTrue(image, image.contains("<img src='http://ads.example.com/lake.png'"));
		String text = page(AdType.TEXT);
		assertTrue(text, text.contains("\nLake tours\n"));
		assertTrue(text, text.contains("document.location='http://ads.example.com/tours';"));
	}
}
