package com.smaato.soma;

/**
 * Stand-in for the Smaato SDK: a banner as the ad server sent it.
 */
public interface ReceivedBannerInterface {

	AdType getAdType();

	String getImageUrl();

	String getClickUrl();

	String getAdText();

	String getMediaFile();

	String getRichMediaData();
}
