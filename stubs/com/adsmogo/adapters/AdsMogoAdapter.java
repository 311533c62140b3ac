package com.adsmogo.adapters;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoCoreListener;
import com.adsmogo.model.obj.Ration;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the AdsMogo SDK: the base of an ad network adapter. The layout it serves is also
 * its core listener.
 */
public abstract class AdsMogoAdapter {

	protected WeakReference<AdsMogoLayout> adMogoLayoutReference;
	protected AdsMogoCoreListener adsMogoCoreListener;
	private Ration ration;

	public AdsMogoAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		this.adMogoLayoutReference = new WeakReference<AdsMogoLayout>(adMogoLayout);
		this.adsMogoCoreListener = adMogoLayout;
		this.ration = ration;
	}

	public Ration getRation() {
		return ration;
	}

	public abstract void handle();

	public abstract void finish();

	public abstract Ration click();
}
