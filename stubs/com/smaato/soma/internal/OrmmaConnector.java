package com.smaato.soma.internal;

import android.content.Context;
import android.webkit.WebView;

import com.smaato.soma.BannerView;

/**
 * Stand-in for the Smaato SDK: joins a rich media page to its banner view. Rich media is not
 * rebuilt.
 */
public class OrmmaConnector {

	public OrmmaConnector(Context context) {
	}

	public void setBannerView(BannerView bannerView) {
	}

	public void setWebView(WebView webView) {
	}
}
