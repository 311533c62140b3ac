/*
 * Restores a repeating wallpaper alarm after a broadcast. It reads the "frequency" preference in
 * hours and schedules MyScheduledReceiver with AlarmManager, or cancels that alarm when the
 * frequency is zero or unreadable.
 */
package com.pelrovan.app.CFCF;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class BootWallpaperReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		switchWallpaper(context, preferences.getString("frequency", "0"),
				preferences.getString("source", "0"),
				preferences.getBoolean("pop", true));
	}

	private void switchWallpaper(Context context, String freq,String source,boolean pop) {
		
		System.out.println("POP2 "+pop);
		long intervalMillis = 0;
		try {
			// Converts hours to milliseconds, so "1.5" gives 5,400,000. A value that
			// Double.valueOf cannot parse leaves 0.
			intervalMillis = (long) (Double.valueOf(freq) * 1000 * 60 * 60);
		} catch (Exception e) {
		}
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent myIntent = new Intent(context, MyScheduledReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,myIntent, 0);
		if(intervalMillis==0)mgr.cancel(pendingIntent); else{
		// Cancelling first replaces any alarm set with the same PendingIntent, so repeated
		// broadcasts do not stack alarms. The first firing is 10 s after now, then it repeats
		// every intervalMillis.
		mgr.cancel(pendingIntent);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, 10);
		mgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intervalMillis, pendingIntent);}
	}
}
