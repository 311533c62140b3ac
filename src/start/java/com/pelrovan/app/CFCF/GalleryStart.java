/*
 * Runs the whole gallery as a scripted start-up inside a Robolectric test. The static Address.host
 * is pointed at a local index server over stubs/site before the activity is built, so every page
 * the app loads comes from there. The service the activity asked to start is then created by hand
 * from the recorded intent. The main looper is driven in half-second steps while background
 * threads run in real time, so network and download work can finish between the steps. After the
 * click on go, the screen is read back, and the teardown runs in order: service, then activity,
 * then server.
 */
package com.pelrovan.app.CFCF;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageSwitcher;
import android.widget.TextView;

import com.pelrovan.app.ini.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Date;

import server.IndexServer;

/**
 * Starts the gallery on Robolectric, its host here: a device with a Google account, its clock set
 * to today, launches
 * DownloadListActivity, the host runs the DownloadService the activity starts, Address points at
 * the stubs/ server on loopback, the main looper runs for some seconds, then the user taps "go"
 * once. Prints what the screen shows and saves target/gallery.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryStart {

	@Test
	public void start() throws Exception {
		SystemClock.setCurrentTimeMillis(new Date().getTime());
		IndexServer server = new IndexServer(new File("stubs/site"));
		// Set before setup(), so the activity's first loads already use the local server.
		Address.host = server.url();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(AccountManager.get(app)).addAccount(new Account("gallery.user@example.com", "com.google"));

		ActivityController<DownloadListActivity> controller = Robolectric.buildActivity(DownloadListActivity.class).setup();
		DownloadListActivity activity = controller.get();
		// Robolectric records started services but does not run them, so the intent the activity
		// passed to startService is taken from the shadow and the service is built from it.
		Intent started = shadowOf(app).getNextStartedService();
		// The arguments are flags 0 and start id 1.
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
		// This is twenty seconds of looper time but only about ten seconds of real time; see
		// run().
		run(20);

		System.out.println("user taps go");
		activity.findViewById(R.id.go).performClick();
		run(4);

		System.out.println("=== " + activity.getString(R.string.app_name) + " ===");
		printShown(activity.getWindow().getDecorView(), activity);
		ImageSwitcher switcher = (ImageSwitcher) ((ViewGroup) activity.findViewById(R.id.warpperWV)).getChildAt(0);
		// The switcher's current view is a WebView filled through loadDataWithBaseURL, and its
		// shadow keeps the last HTML it was given.
		String html = shadowOf((WebView) switcher.getCurrentView()).getLastLoadDataWithBaseURL().data;
		// The regex keeps only the img src. With no match, or with line breaks that ".*" cannot
		// cross, the HTML is printed mostly unchanged.
		System.out.println("picture: " + html.replaceAll(".*<img src=\"([^\"]*)\".*", "$1"));
		System.out.println("coins: " + activity.total_amount + " " + activity.vc_name);
		System.out.println("downloads: complete " + activity.completeCount + ", queued " + activity.workingCount
				+ ", downloading " + activity.downloadingCount + ", failed " + activity.errorCount
				+ ", held " + activity.pauseCount);
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
		}
		screenshot(activity.getWindow().getDecorView(), new File("target/gallery.png"));

		// A copy of the first start intent with "type" 7, delivered as start id 2 to the same
		// service controller.
		Intent close = new Intent(started).putExtra("type", 7);
		service.withIntent(close).startCommand(0, 2);
		controller.pause().stop().destroy();
		server.stop();
	}

	/**
	 * Lets the main looper run for the given seconds while the background work goes on for real.
	 */
	private static void run(int seconds) throws InterruptedException {
		// Example: run(20) makes 40 passes. These advance the looper clock by 40 x 500 ms = 20 s
		// while sleeping 40 x 250 ms = 10 s, so other threads get real time between idles.
		for (int i = 0; i < seconds * 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(250);
		}
	}

	private static void printShown(View view, DownloadListActivity activity) {
		// A view that is not shown is skipped together with all its children.
		if (!view.isShown()) {
			return;
		}
		// Views without a positive id get an empty name, because getResourceEntryName throws for
		// ids that are not resources.
		String name = view.getId() > 0 ? activity.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text " + name + ": " + ((TextView) view).getText());
		} else if (view.getClass() == android.widget.ImageView.class && !name.isEmpty()) {
			System.out.println("button " + name);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printShown(((ViewGroup) view).getChildAt(i), activity);
			}
		}
	}

	private static void screenshot(View view, File file) throws Exception {
		// The size comes from layout, and a width or height of 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file.getPath() + " " + view.getWidth() + "x" + view.getHeight());
	}
}
