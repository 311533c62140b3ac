package com.adsmogo.model.obj;

/**
 * Stand-in for the AdsMogo SDK: one ad network's entry of the mediation, with its key there.
 */
public class Ration {

	public String key;
}
