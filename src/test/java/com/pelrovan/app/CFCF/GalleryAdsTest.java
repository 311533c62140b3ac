/*
 * Checks DownloadListActivity's five banner slots and its AdColony coin rewards under
 * Robolectric's simulated clock. launch adds a Google account, builds the gallery and waits out
 * its background tasks; idleFor then moves the clock so the slot timers fire, and filled and shown
 * turn slot contents and visibility into digit strings for the assertions. The ad tests build
 * GoogleAdMobAdsAdapter instances on the gallery's layouts and read its flag array, while the
 * reward tests go through the coins dialog with watch and read the saved balance with stored.
 */
package com.pelrovan.app.CFCF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.adsmogo.adapters.GoogleAdMobAdsAdapter;
import com.adsmogo.model.obj.Ration;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.jirbo.adcolony.AdColonyVideoAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The gallery's banner rotation and its AdColony rewards.
 */
public class GalleryAdsTest extends Device {

	/**
	 * Slot view ids in order; index i here is slot i in filled, in shown and in the activity's
	 * flag array, as the flag tests below rely on.
	 */
	private static final int[] SLOTS = { R.id.linearLayoutA0, R.id.linearLayoutA1, R.id.linearLayoutA2,
			R.id.linearLayoutA3, R.id.linearLayoutA4 };

	/**
	 * Launches the gallery with a Google account, and waits until the tasks it started have posted
	 * their timers (AsyncTasks run one after another, so a task queued last runs after theirs).
	 */
	private DownloadListActivity launch() throws Exception {
		addGoogleAccount();
		DownloadListActivity activity = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
		final AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute();
		until(() -> last.getStatus() == AsyncTask.Status.FINISHED);
		return activity;
	}

	/**
	 * How many views slots 0 to 3 hold, as "1100" when slots 0 and 1 hold one each.
	 */
	private static String filled(Activity activity) {
		String s = "";
		for (int i = 0; i < 4; i++) {
			s += ((ViewGroup) activity.findViewById(SLOTS[i])).getChildCount();
		}
		return s;
	}

	/**
	 * Which of slots 0 to 4 are visible, as "10000" when only slot 0 is.
	 */
	private static String shown(Activity activity) {
		String s = "";
		for (int id : SLOTS) {
			s += activity.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
		}
		return s;
	}

	@Test
	public void slotsFillOneByOneEveryTenSecondsFromTheAppCircleHook() throws Exception {
		DownloadListActivity activity = launch();
		// At 9 s no slot has a view; the first fills at 10 s and each next one 10 s later, so
		// slots 0 to 3 are full at 40 s and later ticks add nothing.
		idleFor(9);
		assertEquals("0000", filled(activity));
		idleFor(1);
		assertEquals("1000", filled(activity));
		// The filler is a plain View, the blank hook that the AppCircle stub returns.
		assertEquals(View.class, ((ViewGroup) activity.findViewById(R.id.linearLayoutA0)).getChildAt(0).getClass());
		idleFor(10);
		assertEquals("1100", filled(activity));
		idleFor(10);
		assertEquals("1110", filled(activity));
		idleFor(10);
		assertEquals("1111", filled(activity));
		idleFor(30);
		assertEquals("1111", filled(activity));
		assertSame(activity.findViewById(R.id.linearLayoutA3), activity.al3.get(0).getParent());
	}

