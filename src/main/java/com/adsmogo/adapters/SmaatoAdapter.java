/*
 * Requests a Smaato banner for an AdsMogoLayout and reports the outcome to the core listener. The
 * constructor reads the publisher and ad space ids from the ration key. handle() builds a
 * BannerView with these ids, a randomly chosen ad type and user targeting. It then registers this
 * object as listener and starts an asynchronous load, and onReceiveAd or onFailedToReceiveAd calls
 * sendResult. The flag field is set just before the load and cleared on the first success or by
 * finish(), so at most one success is reported per load.
 */
package com.adsmogo.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoTargeting;
import com.adsmogo.util.AdsMogoUtil;
import com.smaato.soma.AdDimension;
import com.smaato.soma.AdDownloader;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.AdType;
import com.smaato.soma.BannerView;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.UserSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for Smaato banner ads.
 */
public class SmaatoAdapter extends AdsMogoAdapter implements AdListenerInterface{

	private Activity activity;
	private BannerView adView;
	private int PublisherId = 0;
	private int AdSpaceId = 0;
	private boolean flag;
	
	int width = 320;
	int height = 50;
	public SmaatoAdapter(AdsMogoLayout adMogoLayout, Ration ration) throws JSONException {
		super(adMogoLayout, ration);
		// The key must be a JSON object with integer fields PublisherId and AdSpaceId; otherwise
		// the constructor throws JSONException.
		JSONObject json = new JSONObject(getRation().key);
		PublisherId = json.getInt("PublisherId");
		AdSpaceId = json.getInt("AdSpaceId");
		
	}
	
	@Override
	public void handle() {
		try{
			AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
			if (adMogoLayout == null) {
				return;
			}
			activity = adMogoLayout.activityReference.get();
			if (activity == null) {
				return;
			}
			
			Display display = activity.getWindowManager().getDefaultDisplay();
			// Width is in scaled pixels, so a 1080 px display at scaledDensity 3.0 gives 360; the
			// raw height is replaced below.
			width = (int) (display.getWidth() / activity.getApplicationContext().getResources().getDisplayMetrics().scaledDensity);
			height = display.getHeight();
			
			
			AdType type = AdType.IMAGE;
			
			// pick a random ad type
			int med = (int)(Math.random()*5);
			// Math.random() lies in [0,1), so med is 0 to 4 and each of the five types is equally
			// likely.
			switch (med) {
			case 0:
				type = AdType.ALL;
				break;
			case 1:
				type = AdType.TEXT;
				break;
			case 2:
				type = AdType.IMAGE;
				break;
			case 3:
				type = AdType.RICHMEDIA;
				break;
			case 4:
				type = AdType.VIDEO;
				break;
			default:
				type = AdType.IMAGE;
				break;
			}
			
			
			try {
				adView = new BannerView(activity);

				// The leaderboard dimension is set only on screens at least 728 wide and only when
				// the type is not ALL.
				if(width >= 728 && type != AdType.ALL){
					adView.getAdSettings().setAdDimension(AdDimension.LEADERBOARD);
				}
				// With a width of 500, height becomes 60.
				if ( width >= 728){
					height = 90;
				} else if (width >= 468){
					height = 60;
				} else {
					height = 53;
				}
				final float dpiScale = activity.getResources().getDisplayMetrics().density;
				adView.getAdSettings().setPublisherId(PublisherId);
				adView.getAdSettings().setAdspaceId(AdSpaceId);
				adView.getAdSettings().setAdType(type);
			} catch (IllegalArgumentException e) {
				sendResult(false, null);
				return;
			}
			
			AdsMogoTargeting.Gender gender = AdsMogoTargeting.getGender();
			if (gender == AdsMogoTargeting.Gender.FEMALE) {
				adView.getUserSettings().setUserGender(UserSettings.Gender.FEMALE);
			} else if (gender == AdsMogoTargeting.Gender.MALE){
				adView.getUserSettings().setUserGender(UserSettings.Gender.MALE);
			}
			int age = AdsMogoTargeting.getAge();
			// Only positive ages are passed, so 0 or -1 leave the age unset.
			if(age > 0){
				adView.getUserSettings().setAge(age);
			}
			adView.addAdListener(this);
			// Set before the load starts so that a success callback for this request is accepted.
			flag = true;
			adView.asyncLoadNewBanner();
		}catch(Exception e){
			e.printStackTrace();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

	}

	public void onFailedToReceiveAd(AdDownloader arg0, ErrorCode arg1) {
		Log.d(AdsMogoUtil.ADMOGO,"Smaato failure");
		if (!activity.isFinishing()) {
			sendResult(false, null);
		}
	}
	
	@Override
	public void onReceiveAd( AdDownloaderInterface adDownloader, ReceivedBannerInterface receivedBanner ) {
		// Success is reported once per load, and later callbacks are ignored until handle() sets
		// the flag again.
		if(flag){
			Log.d(AdsMogoUtil.ADMOGO,"Smaato success");
			// Removing the listener stops further callbacks from this banner.
			adView.removeAdListener(this);
			if (!activity.isFinishing()) {
				if(!(adView instanceof BannerView)){
					Log.d(AdsMogoUtil.ADMOGO,"Smaato invalid");	
					sendResult(true, adView);
					return;
				}
				sendResult(true,adView);
			}
			flag = false;
		}
	}
	
	
	
	
	@Override
	public void finish() {
		adsMogoCoreListener = null;
		// finish() also drops the banner reference, so a banner that arrives later is not handled.
		flag = false;
		adView = null;
		Log.d(AdsMogoUtil.ADMOGO,"Smaato Finished");
	}

	@Override
	public Ration click() {
		return getRation();
	}
	
	/**
	 * 发送结果给 SDK <p>
	 */
	private void sendResult(boolean isSucceed,ViewGroup adView){
		Log.d(AdsMogoUtil.ADMOGO,"Smaato sendResult");
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		if (adsMogoLayout == null) {
			return;
		}
		Activity activity = adsMogoLayout.activityReference.get();
		if (activity == null) {
			return;
		}
		// Nothing is reported after finish() cleared the listener or while the activity is
		// finishing.
		if (adsMogoCoreListener == null || activity.isFinishing()) {
			return;
		}
		if(!isSucceed){
			Log.d(AdsMogoUtil.ADMOGO,"Smaato !isSucceed");
			adsMogoCoreListener.requestAdFail(adView);
		}else{
			
			Log.d(AdsMogoUtil.ADMOGO,"Smaato isSucceed");
			// A success passes the banner with wrap-content width and height.
			adsMogoCoreListener.requestAdSuccess(adView,35,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		
	}

}
