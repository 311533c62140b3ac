package com.smaato.soma.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.smaato.soma.AdType;
import com.smaato.soma.ReceivedBannerInterface;

/**
 * Stand-in for the Smaato SDK: makes connectors to the ad server. There is no ad server here, so
 * each banner request is logged and answered, on the main looper, with a blank image banner.
 */
public class DefaultFactory {

	private static final DefaultFactory FACTORY = new DefaultFactory();

	public static DefaultFactory getDefaultFactory() {
		return FACTORY;
	}

	public HttpConnectorInterface createHttpConnector(String userAgent) {
		return new HttpConnectorInterface() {

			private ConnectionListenerInterface listener;

			public void setConnectionListener(ConnectionListenerInterface listener) {
				this.listener = listener;
			}

			public void asyncLoadNewBanner(String url) {
				Log.d("SOMA", "no ad server for " + url);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						listener.bannerDownloadComplete(new BlankBanner());
					}
				});
			}

			public void sendSomaTrackingPing(Context context) {
				Log.d("SOMA", "tracking ping not sent: no ad server");
			}
		};
	}

	private static class BlankBanner implements ReceivedBannerInterface {

		public AdType getAdType() {
			return AdType.IMAGE;
		}

		public String getImageUrl() {
			return "";
		}

		public String getClickUrl() {
			return "";
		}

		public String getAdText() {
			return "";
		}

		public String getMediaFile() {
			return "";
		}

		public String getRichMediaData() {
			return "";
		}
	}
}