	@Test
	public void aReceivedAdMarksItsSlotAndAFailedOneClearsTheMark() throws Exception {
		DownloadListActivity activity = launch();
		// At 40 s slots 0 to 3 are filled, as the test above shows, before any adapter is built on
		// them.
		idleFor(40);
		Ration ration = new Ration();
		ration.key = "admob-unit";
		GoogleAdMobAdsAdapter[] adapters = { new GoogleAdMobAdsAdapter(activity.al1.get(0), ration),
				new GoogleAdMobAdsAdapter(activity.al2.get(0), ration),
				new GoogleAdMobAdsAdapter(activity.al3.get(0), ration) };
		for (GoogleAdMobAdsAdapter adapter : adapters) {
			// Each handle() reports a received ad to its layout; after the main looper runs, flags
			// 1 to 3 are set while 0 and 4 stay false.
			adapter.handle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[false, true, true, true, false]", Arrays.toString(activity.flag));
		// A NO_FILL failure from the second adapter clears flag[2] and leaves the other flags as
		// they were.
		adapters[1].onFailedToReceiveAd((AdView) activity.al2.get(0).getChildAt(0), AdRequest.ErrorCode.NO_FILL);
		assertEquals("[false, true, false, true, false]", Arrays.toString(activity.flag));
	}

	@Test
	public void aMarkedSlotIsShownEveryFiveSecondsOrEightWhileDownloading() throws Exception {
		DownloadListActivity activity = launch();
		idleFor(10);
		assertEquals("10000", shown(activity));
		// Marking slot 2 changes nothing at once; the next flip, at 15 s, shows slot 2 alone.
		activity.flag[2] = true;
		idleFor(4);
		assertEquals("10000", shown(activity));
		idleFor(1);
		assertEquals("00100", shown(activity));
		// The flip at 20 s is already due; the one after it comes 8 s later.
		activity.downloading = true;
		activity.flag[2] = false;
		activity.flag[3] = true;
		idleFor(5);
		assertEquals("00010", shown(activity));
		activity.flag[3] = false;
		// With no slot marked, the 28 s flip goes back to slot 0, so at 27 s slot 3 still shows.
		idleFor(7);
		assertEquals("00010", shown(activity));
		idleFor(1);
		assertEquals("10000", shown(activity));
		// Two slots are marked, so the flip at 36 s may show either one and both results are
		// accepted.
		activity.flag[1] = true;
		activity.flag[3] = true;
		idleFor(8);
		assertTrue(shown(activity), shown(activity).matches("01000|00010"));
	}

	@Test
	public void adColonyIsConfiguredOnLaunchAndPausedAndResumedWithTheGallery() {
		ActivityController<DownloadListActivity> controller = Robolectric.buildActivity(DownloadListActivity.class)
				.setup();
		// The expected log is configure and setup's resume, then one pause and one resume for the
		// calls here, in that order.
		controller.pause().resume();
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdColony")) {
			logged.add(item.msg);
		}
		assertEquals(Arrays.asList("configure YOUR_ADCOLONY_APP_ID", "resume", "pause", "resume"), logged);
	}

	/**
	 * Watches a video worth amount coins from the gallery's coins dialog.
	 */
	private static void watch(DownloadListActivity activity, int amount) {
		AdColonyVideoAd.makeReady("coins", amount);
		activity.findViewById(R.id.coinslogo).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns vc_name and total_amount from the app's private vc_info.properties joined by a
	 * space, such as "coins 125".
	 */
	private String stored() throws Exception {
		Properties properties = new Properties();
		try (InputStream in = app.openFileInput("vc_info.properties")) {
			properties.load(in);
		}
		return properties.getProperty("vc_name") + " " + properties.getProperty("total_amount");
	}

	@Test
	public void theVideoRewardReachesTheGalleryAndTheScheduleReceiverAndIsStored() throws Exception {
		DownloadListActivity activity = launch();
		// Compared with the starting balance, since the gallery may already hold coins when it
		// opens.
		int coins = activity.total_amount;
		watch(activity, 25);
		assertEquals(coins + 25, activity.total_amount);
		assertEquals("coins " + (coins + 25), stored());
		MyScheduledReceiver receiver = new MyScheduledReceiver();
		// The second reward must also reach this receiver's total_amount: coins + 30 after rewards
		// of 25 and 5.
		receiver.onReceive(app, new Intent(app, MyScheduledReceiver.class));
		watch(activity, 5);
		assertEquals(coins + 30, activity.total_amount);
		assertEquals(coins + 30, receiver.total_amount);
		assertEquals("coins " + (coins + 30), stored());
	}
}
