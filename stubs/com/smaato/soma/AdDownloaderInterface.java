package com.smaato.soma;

/**
 * Stand-in for the Smaato SDK: what loads banners, implemented by the project's AdDownloader.
 */
public interface AdDownloaderInterface {

	void asyncLoadNewBanner();

	void addAdListener(AdListenerInterface adListener);

	void removeAdListener(AdListenerInterface adListener);

	boolean getAutoReloadEnabled();

	void setAutoReloadEnabled(boolean autoReloadEnabled);

	int getAutoReloadFrequency();

	void setAutoReloadFrequency(int autoReloadFrequency);
}
