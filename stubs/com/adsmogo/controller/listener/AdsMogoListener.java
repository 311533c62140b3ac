package com.adsmogo.controller.listener;

import android.view.ViewGroup;

/**
 * Stand-in for the AdsMogo SDK: what a layout tells the app.
 */
public interface AdsMogoListener {

	void onRequestAd(String adName);

	void onReceiveAd(ViewGroup adView, String adName);

	void onFailedReceiveAd();

	void onClickAd(String adName);

	void onRealClickAd();

	void onCloseAd();

	void onCloseMogoDialog();
}
