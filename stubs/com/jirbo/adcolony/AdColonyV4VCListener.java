package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony SDK: told of the reward of each video watched.
 */
public interface AdColonyV4VCListener {

	void onV4VCResult(boolean success, String name, int amount);
}
