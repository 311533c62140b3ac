package com.inmobi.androidsdk;

/**
 * Stand-in for the InMobi SDK: what an ad view reports.
 */
public interface IMAdListener {

	void onAdRequestCompleted(IMAdView adView);

	void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode);

	void onShowAdScreen(IMAdView adView);

	void onDismissAdScreen(IMAdView adView);

	void onLeaveApplication(IMAdView adView);
}
