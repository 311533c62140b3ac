package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.smaato.soma.internal.BannerPackage;
import com.smaato.soma.internal.statemachine.LoadingState;

/**
 * Stand-in for the Smaato SDK: a banner view. Settings, listeners and loading go to the
 * project's AdDownloader; each banner received is shown through the project's BannerPackage.
 */
public class BannerView extends RelativeLayout implements AdListenerInterface {

	private final AdDownloader downloader;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BannerPackage shown;

	public BannerView(Context context) {
		super(context);
		downloader = new AdDownloader(context);
		downloader.addAdListener(this);
	}

	public AdSettings getAdSettings() {
		return downloader.getAdSettings();
	}

	public UserSettings getUserSettings() {
		return downloader.getUserSettings();
	}

	public void addAdListener(AdListenerInterface adListener) {
		downloader.addAdListener(adListener);
	}

	public void removeAdListener(AdListenerInterface adListener) {
		downloader.removeAdListener(adListener);
	}

	public void asyncLoadNewBanner() {
		downloader.asyncLoadNewBanner();
	}

	public BannerPackage getShownBanner() {
		return shown;
	}

	public void onReceiveAd(AdDownloaderInterface adDownloader, ReceivedBannerInterface receivedBanner) {
		if (shown != null) {
			removeView(shown.view);
			shown.clear();
		}
		shown = new BannerPackage();
		shown.banner = receivedBanner;
		shown.createBannerPage(getContext(), this, new LoadingState(), handler);
		if (shown.view != null) {
			addView(shown.view);
		}
	}
}
