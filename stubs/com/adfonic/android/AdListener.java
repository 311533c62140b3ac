package com.adfonic.android;

/**
 * Stand-in for the Adfonic SDK: what an ad view reports.
 */
public interface AdListener {

	void onReceivedAd();

	void onNoFill();

	void onNetworkError();

	void onInvalidRequest();

	void onInternalError();

	void onClick();

	void onPresentScreen();

	void onDismissScreen();

	void onLeaveApplication();
}
