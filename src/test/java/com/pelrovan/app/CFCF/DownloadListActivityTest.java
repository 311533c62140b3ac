/*
 * Drives DownloadListActivity under Robolectric. launch waits for the activity's dit task, tap
 * clicks a button and lets the page load, and the dialog, toast and view helpers read back what
 * the user would see. Tests seed pictures, coins and favourite or hidden marks through Device and
 * PreferenceOperation. They then check the shown picture, the coin balance both in the field and
 * in vc_info.properties, the service start and receivers, and the intents and dialogs that buttons
 * and menu items open. Broadcasts sent on the gallery action drive the progress bar and status
 * text.
 */
package com.pelrovan.app.CFCF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdetec.download.utils.PreferenceOperation;
import com.jirbo.adcolony.AdColonyVideoAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

public class DownloadListActivityTest extends Device {

	/**
	 * Kept so tests can pause, restart or destroy the launched activity; only launch sets it.
	 */
	private ActivityController<DownloadListActivity> controller;

	private DownloadListActivity launch() throws Exception {
		controller = Robolectric.buildActivity(DownloadListActivity.class).setup();
		final DownloadListActivity activity = controller.get();
		// Polls through Device.until, idling the main looper every 10 ms for at most 1000 rounds,
		// until dit reports FINISHED, so the page has loaded before any check runs.
		until(() -> ((AsyncTask<?, ?, ?>) activity.dit).getStatus() == AsyncTask.Status.FINISHED);
		return activity;
	}

	/**
	 * Taps a button and waits for the page it asks for.
	 */
	private static void tap(DownloadListActivity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		until(() -> ((AsyncTask<?, ?, ?>) activity.dit).getStatus() == AsyncTask.Status.FINISHED);
		// Advancing the main looper one more second runs anything the page posted with up to that
		// delay.
		idleFor(1);
	}

	private static AlertDialog dialog() {
		// Only the most recent alert dialog is returned, so each test reads it right after the
		// click that opens it.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(int which) throws Exception {
		dialog().getButton(which).performClick();
		// The condition already holds, so until skips its loop and idles the main looper once,
		// running the click's follow-up work.
		until(() -> true);
	}

	private static String toast() {
		// String.valueOf turns a missing toast into "null", so endsWith and equals checks fail
		// instead of throwing.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	private static int starIcon(DownloadListActivity activity) {
		// Gives the resource id the star's drawable was made from, which tests compare with the
		// platform's btn_star_big_on and btn_star_big_off.
		return shadowOf(((ImageView) activity.findViewById(R.id.starlogo)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * The picture the shown page loaded.
	 */
	private static String shown(DownloadListActivity activity) {
		ImageSwitcher switcher = (ImageSwitcher) ((ViewGroup) activity.findViewById(R.id.warpperWV)).getChildAt(0);
		// The switcher's current child is a WebView; the HTML it last loaded with a base URL holds
		// the picture.
		String html = shadowOf((WebView) switcher.getCurrentView()).getLastLoadDataWithBaseURL().data;
		// Keeps only the value of the img tag's src attribute, such as a path ending in
		// /lake.jpg.e; if no img tag matches, the HTML comes back unchanged.
		return html.replaceAll(".*<img src=\"([^\"]*)\".*", "$1");
	}

	private int galleryReceivers() {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			// Counts receivers for the action the status helper broadcasts on: the package name
			// plus ".DownloadListActivity".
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
		// Type 2 is the same command DownloadServiceTest sends to start the index and search
		// downloads.
		assertEquals(2, service.getIntExtra("type", -1));
		assertEquals(1, galleryReceivers());
		// A full pause-to-resume cycle must neither start the service again nor register a second
		// receiver.
		controller.pause().stop().restart().start().resume();
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(1, galleryReceivers());
	}

	@Test
	public void withoutAGoogleAccountNothingIsSetUp() throws Exception {
		// Built with setup alone rather than launch, so nothing waits on dit; without an account
		// the go button gets no listener.
		DownloadListActivity activity = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
		assertFalse(activity.findViewById(R.id.go).hasOnClickListeners());
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(0, galleryReceivers());
	}

	@Test
	public void pagingSkipsHiddenPicturesEarnsACoinAPageAndShowsTheStar() throws Exception {
		addGoogleAccount();
		picture("a.jpg.e");
		picture("b.jpg.e");
		picture("c.jpg.e");
		PreferenceOperation marks = new PreferenceOperation(app);
		// b is marked hidden and c favourite before launch, so paging must skip b and light the
		// star only on c.
		marks.updatePreferenceDelete("b.jpg.e");
		marks.updatePreferenceFavFile("c.jpg.e");
		DownloadListActivity activity = launch();
		int coins = activity.total_amount;
		for (int i = 0; i < 8; i++) {
			// Alternating go and back over eight taps pages back and forth across the remaining
			// pictures, and each tap earns one coin.
			tap(activity, i % 2 == 0 ? R.id.go : R.id.back);
			assertFalse(shown(activity).endsWith("/b.jpg.e"));
			assertEquals(shown(activity).endsWith("/c.jpg.e") ? android.R.drawable.btn_star_big_on
					: android.R.drawable.btn_star_big_off, starIcon(activity));
		}
		assertEquals(coins + 8, activity.total_amount);
		// The balance is written through to vc_info.properties as well as held in total_amount.
		assertEquals(coins + 8, storedCredits());
	}

	@Test
	public void starMarksAFavouriteAndTheFavButtonShowsOnlyFavourites() throws Exception {
		addGoogleAccount();
		picture("a.jpg.e");
		picture("b.jpg.e");
		DownloadListActivity activity = launch();
		String first = new File(shown(activity)).getName();
		PreferenceOperation marks = new PreferenceOperation(app);
		// The first two clicks toggle the mark on and then off, leaving first unmarked; the third
		// click marks it.
		activity.findViewById(R.id.starlogo).performClick();
		activity.findViewById(R.id.starlogo).performClick();
		assertFalse(marks.getPreferenceFav(first));
		assertEquals(android.R.drawable.btn_star_big_off, starIcon(activity));
		activity.findViewById(R.id.starlogo).performClick();
		assertTrue(marks.getPreferenceFav(first));
		assertEquals(android.R.drawable.btn_star_big_on, starIcon(activity));
		tap(activity, R.id.favlogo);
		// Favourites mode swaps the fav button for the slide button.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.favlogo).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.slidelogo).getVisibility());
		for (int i = 0; i < 4; i++) {
			tap(activity, R.id.go);
			// With one favourite, every go lands back on the same picture.
			assertTrue(shown(activity).endsWith("/" + first));
		}
		tap(activity, R.id.slidelogo);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.favlogo).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.slidelogo).getVisibility());
	}

