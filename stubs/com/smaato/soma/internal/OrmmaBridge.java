package com.smaato.soma.internal;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the Smaato SDK: the object a banner page reaches as "smaato_bridge". Its calls are
 * not rebuilt.
 */
public class OrmmaBridge {

	public OrmmaBridge(Handler handler, Context context, BannerPackage bannerPackage) {
	}
}
