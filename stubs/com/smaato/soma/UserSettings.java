package com.smaato.soma;

/**
 * Stand-in for the Smaato SDK: what is known of the user, sent with each request.
 */
public class UserSettings {

	public enum Gender {
		MALE, FEMALE
	}

	private Gender userGender;
	private int age;
	private double latitude;
	private double longitude;

	public void setUserGender(Gender userGender) {
		this.userGender = userGender;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * "&"-led parameters of what is set: gender as "m" or "f", age, and the location.
	 */
	public String getRequestString() {
		StringBuilder s = new StringBuilder();
		if (userGender != null) {
			s.append("&gender=").append(userGender == Gender.MALE ? "m" : "f");
		}
		if (age > 0) {
			s.append("&age=").append(age);
		}
		if (latitude != 0 || longitude != 0) {
			s.append("&gps=").append(latitude).append(',').append(longitude);
		}
		return s.toString();
	}
}
