package com.smaato.soma.internal.statemachine;

/**
 * Stand-in for the Smaato SDK: whether a banner page has finished loading.
 */
public class LoadingState {

	private boolean finished;

	public void transitionFinishLoading() {
		finished = true;
	}

	public boolean isFinished() {
		return finished;
	}
}
