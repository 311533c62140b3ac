package com.inmobi.androidsdk;

/**
 * Stand-in for the InMobi SDK: the targeting of one request.
 */
public class IMAdRequest {

	public enum GenderType {
		NONE, MALE, FEMALE
	}

	public enum ErrorCode {
		NO_FILL, NETWORK_ERROR, INVALID_REQUEST, INTERNAL_ERROR
	}

	private int age;
	private GenderType gender = GenderType.NONE;
	private String keywords;
	private String postalCode;
	private boolean locationInquiryAllowed;

	public void setAge(int age) {
		this.age = age;
	}

	public void setGender(GenderType gender) {
		this.gender = gender;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setLocationInquiryAllowed(boolean locationInquiryAllowed) {
		this.locationInquiryAllowed = locationInquiryAllowed;
	}

	public GenderType getGender() {
		return gender;
	}
}
