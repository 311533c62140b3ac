/*
 * Checks that the frequency preference, in hours, arms one repeating alarm from the settings
 * screen or the boot broadcast, and that firing it sets a picture from the folder as wallpaper for
 * 20 credits, notifying when credits run short. The helpers write default preferences, send the
 * boot broadcast and drain the main looper, copy pictures from stubs/site/pictures into the
 * folder, and fire the next alarm's PendingIntent, reading the bitmap from WallpaperShadow's
 * static field.
 */
package com.pelrovan.app.CFCF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.galdetec.download.utils.PreferenceOperation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

public class ScheduleTest extends Device {

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private void setting(String key, String value) {
		// commit, not apply, so the value is stored before the next broadcast reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
	}

	private void boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Receivers run on the main looper, so it is drained before the alarms are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private File picture(String name, String from) throws Exception {
		File file = new File(folder, name);
		Files.copy(new File("stubs/site/pictures/" + from).toPath(), file.toPath());
		return file;
	}

	/**
	 * Fires the scheduled alarm, as the alarm manager does.
	 */
	private Bitmap fireAlarm() throws Exception {
		// Sends the next alarm's PendingIntent directly rather than advancing time; the repeating
		// alarm stays scheduled, so a test can fire it again.
		alarms().peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		return WallpaperShadow.wallpaper;
	}

	@Test
	public void leavingTheSettingsArmsTheScheduleWithTheChosenFrequency() {
		ActivityController<PreferencesFromXml> settings = Robolectric.buildActivity(PreferencesFromXml.class).setup();
		((ListPreference) settings.get().findPreference("frequency")).setValue("6");
		// Pausing the settings screen arms the alarm; 6 hours is 6 × 3,600,000 = 21,600,000 ms.
		settings.pause();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("6", PreferenceManager.getDefaultSharedPreferences(app).getString("frequency", null));
		assertEquals(6 * 60 * 60 * 1000L, alarms().peekNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void bootArmsOneRepeatingAlarmAndZeroOrNonsenseCancelsIt() {
		setting("frequency", "1.5");
		// A second boot still leaves a single alarm; 1.5 hours is 1.5 × 3,600,000 = 5,400,000 ms.
		boot();
		boot();
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals(5400000L, alarms().peekNextScheduledAlarm().getIntervalMs());
		setting("frequency", "0");
		boot();
		assertNull(alarms().peekNextScheduledAlarm());
		setting("frequency", "1.5");
		boot();
		// Text that is not a number cancels the alarm just as 0 does, even after 1.5 had re-armed
		// it.
		setting("frequency", "often");
		boot();
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void scheduledChangeSetsAWallpaperForTwentyCredits() throws Exception {
		picture("lake.jpg.e", "lake.jpg");
		credits(25);
		setting("frequency", "1");
		boot();
		Bitmap wallpaper = fireAlarm();
		assertNotNull(wallpaper);
		assertEquals(5, storedCredits());
	}

	@Test
	public void scheduledChangeSkipsHiddenPicturesAndTakesFavouritesWhenAsked() throws Exception {
		picture("a.jpg.e", "lake.jpg");
		picture("b.jpg.e", "forest.jpg");
		PreferenceOperation marks = new PreferenceOperation(app);
		setting("frequency", "1");
		boot();
		// The hidden b.jpg.e is skipped, so the wallpaper's blue must match the expected colour
		// within 8.
		marks.updatePreferenceDelete("b.jpg.e");
		credits(20);
		assertEquals(Color.blue(0xFF0277BD), Color.blue(fireAlarm().getPixel(0, 0)), 8);
		marks.updatePreferenceUnDeleteAll(java.util.Arrays.asList("b.jpg.e"));
		marks.updatePreferenceFavFile("b.jpg.e");
		// With source 1 the favourite b.jpg.e is taken, checked on the green channel.
		setting("source", "1");
		credits(20);
		assertEquals(Color.green(0xFF2E7D32), Color.green(fireAlarm().getPixel(0, 0)), 8);
	}

	@Test
	public void shortOfCreditsNotifiesOncePerBalanceAndOnlyWhenAsked() throws Exception {
		picture("lake.jpg.e", "lake.jpg");
		credits(25);
		setting("frequency", "1");
		boot();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// 25 credits pay for one change, leaving 5 and posting nothing; the second fire cannot
		// pay, keeps 5 and posts one notice that opens DownloadListActivity.
		fireAlarm();
		assertEquals(0, shadowOf(notifications).size());
		fireAlarm();
		assertEquals(5, storedCredits());
		assertEquals(1, shadowOf(notifications).size());
		Intent opens = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(DownloadListActivity.class.getName(), opens.getComponent().getClassName());
		notifications.cancelAll();
		// At the same balance a short fire notifies only once, even after that notice was
		// cancelled.
		fireAlarm();
		assertEquals(0, shadowOf(notifications).size());
		credits(6);
		// A new balance of 6 would notify again, but pop set to false turns notices off.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pop", false).commit();
		fireAlarm();
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void bootStartsTheAnalyticsSession() {
		boot();
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").get(0).msg.startsWith("startNewSession"));
	}
}
