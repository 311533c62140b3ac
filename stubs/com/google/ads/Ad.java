package com.google.ads;

/**
 * Stand-in for the Google AdMob Ads SDK (no network): an ad.
 */
public interface Ad {
}
