/*
 * Requests one MdotM banner for the ration key and reports the outcome to the mediation core.
 * handle builds an MdotMAdRequest with caching on, test mode "0" and a banner size from the scaled
 * screen width, creates the view, starts loadAd with this adapter as listener and adds the view
 * centered to the layout. Success and failure callbacks go through sendResult, which drops the
 * report once the layout, a live activity or the core listener is gone.
 */
package com.adsmogo.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoUtil;
import com.mdotm.android.listener.MdotMAdEventListener;
import com.mdotm.android.model.MdotMAdRequest;
import com.mdotm.android.utils.MdotMAdSize;
import com.mdotm.android.view.MdotMAdView;

public class MdotMAdapter extends AdsMogoAdapter implements MdotMAdEventListener {

	public MdotMAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);
	}


	private Activity activity;

	@Override
	public void handle() {
		try {
			AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
			// The request is built before the layout check, so it is simply discarded when the
			// layout is gone.
			MdotMAdRequest adRequest=new MdotMAdRequest();
			if (adMogoLayout != null) {
				this.activity = adMogoLayout.activityReference.get();
				if (activity == null) {
					return;
				}
				try {
					String ration_key = getRation().key;
					adRequest.setAppKey(ration_key);
					adRequest.setEnableCaching(true);
					adRequest.setTestMode("0");
					// Scaled width: 1440 px at 3.5 gives 411 after truncation, selecting 320x50;
					// 320 stays if the lookup throws.
					int deviceWidth = 320;
					try {
						Display display = activity.getWindowManager().getDefaultDisplay();
						deviceWidth = (int) (display.getWidth() / activity.getApplicationContext(). getResources().getDisplayMetrics().scaledDensity);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (deviceWidth >= 728) {
						adRequest.setAdSize(MdotMAdSize.BANNER_728_90);
					} else if (deviceWidth >= 468) {
						adRequest.setAdSize(MdotMAdSize.BANNER_468_60);
					} else {
						adRequest.setAdSize(MdotMAdSize.BANNER_320_50);
					}
				} catch (IllegalArgumentException e) {
					// A rejected argument while building the request reports failure with no view.
					sendResult(false, null);
					return;
				}
				// Create a new ad
				final MdotMAdView mdotm=new MdotMAdView(activity);
				// Initiate an ad request.
				try {
					// The listener is passed with the request itself; the view is added to the
					// layout right after, before any result is known. If loadAd throws, the view
					// is never added and nothing is reported.
					mdotm.loadAd(this, adRequest);
					RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					adViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					adMogoLayout.addView(mdotm, adViewLayoutParams);
					mdotm.setBackgroundColor(Color.BLACK);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reports success with the view the SDK hands back; like every callback here it needs handle
	 * to have stored the activity.
	 */
	public void adRequestCompletedSuccessfully(MdotMAdView adView) {
		Log.d(AdsMogoUtil.ADMOGO, "MdotM success");
		if (!this.activity.isFinishing()) {
			sendResult(true, adView);
		}
	}
	/**
	 * Failure reports no view; onFailedToReceiveAd does the same.
	 */
	public void adRequestFailed(MdotMAdView adView) {
		Log.d(AdsMogoUtil.ADMOGO, "MdotM failure");
		if (!this.activity.isFinishing()) {
			sendResult(false, null);
		}
		
	}
	@Override
	public void finish() {
		// With the listener cleared, sendResult ignores later callbacks.
		adsMogoCoreListener = null;
		Log.d(AdsMogoUtil.ADMOGO, "MdotM Finished");
	}
	@Override
	public Ration click() {
		return getRation();
	}
	/**
	 * Forwards only while the layout, a non-finishing activity and the core listener all exist.
	 */
	private void sendResult(boolean isSucceed, ViewGroup mdotm) {
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();

		if (adsMogoLayout == null) {
			return;
		}

		Activity ctx = adsMogoLayout.activityReference.get();
		if ((ctx == null) || ctx.isFinishing()) {
			return;
		}

		if (adsMogoCoreListener == null) {
			return;
		}

		if (!isSucceed) {
			adsMogoCoreListener.requestAdFail(mdotm);
		} else {
			adsMogoCoreListener.requestAdSuccess(mdotm,
					12, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}


	@Override
	public void onAdClick() {
		
	}


	@Override
	public void onDismissScreen() {
		
	}


	@Override
	public void onFailedToReceiveAd() {
		Log.d(AdsMogoUtil.ADMOGO, "MdotM failure");
		if (!this.activity.isFinishing()) {
			sendResult(false, null);
		}
		
	}

	@Override
	public void onLeaveApplication() {
		
	}


	@Override
	public void onPresentScreen() {
		
	}


	/**
	 * Left empty, so success is reported only through adRequestCompletedSuccessfully.
	 */
	@Override
	public void onReceiveAd() {
		
	}


	@Override
	public void onReceiveInterstitialAd() {
		
	}

}
