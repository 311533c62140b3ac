package com.mdotm.android.utils;

/**
 * Stand-in for the MdotM SDK: banner sizes.
 */
public enum MdotMAdSize {
	BANNER_320_50, BANNER_468_60, BANNER_728_90
}
