package com.mdotm.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.mdotm.android.listener.MdotMAdEventListener;
import com.mdotm.android.model.MdotMAdRequest;

/**
 * Stand-in for the MdotM SDK: a banner view that, asked to load, reports a blank ad received to
 * its listener on the main looper. No network.
 */
public class MdotMAdView extends RelativeLayout {

	private MdotMAdRequest request;

	public MdotMAdView(Context context) {
		super(context);
	}

	public MdotMAdRequest getRequest() {
		return request;
	}

	public void loadAd(final MdotMAdEventListener listener, MdotMAdRequest request) {
		this.request = request;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.adRequestCompletedSuccessfully(MdotMAdView.this);
			}
		});
	}
}
