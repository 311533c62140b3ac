/*
 * A broadcast receiver that picks a random image and sets it as the wallpaper when the stored
 * credit balance covers 20. It picks from favourites only when the "source" preference is "1", and
 * avoids images marked deleted. Credits live in the private file "vc_info.properties":
 * loadProperties reads them on each broadcast, deduction and rewarded-video results change
 * total_amount, and setResultsText writes it back. When credits are short, it posts a
 * notification, at most once per balance value while the "pop" preference is on.
 */
package com.pelrovan.app.CFCF;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.pelrovan.app.ini.NumberValue;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.galdetec.download.utils.PreferenceOperation;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;

public class MyScheduledReceiver extends BroadcastReceiver implements AdColonyV4VCListener{
	/**
	 * Index into fileList of the chosen image.
	 */
	int currentImage;
	String imagePath;
	Context context;
	DisplayMetrics display;
	PreferenceOperation PrefOpt;
	AdColonyVideoAd ad;

	List<String> fileList = new ArrayList<String>();
	NumberValue numberValue = new NumberValue();
	private List<String> favV = new ArrayList<String>();
	/**
	 * Counts rerolls in getRandom after picking a deleted image; it is reset to 0 when the limit
	 * is reached.
	 */
	int occur = 0;
	@Override
	public void onReceive(Context myContext, Intent intent) {
		try {
			context = myContext;
			System.out.println( "RECEIVED");
			// This must run first, because it creates properties, which setResultsText and
			// deduction use.
			loadProperties();
			AdColony.addV4VCListener( this );
			setResultsText();

			PrefOpt = new PreferenceOperation(context);

			display = context.getResources().getDisplayMetrics();

			// The order of fileList defines the indices that the favourite lookups return.
			fileList =BitmapUtil.getImagesIdentifiersNew( context,true );

			// getFav reads PrefOpt and fileList, so it must come after both are set.
			favV = getFav();
			boolean isFav = false;
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( context );
			if(pref.getString("source", "0").equals("1"))
				isFav = true;



			// An empty list gives -1, and the get below then throws; the outer catch logs it.
			currentImage = getRandom(true,isFav);
			imagePath =  BitmapUtil.getPath( context, fileList.get(currentImage));
			imagePath = imagePath.replaceAll( "file://", "" );


			Bitmap img = BitmapUtil.readBitMapLocal( context, imagePath, display.widthPixels,display.heightPixels );
			System.out.println(""+(img==null)+" "+imagePath);
			// A null bitmap ends the broadcast without charging credits.
			if (img == null)
				return;
			else{
				// setting the wallpaper costs 20 credits
				if( deduction(20) ){
					context.setWallpaper( img );
				}else if(  pref.getBoolean("pop", true)  && pref.getInt("balanceAtPop", -1) != total_amount  ){
					popMessage();
					// Saves the balance at this notice, so an unchanged balance does not notify again.
					pref.edit().putInt("balanceAtPop", total_amount).commit();
				}

			}

		} catch ( MalformedURLException e1 ) {
			e1.printStackTrace();
		} catch ( IOException e ) {
			e.printStackTrace();
		}catch( Exception e){
			e.printStackTrace();
		}

	}

