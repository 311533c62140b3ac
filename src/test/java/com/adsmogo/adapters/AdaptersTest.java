/*
 * Exercises the six AdsMogo network adapters against a gallery activity launched before each test.
 * Each adapter gets a fresh AdsMogoLayout whose listener records every ad view received and each
 * failure. The helpers build adapter i with its Ration key, run handle() and drain the main
 * looper, and feed failures in through each SDK's own callback. The tests check which view lands
 * in the layout, that finish() mutes later callbacks, which banner size each of three screen
 * widths gets, and how the static AdsMogoTargeting values reach each request. @After resets those
 * statics so one test's targeting does not leak into the next.
 */
package com.adsmogo.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.adfonic.android.AdfonicView;
import com.adfonic.android.api.Request;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoTargeting;
import com.google.ads.Ad;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.mdotm.android.view.MdotMAdView;
import com.millennialmedia.android.MMAdView;
import com.pelrovan.app.CFCF.Device;
import com.pelrovan.app.CFCF.DownloadListActivity;
import com.smaato.soma.BannerView;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.SmaatoTest;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The six adapters as the AdsMogo mediation would run them: each made with a layout on a launched
 * gallery and a Ration, then asked to handle().
 */
public class AdaptersTest extends Device {

	/**
	 * Each layout is built on this activity.
	 */
	private DownloadListActivity gallery;
	/**
	 * Replaced by every adapter() call, and ad() reads its child from here, so ad() has to follow
	 * the adapter() call whose adapter it is given.
	 */
	private AdsMogoLayout layout;
	/** What the layout told its listener: each ad view received, and "failed". */
	private final List<Object> reports = new ArrayList<Object>();

	@Before
	public void launchGallery() {
		gallery = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
	}

	/**
	 * Puts back unknown gender, age -1 and null birth date and keywords, the values the
	 * female-only test counts on for everything but gender.
	 */
	@After
	public void resetTargeting() {
		AdsMogoTargeting.setGender(AdsMogoTargeting.Gender.UNKNOWN);
		AdsMogoTargeting.setAge(-1);
		AdsMogoTargeting.setBirthDate(null);
		AdsMogoTargeting.setKeywordSet(null);
	}

	/**
	 * Network i's adapter (AdMob, Adfonic, InMobi, MdotM, Millennial, Smaato) on a new layout, kept
	 * in this.layout as the adapter holds it only weakly.
	 */
	private AdsMogoAdapter adapter(int i) throws JSONException {
		layout = new AdsMogoLayout(gallery, "mogo-app", false);
		// Only receive and fail are recorded; the other callbacks do nothing.
		layout.setAdsMogoListener(new AdsMogoListener() {
			public void onReceiveAd(ViewGroup adView, String adName) {
				reports.add(adView);
			}

			public void onFailedReceiveAd() {
				reports.add("failed");
			}

			public void onRequestAd(String adName) {
			}

			public void onClickAd(String adName) {
			}

			public void onRealClickAd() {
			}

			public void onCloseAd() {
			}

			public void onCloseMogoDialog() {
			}
		});
		Ration ration = new Ration();
		// Smaato's adapter parses its key as JSON that needs both PublisherId and AdSpaceId, as
		// the last test shows; the others get a plain "key0" to "key4".
		ration.key = i == 5 ? "{\"PublisherId\":1100,\"AdSpaceId\":650}" : "key" + i;
		// Any i outside 0 to 4 falls to the default branch and gives the Smaato adapter.
		switch (i) {
		case 0:
			return new GoogleAdMobAdsAdapter(layout, ration);
		case 1:
			return new AdfonicAdapter(layout, ration);
		case 2:
			return new InMobiAdapter(layout, ration);
		case 3:
			return new MdotMAdapter(layout, ration);
		case 4:
			return new MillennialAdapter(layout, ration);
		default:
			return new SmaatoAdapter(layout, ration);
		}
	}

	/**
	 * Lets the adapter request its ad, and returns the view its layout then holds.
	 */
	private View ad(AdsMogoAdapter adapter) {
		// handle() only starts the request. Idling the main looper runs the posted callbacks,
		// which add the ad view to the layout before it is read.
		adapter.handle();
		shadowOf(Looper.getMainLooper()).idle();
		// Null if nothing was added to the layout.
		return layout.getChildAt(0);
	}

