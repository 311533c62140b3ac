package com.adfonic.android.api;

/**
 * Stand-in for the Adfonic SDK: the slot and targeting of one request.
 */
public class Request {

	private String slotId;
	private boolean test;
	private boolean allowLocation;
	private int age;
	private boolean male;
	private boolean hasGender;
	private String dateOfBirth;
	private int adWidth;
	private int adHeight;

	public void setSlotId(String slotId) {
		this.slotId = slotId;
	}

	public void setTest(boolean test) {
		this.test = test;
	}

	public void setAllowLocation(boolean allowLocation) {
		this.allowLocation = allowLocation;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setMale(boolean male) {
		this.male = male;
	}

	public void setHasGender(boolean hasGender) {
		this.hasGender = hasGender;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public void setAdWidth(int adWidth) {
		this.adWidth = adWidth;
	}

	public void setAdHeight(int adHeight) {
		this.adHeight = adHeight;
	}

	public boolean isMale() {
		return male;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public int getAdWidth() {
		return adWidth;
	}

	public int getAdHeight() {
		return adHeight;
	}
}
