package com.adsmogo.util;

/**
 * Stand-in for the AdsMogo SDK: its log tag.
 */
public class AdsMogoUtil {

	public static final String ADMOGO = "AdsMOGO SDK";
}
