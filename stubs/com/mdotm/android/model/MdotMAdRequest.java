package com.mdotm.android.model;

import com.mdotm.android.utils.MdotMAdSize;

/**
 * Stand-in for the MdotM SDK: the key and size of one request.
 */
public class MdotMAdRequest {

	private String appKey;
	private boolean enableCaching;
	private String testMode;
	private MdotMAdSize adSize;

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setEnableCaching(boolean enableCaching) {
		this.enableCaching = enableCaching;
	}

	public void setTestMode(String testMode) {
		this.testMode = testMode;
	}

	public void setAdSize(MdotMAdSize adSize) {
		this.adSize = adSize;
	}

	public MdotMAdSize getAdSize() {
		return adSize;
	}
}
