package com.pelrovan.app.CFCF;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.galdetec.download.utils.StorageUtils;
import com.pelrovan.app.ini.Address;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import server.IndexServer;

/**
 * The device the tests run on: its clock set to today, an empty picture folder, and Address
 * pointed at the stubs/ server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Device {

	protected Application app;
	protected File folder;
	protected IndexServer server;

	@Before
	public void setUpDevice() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Robolectric's SystemClock starts at a fixed instant; this moves it to the real current
		// time, so idleFor advances from today.
		SystemClock.setCurrentTimeMillis(new Date().getTime());
		// The wallpaper is static, so one test's wallpaper would otherwise be seen by the next.
		WallpaperShadow.wallpaper = null;
		// StorageUtils keeps the external storage of the first test, so every test uses that one.
		File root = new File(StorageUtils.SDCARD_ROOT);
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		folder = new File(root, app.getPackageName());
		// Empties the root but keeps the root directory itself.
		clear(root);
		folder.mkdirs();
		server = new IndexServer(new File("stubs/site"));
		// Address.host is static; tests that need another host overwrite it after this setup.
		Address.host = server.url();
	}

	@After
	public void tearDownDevice() {
		server.stop();
	}

	protected void addGoogleAccount() {
		shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
	}

	/**
	 * The coins the gallery and the schedule share.
	 */
	protected void credits(int amount) throws Exception {
		Properties p = new Properties();
		p.setProperty("total_amount", "" + amount);
		OutputStream out = app.openFileOutput("vc_info.properties", Context.MODE_PRIVATE);
		p.store(out, null);
		out.close();
	}

	protected int storedCredits() throws Exception {
		Properties p = new Properties();
		p.load(new FileInputStream(app.getFileStreamPath("vc_info.properties")));
		return Integer.parseInt(p.getProperty("total_amount"));
	}

	/**
	 * A downloaded picture, as the gallery lists it.
	 */
	protected File picture(String name) throws Exception {
		File file = new File(folder, name);
		Files.copy(new File("stubs/site/pictures/lake.jpg").toPath(), file.toPath());
		return file;
	}

	/**
	 * Runs the main looper while background threads work for real, until the condition holds.
	 */
	protected static void until(BooleanSupplier condition) throws InterruptedException {
		// At most 1000 rounds of 10 ms, about ten seconds; it returns without failing if the
		// condition never holds, so callers assert afterwards.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Runs what was posted after the last check; with a condition that is already true, this
		// idle is all that happens.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Depth first, because File.delete fails on a directory that still has entries; listFiles
	 * gives null for a plain or missing file.
	 */
	private static void clear(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				clear(f);
				f.delete();
			}
		}
	}
}
