package com.smaato.soma.internal;

import com.smaato.soma.ReceivedBannerInterface;

/**
 * Stand-in for the Smaato SDK: told when a banner has been downloaded.
 */
public interface ConnectionListenerInterface {

	void bannerDownloadComplete(ReceivedBannerInterface banner);
}
