package com.mdotm.android.listener;

import com.mdotm.android.view.MdotMAdView;

/**
 * Stand-in for the MdotM SDK: what an ad view reports.
 */
public interface MdotMAdEventListener {

	void adRequestCompletedSuccessfully(MdotMAdView adView);

	void adRequestFailed(MdotMAdView adView);

	void onReceiveAd();

	void onFailedToReceiveAd();

	void onReceiveInterstitialAd();

	void onAdClick();

	void onPresentScreen();

	void onDismissScreen();

	void onLeaveApplication();
}
