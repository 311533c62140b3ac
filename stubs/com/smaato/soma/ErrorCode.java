package com.smaato.soma;

/**
 * Stand-in for the Smaato SDK: why no ad came.
 */
public enum ErrorCode {
	NO_AD_AVAILABLE, NETWORK_ERROR
}
