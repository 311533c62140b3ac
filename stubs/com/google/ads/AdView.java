package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

/**
 * Stand-in for the Google AdMob Ads SDK: a banner view that, asked to load, reports a blank ad
 * received to its listener on the main looper. No network.
 */
public class AdView extends RelativeLayout implements Ad {

	private final AdSize adSize;
	private AdListener listener;

	/**
	 * adUnitId is ignored here; AdMob requests ads for that unit.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onReceiveAd(AdView.this);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
