/*
 * Requests a Millennial Media ad for an AdsMogoLayout and reports the outcome to the core
 * listener. handle() gathers targeting values into a meta map. It then either places a centered
 * banner view in the layout (ad type 2) or requests a full-screen view (ad type 128). The
 * MMAdListener callbacks on this same object later turn success or failure into sendResult calls.
 * The map and activity fields are set by handle() and read by showInterstitial and the callbacks,
 * so handle() runs first.
 */
package com.adsmogo.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoTargeting;
import com.adsmogo.util.AdsMogoUtil;
import com.millennialmedia.android.MMAdView;

import java.util.Hashtable;

/**
 * Adapter for Millennial Media banner and full screen ads.
 */
public class MillennialAdapter extends AdsMogoAdapter implements MMAdView.MMAdListener{

	private Hashtable<String,String> map;
	private MMAdView adView;
	private Activity activity;
	/**
	 * This adapter's interstitial view, built on its first request with the adapter's activity, key
	 * and map. Later calls reuse it and only re-attach this adapter as listener.
	 */
	private MMAdView interAdView;
	public MillennialAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);
	}
	
	
	@Override
	public void handle() {
		// Any exception or error during setup is only printed, and the request then ends without a
		// result from this method.
		try{
			AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
			if (adMogoLayout == null) {
				return;
			}
			// Kept in a field because MMAdFailed reads it later to check whether the activity is
			// finishing.
			activity = adMogoLayout.activityReference.get();
			if (activity == null) {
				return;
			}
			
			//Create HashTable here to hold the meta info
			map = new Hashtable<String,String>();
			
			// Only a known gender is sent; any other value leaves the gender key out of the map.
			AdsMogoTargeting.Gender gender = AdsMogoTargeting.getGender();
			if (gender == AdsMogoTargeting.Gender.MALE) {
				map.put( "gender", "male" );
			} else if (gender == AdsMogoTargeting.Gender.FEMALE){
				map.put( "gender", "female" );
			}
			int age = AdsMogoTargeting.getAge();
			// An age of -1 means none was set, so the key is omitted.
			if(age != -1){
				map.put( "age", String.valueOf(age));
			}
			
			String postalCode = AdsMogoTargeting.getPostalCode();
			if(!TextUtils.isEmpty(postalCode)){
				map.put( "zip", postalCode);
			}
			// A keyword set takes precedence over the plain keyword string, and its entries are
			// joined with commas, so {a, b} becomes "a,b".
			String keywords = null;
			if(AdsMogoTargeting.getKeywordSet() != null){
				keywords = TextUtils.join(",", AdsMogoTargeting.getKeywordSet());
			}else{
				keywords = AdsMogoTargeting.getKeywords();
			}
			if(!TextUtils.isEmpty(keywords)){
				map.put( "keywords", keywords);
			}
			// Size metadata is only added for the banner path.
			if(adMogoLayout.configCenter.getAdType() == 2){
				map.put("vendor","adMogo");
				int width = 320;
				int height = 53;
				try{
					Display display = activity.getWindowManager().getDefaultDisplay();
					// Width is in scaled pixels: 1080 px at scaledDensity 3.0 gives 360. The raw
					// display height is replaced below by the banner height for the width.
					width = (int) (display.getWidth() / activity.getApplicationContext().getResources().getDisplayMetrics().scaledDensity);
					height = display.getHeight();
				}catch(Exception e){
					e.printStackTrace();
				}
				// Height follows the scaled width: 800 gives 90, 500 gives 60, 360 gives 53. If
				// the display lookup throws, width stays 320 and height ends up 53.
				if (width >= 728){
					height = 90;
				} else if (width >= 468){
					height = 60;
				} else {
					height = 53;
				}
				map.put( "height", String.valueOf(height));
				map.put( "width", String.valueOf(width));
			}
			if(adMogoLayout.configCenter.getAdType() == 128){
				MMAdView.startConversionTrackerWithGoalId(activity, "12345");
				// The ration key serves as the ad id for the full-screen request.
				showInterstitial(activity, getRation().key);
			}else if(adMogoLayout.configCenter.getAdType() == 2){
				adView = new MMAdView(activity, getRation().key, "MMBannerAdBottom", -1);
				RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				adViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				// The banner is placed in the layout before the request starts.
				adMogoLayout.addView(adView,adViewLayoutParams);
				// Metadata and listener are set before callForAd so the request carries the
				// targeting and its callbacks reach this adapter.
				adView.setMetaValues(map);
				adView.setListener(this);
				adView.callForAd();
			}
		}catch(Exception e){
			e.printStackTrace();
		} catch (Throwable ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void finish() {
		adsMogoCoreListener = null;
		Log.d(AdsMogoUtil.ADMOGO,"Millennial Finished") ;
	}

	@Override
	public Ration click() {
		return getRation();
	}
	/**
	 * 发送结果给 SDK <p>
	 */
	private void sendResult(boolean isSucceed,ViewGroup adView){
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		if (adsMogoLayout == null) {
			return;
		}
		Activity activity = adsMogoLayout.activityReference.get();
		if (activity == null) {
			return;
		}
		// Nothing is reported once finish() has cleared the listener or while the activity is
		// finishing.
		if (adsMogoCoreListener == null || activity.isFinishing()) {
			return;
		}
		if(!isSucceed){
			adsMogoCoreListener.requestAdFail(adView);
		}else{
			adsMogoCoreListener.requestAdSuccess(adView,6);
		}
	}

	public void showInterstitial(Activity activity, String adId){
		if(activity != null){
		 // Built only once, so later requests keep the map that was current at that first build.
		 if(interAdView == null)
			interAdView = new MMAdView( activity, adId, "MMFullScreenAdTransition",true, map );
		// The listener is re-attached on every request because MMAdReturned detaches it after each
		// success.
		interAdView.setListener(this);
		interAdView.callForAd();
		}
	}

	public void MMAdCachingCompleted ( MMAdView adView, boolean success ) {

	}

	public void MMAdClickedToNewBrowser ( MMAdView adView ) {
		Log.d(AdsMogoUtil.ADMOGO,"Millennial Ad clicked, new browser launched");
	}

	@Override
	public void MMAdClickedToOverlay ( MMAdView adView ) {
		Log.d(AdsMogoUtil.ADMOGO,"Millennial Ad Clicked to overlay");
	}

	@Override
	public void MMAdFailed ( MMAdView adView ) {
		Log.d(AdsMogoUtil.ADMOGO,"Millennial failure");
		// Detaching first stops further callbacks from this view for the same request.
		adView.setListener(null);
		if (!activity.isFinishing()) {
			sendResult(false,adView);
		}
	}

	@Override
	public void MMAdOverlayLaunched ( MMAdView adView ) {
		Log.d(AdsMogoUtil.ADMOGO,"Millennial Ad Overlay Launched");
	}

	@Override
	public void MMAdRequestIsCaching ( MMAdView adView ) {
		Log.d(AdsMogoUtil.ADMOGO,"Millennial Ad Request Is Caching");
	}

	@Override
	public void MMAdReturned ( MMAdView adView ) {
		Log.d(AdsMogoUtil.ADMOGO,"Millennial success");
		// Both views are detached so no later callback repeats the report.
		if (adView != null) {
			adView.setListener(null);
		}
		if (interAdView != null) {
			interAdView.setListener(null);
		}
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		if (adsMogoLayout == null) {
			return;
		}
		activity = adsMogoLayout.activityReference.get();
		if (activity == null) {
			return;
		}

		if (!activity.isFinishing()) {
			// A banner success hands over the view to be shown, while a full-screen success
			// reports with no view. Other ad types report nothing.
			if(adsMogoLayout.configCenter.getAdType() == 2){
				sendResult(true,adView);
			}else if(adsMogoLayout.configCenter.getAdType() == 128){
				Log.d(AdsMogoUtil.ADMOGO,"Full Screen Count Imp.");
				sendResult(true, null);
			}
		}
	}
}