	@Test
	public void favouritesWithNoneMarkedSayNoFavouriteAndSwitchBack() throws Exception {
		addGoogleAccount();
		picture("a.jpg.e");
		DownloadListActivity activity = launch();
		tap(activity, R.id.favlogo);
		// With no favourite marked, the mode is refused: a noFav toast, buttons unchanged and
		// showingFav still false.
		assertEquals(activity.getString(R.string.noFav), toast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.favlogo).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.slidelogo).getVisibility());
		assertFalse(activity.showingFav);
	}

	@Test
	public void hidingAndRestoringAskFirst() throws Exception {
		addGoogleAccount();
		picture("a.jpg.e");
		picture("b.jpg.e");
		DownloadListActivity activity = launch();
		String first = new File(shown(activity)).getName();
		PreferenceOperation marks = new PreferenceOperation(app);
		activity.findViewById(R.id.deletelogo).performClick();
		assertEquals(activity.getString(R.string.delete), shadowOf(dialog()).getMessage());
		// Cancelling the confirmation leaves the picture unmarked; only the positive button hides
		// it.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(marks.getPreferenceDelete(first));
		activity.findViewById(R.id.deletelogo).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(marks.getPreferenceDelete(first));
		activity.findViewById(R.id.undeletelogo).performClick();
		assertEquals(activity.getString(R.string.undeleteall), shadowOf(dialog()).getMessage());
		// Restoring clears the hidden mark set on the picture above.
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(marks.getPreferenceDelete(first));
	}

	@Test
	public void desktopDialogSetsWallpaperSharesAndSavesForTwentyCoinsEach() throws Exception {
		addGoogleAccount();
		picture("a.jpg.e");
		credits(60);
		DownloadListActivity activity = launch();
		// Launching adds one coin, so 60 becomes 61.
		assertEquals(61, activity.total_amount);
		activity.findViewById(R.id.desktoplogo).performClick();
		// Item 0 sets the wallpaper, item 1 shares and item 2 saves; each costs 20 coins, taking
		// 61 down to 1.
		shadowOf(dialog()).clickOnItem(0);
		assertTrue(WallpaperShadow.wallpaper != null);
		assertEquals(activity.getString(R.string.saveWallpaper), toast());
		activity.findViewById(R.id.desktoplogo).performClick();
		shadowOf(dialog()).clickOnItem(1);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", send.getType());
		File saved = new File(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().substring(7));
		assertEquals("save1.jpg", saved.getName());
		assertEquals(activity.getString(R.string.app_name), saved.getParentFile().getName());
		assertTrue(saved.length() > 0);
		activity.findViewById(R.id.desktoplogo).performClick();
		shadowOf(dialog()).clickOnItem(2);
		// Saves are numbered, so the share wrote save1.jpg and this save writes save2.jpg in the
		// same folder.
		assertTrue(toast().endsWith(new File(saved.getParentFile(), "save2.jpg").getPath()));
		assertEquals(1, storedCredits());
		WallpaperShadow.wallpaper = null;
		activity.findViewById(R.id.desktoplogo).performClick();
		// With 1 coin left the wallpaper is refused: nothing is set, and a dialog titled with the
		// balance, " = 1", shows instead.
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(null, WallpaperShadow.wallpaper);
		assertEquals(" = 1", shadowOf(dialog()).getTitle());
		assertEquals(1, activity.total_amount);
	}

	@Test
	public void theLockOverlayRefusesTheDesktopActions() throws Exception {
		addGoogleAccount();
		DownloadListActivity activity = launch();
		// Showing the lock overlay by hand is enough to refuse the desktop actions.
		activity.findViewById(R.id.imageView_lock).setVisibility(View.VISIBLE);
		Dialog before = ShadowDialog.getLatestDialog();
		activity.findViewById(R.id.desktoplogo).performClick();
		assertEquals(activity.getString(R.string.locked), toast());
		// No dialog opens: the latest one is still the one from before the click.
		assertEquals(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void coinsButtonShowsTheBalanceAndAReadyVideoAddsItsReward() throws Exception {
		addGoogleAccount();
		DownloadListActivity activity = launch();
		int coins = activity.total_amount;
		activity.findViewById(R.id.coinslogo).performClick();
		assertEquals(" = " + coins, shadowOf(dialog()).getTitle());
		press(DialogInterface.BUTTON_POSITIVE);
		// Once a video is ready with a reward of 30, the next page swaps the coins icon for the
		// bonus drawable.
		AdColonyVideoAd.makeReady("credits", 30);
		tap(activity, R.id.go);
		assertEquals(R.drawable.bonus, shadowOf(((ImageView) activity.findViewById(R.id.coinslogo)).getDrawable()).getCreatedFromResId());
		activity.findViewById(R.id.coinslogo).performClick();
		assertTrue(shadowOf(dialog()).getTitle().toString().endsWith(activity.getString(R.string.earnmorecoins)));
		press(DialogInterface.BUTTON_POSITIVE);
		// One coin for the page plus the 30 reward gives coins + 31, both in memory and on disk.
		assertEquals(coins + 31, activity.total_amount);
		assertEquals(coins + 31, storedCredits());
	}

	@Test
	public void chosenLanguageIsAppliedKeptAndRestoredOnTheNextLaunch() throws Exception {
		addGoogleAccount();
		DownloadListActivity activity = launch();
		Spinner languages = (Spinner) activity.findViewById(R.id.spinner1);
		assertEquals("en - English", languages.getSelectedItem());
		// Index 5 of the spinner is the French entry, as the relaunch check shows.
		languages.setSelection(5);
		until(() -> true);
		assertEquals("fr", activity.getResources().getConfiguration().locale.getLanguage());
		// The choice is stored under "language" in the T1 preferences, which the next launch reads
		// back.
		assertEquals("fr", activity.getSharedPreferences("T1", 0).getString("language", ""));
		controller.pause().stop().destroy();
		// Resetting the default locale proves the relaunch restores French from the preferences,
		// not from a locale left set.
		Locale.setDefault(Locale.US);
		activity = launch();
		assertEquals("fr - Français", ((Spinner) activity.findViewById(R.id.spinner1)).getSelectedItem());
		// Reset again so later tests start from the US locale.
		Locale.setDefault(Locale.US);
	}

	private MenuItem menuItem(DownloadListActivity activity, int title) {
		// A fresh RoboMenu is filled by the activity's own onCreateOptionsMenu. The item is found
		// by its title, or null if none has it.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(activity.getString(title))) {
				return menu.getItem(i);
			}
		}
		return null;
	}

	@Test
	public void menuLinksOpenAndCloseTheGallery() throws Exception {
		addGoogleAccount();
		int[] links = { R.string.score, R.string.more, R.string.moreApp };
		String[] opens = { "market://details?id=" + app.getPackageName(), "market://search?q=pub:", "http://ad.leadboltads.net/" };
		for (int i = 0; i < links.length; i++) {
			// Each link finishes the activity, so every round launches a new one.
			DownloadListActivity activity = launch();
			assertTrue(activity.onOptionsItemSelected(menuItem(activity, links[i])));
			Intent view = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertTrue(view.getDataString(), view.getDataString().startsWith(opens[i]));
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void menuOpensTheInstructionsAndTheContentPolicy() throws Exception {
		addGoogleAccount();
		DownloadListActivity activity = launch();
		activity.onOptionsItemSelected(menuItem(activity, R.string.instruction));
		Dialog instructions = ShadowDialog.getLatestDialog();
		assertTrue(instructions.isShowing());
		instructions.findViewById(R.id.close_button).performClick();
		assertFalse(instructions.isShowing());
		activity.onOptionsItemSelected(menuItem(activity, R.string.content_policy));
		assertEquals(activity.getString(R.string.content_policy_info), shadowOf(dialog()).getMessage());
	}

	@Test
	public void backKeyAndTheExitMenuAskBeforeOkFinishes() throws Exception {
		addGoogleAccount();
		DownloadListActivity activity = launch();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(activity.getString(R.string.exit), shadowOf(dialog()).getTitle());
		// Picking item 8 of the exit dialog leaves the activity running.
		shadowOf(dialog()).clickOnItem(8);
		assertFalse(activity.isFinishing());
		MenuItem exit = menuItem(activity, R.string.exit);
		// Selecting the exit item returns true but does not finish; only the ok entry of its
		// submenu does.
		assertTrue(activity.onOptionsItemSelected(exit));
		assertFalse(activity.isFinishing());
		for (int i = 0; i < exit.getSubMenu().size(); i++) {
			if (exit.getSubMenu().getItem(i).getTitle().equals(activity.getString(R.string.ok))) {
				activity.onOptionsItemSelected(exit.getSubMenu().getItem(i));
			}
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void scheduleButtonOpensTheSettings() throws Exception {
		addGoogleAccount();
		DownloadListActivity activity = launch();
		activity.findViewById(R.id.schedulelogo).performClick();
		assertEquals(PreferencesFromXml.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private void status(int type, int complete, int working, int downloading) {
		// Sends a status report on the gallery action with a fixed url and the given sizes, then
		// lets three seconds of main-looper time pass so the activity applies it.
		app.sendBroadcast(new Intent(app.getPackageName() + ".DownloadListActivity").putExtra("type", type)
				.putExtra("url", "http://example.com/a.jpg").putExtra("completesize", complete)
				.putExtra("workingsize", working).putExtra("downloadsize", downloading));
		idleFor(3);
	}

	@Test
	public void serviceBroadcastsMoveTheProgressBarAndTheStatusText() throws Exception {
		addGoogleAccount();
		DownloadListActivity activity = launch();
		TextView text = (TextView) activity.findViewById(R.id.downloadLogo);
		ProgressBar bar = (ProgressBar) activity.findViewById(R.id.progressBar2);
		// Type 20 alone shows the updating text.
		app.sendBroadcast(new Intent(app.getPackageName() + ".DownloadListActivity").putExtra("type", 20));
		until(() -> true);
		assertEquals(activity.getString(R.string.updating_txt), text.getText().toString());
		status(0, 2, 1, 1);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(2, bar.getProgress());
		// With sizes 2, 1 and 1 the bar reads 2 of 4.
		assertEquals(4, bar.getMax());
		assertEquals(activity.getString(R.string.downloading_txt), text.getText().toString());
		status(1, 4, 0, 0);
		assertEquals(View.VISIBLE, bar.getVisibility());
		status(21, 4, 0, 0);
		// Type 21 hides the bar and clears the text.
		assertEquals(View.INVISIBLE, bar.getVisibility());
		assertEquals("", text.getText().toString());
		status(9, 4, 0, 1);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		idleFor(3);
		// After the type 9 report, with the network gone, the text turns to the network-off
		// message.
		assertEquals(activity.getString(R.string.error_message_network_off), text.getText().toString());
		status(22, 4, 0, 0);
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	@Test
	public void launchOfflineSaysSo() throws Exception {
		addGoogleAccount();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		DownloadListActivity activity = launch();
		// With no active network, the launch reports it by toast.
		assertEquals(activity.getString(R.string.error_message_network_off), toast());
	}
}
