package com.google.ads;

/**
 * Stand-in for the Google AdMob Ads SDK: banner sizes in dp.
 */
public enum AdSize {
	BANNER(320, 50), IAB_BANNER(468, 60), IAB_LEADERBOARD(728, 90);

	public final int width;
	public final int height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