	private void stopSchedule(){
		System.out.println("Stop Sche");
		AlarmManager alarmManager = ( AlarmManager ) context
				.getSystemService( Context.ALARM_SERVICE );
		Intent myIntent = new Intent( context, MyScheduledReceiver.class );
		PendingIntent pendingIntent = PendingIntent.getBroadcast( context, 0,
				myIntent, 0 );
		alarmManager.cancel( pendingIntent );

	}
	/**
	 * Returns -1 for an empty list and 0 for a single image, otherwise a random index, from
	 * favourites when isFav is set. A pick marked deleted is retried; after the sixth deleted pick
	 * in a row, occur is 6 and the method returns 0 while resetting occur.
	 */
	private int getRandom( boolean pageRight,boolean isFav ){
		int r = -1;


		if(fileList==null || fileList.size()==0)
			return r;
		else if(fileList.size()==1)
			return 0;

		if (!isFav) {
			r = new Random().nextInt( fileList.size() );
		} else {//select from favor files

			if( favV.size() != 0 && favV.size() == 1 ){
				r = getFavIndexInIvl(0);
				// A favourite missing from fileList gives -1, which is clamped to 0.
				r = r<0?0:r;
				if( !PrefOpt.getPreferenceDelete(  fileList.get( r )  ))
					return r;
			}
			// With no favourites, nextInt(0) throws IllegalArgumentException, which onReceive
			// catches.
			r = getFavIndexInIvl(new Random().nextInt(favV.size()));

		}

		if( !PrefOpt.getPreferenceDelete(  fileList.get( r )  ))
			return r;
		else{
			// retry a few times, then fall back to the first image
			occur += 1;
			return occur<=5?getRandom( pageRight,isFav ):(occur=0);
		}
	}



	/**
	 * Maps a position in favV to its index in fileList, or -1 if it is absent.
	 */
	private int getFavIndexInIvl(int index) {

		String f = favV.get(index);
		return fileList.indexOf(f);
	}
	private int getFavIndex(int index) {

		String f = fileList.get(index);
		return favV.indexOf(f);
	}
	/**
	 * An exception for one entry is logged and skipped, so the other favourites are still
	 * collected.
	 */
	private List<String> getFav() {
		List<String> favV = new ArrayList<String>();

		for (int i = 0;i<fileList.size();i++){
			try{
				if (PrefOpt.getPreferenceFav(fileList.get(i)))
					favV.add(fileList.get(i));
			}catch(Exception e){e.printStackTrace();}
		}


		return favV;
	}

	int total_amount;
	String vc_name = "credits";

	Properties properties;

	/**
	 * Subtracts d only if the balance covers it: 25 becomes 5 and returns true, while 15 stays 15
	 * and returns false. The balance is saved in both cases.
	 */
	public boolean deduction(int d){
		System.out.println( "total_amount " + total_amount );
		boolean success = false;
		if(total_amount>= d){
			total_amount-=d;
			success=true;
		}
		setResultsText();
		
		return success;
	}
	void setResultsText(){


		properties.setProperty( "vc_name", vc_name );
		properties.setProperty( "total_amount", "" + total_amount );

		try{
			// Overwrites the whole file on each call; write failures are ignored.
			OutputStream outfile = context.openFileOutput( "vc_info.properties", Context.MODE_PRIVATE );
			properties.store( outfile, "vc info");
			outfile.close();
		}catch ( Exception e ) {
		}
	}

	void loadProperties(){



		properties = new Properties();
		try{
			properties.load(context.openFileInput("vc_info.properties"));
			vc_name = properties.getProperty( "vc_name", "credits" );
			total_amount = Integer.parseInt( properties.getProperty( "total_amount", "0" ) );

		}catch(Exception e){vc_name = "credits";total_amount=0;}

	}



	@Override
	public void onV4VCResult( boolean success, String name, int amount ) {
		System.out.println( success );
		vc_name = name;
		total_amount += amount;

		setResultsText();
	}


	public void popMessage(){
		NotificationManager myNotificationManager = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );
		long when = System.currentTimeMillis();
		Notification notification = new Notification( R.drawable.file0, context.getResources().getString( R.string.notifyTitle ), when );

		Intent notificationIntent = new Intent(context, DownloadListActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(context, context.getResources().getString( R.string.notifyTitle),context.getResources().getString( R.string.notifyText )+" "+ context.getResources().getString(R.string.app_name), contentIntent);  


		// The fixed id 500 makes each new notice replace the previous one; tapping it opens
		// DownloadListActivity.
		myNotificationManager.notify( 500, notification );


	}
}
