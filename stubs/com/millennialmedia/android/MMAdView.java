package com.millennialmedia.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RelativeLayout;

import java.util.Hashtable;

/**
 * Stand-in for the Millennial Media SDK: an ad view that, asked for an ad, reports a blank ad
 * returned to its listener on the main looper. No network.
 */
public class MMAdView extends RelativeLayout {

	public interface MMAdListener {

		void MMAdReturned(MMAdView adView);

		void MMAdFailed(MMAdView adView);

		void MMAdClickedToNewBrowser(MMAdView adView);

		void MMAdClickedToOverlay(MMAdView adView);

		void MMAdOverlayLaunched(MMAdView adView);

		void MMAdRequestIsCaching(MMAdView adView);

		void MMAdCachingCompleted(MMAdView adView, boolean success);
	}

	private MMAdListener listener;
	private Hashtable<String, String> metaValues;

	/**
	 * Ignores apid, adType and refreshInterval, so no timed reload happens, unlike the real view.
	 */
	public MMAdView(Activity activity, String apid, String adType, int refreshInterval) {
		super(activity);
	}

	public MMAdView(Activity activity, String apid, String adType, boolean testMode,
			Hashtable<String, String> metaValues) {
		super(activity);
		this.metaValues = metaValues;
	}

	/**
	 * Only logs; the real call reports the conversion to the ad server.
	 */
	public static void startConversionTrackerWithGoalId(Context context, String goalId) {
		Log.d("MMAdView", "conversion goal " + goalId);
	}

	public Hashtable<String, String> getMetaValues() {
		return metaValues;
	}

	public void setMetaValues(Hashtable<String, String> metaValues) {
		this.metaValues = metaValues;
	}

	public void setListener(MMAdListener listener) {
		this.listener = listener;
	}

	public void callForAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.MMAdReturned(MMAdView.this);
				}
			}
		});
	}
}
