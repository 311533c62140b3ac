package com.google.ads;

/**
 * Stand-in for the Google AdMob Ads SDK: banner sizes: 320x50, 468x60 and 728x90 dp.
 */
public enum AdSize {
	BANNER, IAB_BANNER, IAB_LEADERBOARD
}
