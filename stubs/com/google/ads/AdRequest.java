package com.google.ads;

import java.util.Set;

/**
 * Stand-in for the Google AdMob Ads SDK: the targeting of one request.
 */
public class AdRequest {

	public enum Gender {
		MALE, FEMALE
	}

	public enum ErrorCode {
		NO_FILL, NETWORK_ERROR, INVALID_REQUEST, INTERNAL_ERROR
	}

	private Gender gender;
	private Set<String> keywords;

	public AdRequest setGender(Gender gender) {
		this.gender = gender;
		return this;
	}

	public AdRequest setKeywords(Set<String> keywords) {
		this.keywords = keywords;
		return this;
	}

	public Gender getGender() {
		return gender;
	}

	public Set<String> getKeywords() {
		return keywords;
	}
}
