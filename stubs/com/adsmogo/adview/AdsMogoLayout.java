package com.adsmogo.adview;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.controller.AdsMogoConfigCenter;
import com.adsmogo.controller.listener.AdsMogoCoreListener;
import com.adsmogo.controller.listener.AdsMogoListener;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the AdsMogo SDK: the banner layout and the adapters' core listener. A received ad
 * view is added to it and reported to its AdsMogoListener. The mediation that picks an adapter
 * from the AdsMogo server is not rebuilt, so no adapter starts by itself.
 */
public class AdsMogoLayout extends RelativeLayout implements AdsMogoCoreListener {

	public final WeakReference<Activity> activityReference;
	public final AdsMogoConfigCenter configCenter = new AdsMogoConfigCenter();
	private AdsMogoListener listener;

	public AdsMogoLayout(Activity activity, String appId, boolean manualRefresh) {
		super(activity);
		activityReference = new WeakReference<Activity>(activity);
	}

	public void setAdsMogoListener(AdsMogoListener listener) {
		this.listener = listener;
	}

	/**
	 * The SDK's refresh thread is not rebuilt, so there is nothing to stop.
	 */
	public void clearThread() {
	}

	public void requestAdSuccess(ViewGroup adView, int adType) {
		requestAdSuccess(adView, adType, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Adds the ad view unless its adapter already did, then reports the ad with its network type.
	 */
	public void requestAdSuccess(ViewGroup adView, int adType, int width, int height) {
		if (adView != null && adView.getParent() == null) {
			addView(adView, new LayoutParams(width, height));
		}
		if (listener != null) {
			listener.onReceiveAd(adView, String.valueOf(adType));
		}
	}

	public void requestAdFail(ViewGroup adView) {
		if (listener != null) {
			listener.onFailedReceiveAd();
		}
	}
}