	/**
	 * Tells the adapter its request failed, through its own SDK listener as the SDK would.
	 */
	private static void failed(AdsMogoAdapter adapter, View ad) {
		// Each branch casts the view to that SDK's type, so ad must be the view this same adapter
		// produced; Smaato's callback is given a null banner.
		if (adapter instanceof GoogleAdMobAdsAdapter) {
			((GoogleAdMobAdsAdapter) adapter).onFailedToReceiveAd((Ad) ad, AdRequest.ErrorCode.NO_FILL);
		} else if (adapter instanceof AdfonicAdapter) {
			((AdfonicAdapter) adapter).onNoFill();
		} else if (adapter instanceof InMobiAdapter) {
			((InMobiAdapter) adapter).onAdRequestFailed((IMAdView) ad, IMAdRequest.ErrorCode.NO_FILL);
		} else if (adapter instanceof MdotMAdapter) {
			((MdotMAdapter) adapter).adRequestFailed((MdotMAdView) ad);
		} else if (adapter instanceof MillennialAdapter) {
			((MillennialAdapter) adapter).MMAdFailed((MMAdView) ad);
		} else {
			((SmaatoAdapter) adapter).onFailedToReceiveAd(null, ErrorCode.NO_AD_AVAILABLE);
		}
	}

	@Test
	public void eachAdapterReportsItsAdToTheLayoutWithItsView() throws Exception {
		// Expected view classes for adapters 0 to 5, in the order adapter() numbers them.
		Class<?>[] views = { AdView.class, AdfonicView.class, IMAdView.class, MdotMAdView.class,
				MMAdView.class, BannerView.class };
		for (int i = 0; i < views.length; i++) {
			// Cleared for each adapter so the checks see only that adapter's reports.
			reports.clear();
			View ad = ad(adapter(i));
			assertEquals(views[i], ad.getClass());
			assertEquals(views[i].getSimpleName(), 1, layout.getChildCount());
			// Exactly one report, and it is the very view now in the layout: no failure and no
			// duplicate.
			assertEquals(views[i].getSimpleName(), Arrays.asList(ad), reports);
		}
	}

	@Test
	public void aFailureReachesTheLayoutAndFinishStopsFurtherReports() throws Exception {
		for (int i = 0; i < 6; i++) {
			AdsMogoAdapter adapter = adapter(i);
			View ad = ad(adapter);
			String name = adapter.getClass().getSimpleName();
			// Cleared after ad(), so the successful receive is not counted and only the failure
			// reports follow.
			reports.clear();
			failed(adapter, ad);
			assertEquals(name, Arrays.asList("failed"), reports);
			adapter.finish();
			// After finish(), the same failure must add nothing, so the list still holds a single
			// "failed".
			failed(adapter, ad);
			assertEquals(name, Arrays.asList("failed"), reports);
		}
	}

	@Test
	public void aSmaatoBannerThatArrivesAfterFinishIsDropped() throws Exception {
		AdsMogoAdapter smaato = adapter(5);
		// Called without idling, so the request's result is still queued on the main looper when
		// finish() runs.
		smaato.handle();
		smaato.finish();
		shadowOf(Looper.getMainLooper()).idle();
		// Idling after finish() delivers the queued result, which must produce neither a receive
		// nor a failure report.
		assertEquals(Arrays.asList(), reports);
	}

	/**
	 * What each network is asked for: AdMob's size, Adfonic's width x height, InMobi's unit, MdotM's
	 * size and Millennial's width x height.
	 */
	private String sizes() throws Exception {
		// Each ad(adapter(n)) builds a new layout, but the values are read from the returned
		// views, which keep them.
		Hashtable<String, String> millennial = ((MMAdView) ad(adapter(4))).getMetaValues();
		Request adfonic = ((AdfonicView) ad(adapter(1))).getRequest();
		// The parts are space separated: AdMob size, Adfonic WxH, InMobi unit, MdotM size, then
		// Millennial WxH.
		return ((AdView) ad(adapter(0))).getAdSize() + " "
				+ adfonic.getAdWidth() + "x" + adfonic.getAdHeight() + " "
				+ ((IMAdView) ad(adapter(2))).getAdUnit() + " "
				+ ((MdotMAdView) ad(adapter(3))).getRequest().getAdSize() + " "
				+ millennial.get("width") + "x" + millennial.get("height");
	}

	@Test
	public void narrowScreensGetTheSmallBanner() throws Exception {
		// The default screen gets the small sizes; Millennial alone asks for 320x53 rather than
		// 320x50.
		assertEquals("BANNER 320x50 15 BANNER_320_50 320x53", sizes());
	}

