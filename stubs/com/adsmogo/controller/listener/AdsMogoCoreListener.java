package com.adsmogo.controller.listener;

import android.view.ViewGroup;

/**
 * Stand-in for the AdsMogo SDK: where adapters report their result.
 */
public interface AdsMogoCoreListener {

	void requestAdSuccess(ViewGroup adView, int adType);

	void requestAdSuccess(ViewGroup adView, int adType, int width, int height);

	void requestAdFail(ViewGroup adView);
}
