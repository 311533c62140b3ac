package com.adfonic.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.adfonic.android.api.Request;

/**
 * Stand-in for the Adfonic SDK: a banner view that, asked to load, reports a blank ad received to
 * its listener on the main looper. No network.
 */
public class AdfonicView extends RelativeLayout {

	private AdListener listener;
	private Request request;

	public AdfonicView(Context context) {
		super(context);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public Request getRequest() {
		return request;
	}

	public void loadAd(Request request) {
		this.request = request;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onReceivedAd();
				}
			}
		});
	}
}
