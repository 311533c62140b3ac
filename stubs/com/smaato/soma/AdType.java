package com.smaato.soma;

/**
 * Stand-in for the Smaato SDK: ad formats.
 */
public enum AdType {
	ALL, TEXT, IMAGE, RICHMEDIA, VIDEO
}
