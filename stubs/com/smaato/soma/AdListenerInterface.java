package com.smaato.soma;

/**
 * Stand-in for the Smaato SDK: told of each banner that arrives.
 */
public interface AdListenerInterface {

	void onReceiveAd(AdDownloaderInterface adDownloader, ReceivedBannerInterface receivedBanner);
}
