package com.smaato.soma;

/**
 * Stand-in for the Smaato SDK: banner dimensions.
 */
public enum AdDimension {
	DEFAULT, LEADERBOARD
}
