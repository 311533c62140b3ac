package com.smaato.soma.internal.statemachine;

/**
 * Stand-in for the Smaato SDK: told when a banner page has finished loading; nothing waits on it.
 */
public class LoadingState {

	public void transitionFinishLoading() {
	}
}
