package com.pelrovan.app.CFCF;

import android.app.IWallpaperManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's wallpaper: Robolectric 4.18.1's own WallpaperManager shadow needs an SDK 36 class and
 * cannot load on SDK 35, so every run, the start included, keeps the wallpaper set here
 * (robolectric.properties registers it).
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {

	/**
	 * Static, so the bitmap outlives the test that set it.
	 */
	static Bitmap wallpaper;

	@Implementation
	protected void __constructor__(IWallpaperManager service, Context context, Handler handler) {
	}

	@Implementation
	protected void setBitmap(Bitmap bitmap) {
		wallpaper = bitmap;
	}
}