	@Test
	@Config(qualifiers = "w500dp-h800dp")
	public void screensFrom468dpGetTheIabBanner() throws Exception {
		assertEquals("IAB_BANNER 468x60 12 BANNER_468_60 500x60", sizes());
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp")
	public void screensFrom728dpGetTheLeaderboard() throws Exception {
		assertEquals("IAB_LEADERBOARD 728x90 11 BANNER_728_90 800x90", sizes());
	}

	@Test
	public void targetingReachesEachNetworksRequest() throws Exception {
		Calendar birth = Calendar.getInstance();
		// clear() zeroes every field, so only the year, month and day set next remain; Adfonic
		// sends them as yyyyMMdd.
		birth.clear();
		birth.set(1990, Calendar.MARCH, 5);
		// A TreeSet keeps the keywords sorted, which fixes Millennial's joined value as
		// "lake,sky".
		Set<String> keywords = new TreeSet<String>(Arrays.asList("lake", "sky"));
		AdsMogoTargeting.setGender(AdsMogoTargeting.Gender.MALE);
		AdsMogoTargeting.setAge(30);
		AdsMogoTargeting.setBirthDate(birth);
		AdsMogoTargeting.setKeywordSet(keywords);

		// requestForAdsMogoLayout builds AdMob's request without sending it, so its targeting can
		// be read directly.
		AdRequest admob = ((GoogleAdMobAdsAdapter) adapter(0)).requestForAdsMogoLayout(layout);
		assertEquals(AdRequest.Gender.MALE, admob.getGender());
		assertEquals(keywords, admob.getKeywords());
		Request adfonic = ((AdfonicView) ad(adapter(1))).getRequest();
		assertTrue(adfonic.isMale());
		assertEquals("19900305", adfonic.getDateOfBirth());
		assertEquals(IMAdRequest.GenderType.MALE, ((IMAdView) ad(adapter(2))).getIMAdRequest().getGender());
		Hashtable<String, String> millennial = ((MMAdView) ad(adapter(4))).getMetaValues();
		assertEquals("male 30 lake,sky", millennial.get("gender") + " " + millennial.get("age") + " "
				+ millennial.get("keywords"));
		ad(adapter(5));
		// SmaatoTest records the request string Smaato sent, where gender goes as m and age as 30.
		assertTrue(SmaatoTest.requested(), SmaatoTest.requested().contains("&gender=m&age=30"));
	}

	@Test
	public void femaleAloneIsSentWithoutAgeBirthDateOrKeywords() throws Exception {
		// Only gender is set; age, birth date and keywords stay as reset after each test.
		AdsMogoTargeting.setGender(AdsMogoTargeting.Gender.FEMALE);

		AdRequest admob = ((GoogleAdMobAdsAdapter) adapter(0)).requestForAdsMogoLayout(layout);
		assertEquals(AdRequest.Gender.FEMALE, admob.getGender());
		assertNull(admob.getKeywords());
		Request adfonic = ((AdfonicView) ad(adapter(1))).getRequest();
		assertFalse(adfonic.isMale());
		assertNull(adfonic.getDateOfBirth());
		assertEquals(IMAdRequest.GenderType.FEMALE, ((IMAdView) ad(adapter(2))).getIMAdRequest().getGender());
		Hashtable<String, String> millennial = ((MMAdView) ad(adapter(4))).getMetaValues();
		// With no age or keywords set, both are absent from Millennial's meta values, hence the
		// two "null"s.
		assertEquals("female null null", millennial.get("gender") + " " + millennial.get("age") + " "
				+ millennial.get("keywords"));
		ad(adapter(5));
		assertTrue(SmaatoTest.requested(), SmaatoTest.requested().contains("&gender=f"));
	}

	@Test
	public void smaatoTakesItsIdsFromTheRationKeyAsJson() throws Exception {
		final Ration ration = new Ration();
		final AdsMogoLayout layout = new AdsMogoLayout(gallery, "mogo-app", false);
		// A key that is not JSON and a JSON key that lacks AdSpaceId must both be rejected.
		for (String key : new String[] { "1100/650", "{\"PublisherId\":1100}" }) {
			ration.key = key;
			// The constructor itself throws, before any request is made.
			assertThrows(key, JSONException.class, () -> new SmaatoAdapter(layout, ration));
		}
	}
}
