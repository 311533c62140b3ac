package com.jirbo.adcolony;

import java.util.ArrayList;

/**
 * Stand-in for the AdColony SDK: a rewarded video. No video is ever fetched, so none is ready
 * unless a test's own call to makeReady says so; show() then gives that reward to the V4VC
 * listeners.
 */
public class AdColonyVideoAd {

	private static boolean ready;
	private static String rewardName;
	private static int rewardAmount;

	public static void makeReady(String name, int amount) {
		ready = true;
		rewardName = name;
		rewardAmount = amount;
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		if (!ready) {
			return;
		}
		ready = false;
		for (AdColonyV4VCListener listener : new ArrayList<AdColonyV4VCListener>(AdColony.listeners)) {
			listener.onV4VCResult(true, rewardName, rewardAmount);
		}
	}
}
