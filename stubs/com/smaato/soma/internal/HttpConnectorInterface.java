package com.smaato.soma.internal;

import android.content.Context;

/**
 * Stand-in for the Smaato SDK: the connection to the ad server.
 */
public interface HttpConnectorInterface {

	void setConnectionListener(ConnectionListenerInterface listener);

	void asyncLoadNewBanner(String url);

	void sendSomaTrackingPing(Context context);
}
