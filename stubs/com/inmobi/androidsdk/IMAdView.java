package com.inmobi.androidsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

/**
 * Stand-in for the InMobi SDK: a banner view that, asked to load, reports a blank ad received to
 * its listener on the main looper. No network.
 */
public class IMAdView extends RelativeLayout {

	private final int adUnit;
	private IMAdListener listener;
	private IMAdRequest request;

	public IMAdView(Activity activity, int adUnit, String appId) {
		super(activity);
		this.adUnit = adUnit;
	}

	public int getAdUnit() {
		return adUnit;
	}

	public IMAdRequest getIMAdRequest() {
		return request;
	}

	/**
	 * Ignored here; the InMobi SDK reloads the banner this often.
	 */
	public void setRefreshInterval(int seconds) {
	}

	public void setIMAdRequest(IMAdRequest request) {
		this.request = request;
	}

	public void setIMAdListener(IMAdListener listener) {
		this.listener = listener;
	}

	public void loadNewAd(IMAdRequest request) {
		this.request = request;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onAdRequestCompleted(IMAdView.this);
				}
			}
		});
	}
}
