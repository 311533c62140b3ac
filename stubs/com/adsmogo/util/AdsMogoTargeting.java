package com.adsmogo.util;

import java.util.Calendar;
import java.util.Set;

/**
 * Stand-in for the AdsMogo SDK: the user targeting that adapters pass to their networks. Nothing
 * is known until it is set.
 */
public class AdsMogoTargeting {

	public enum Gender {
		UNKNOWN, MALE, FEMALE
	}

	private static Gender gender = Gender.UNKNOWN;
	private static int age = -1;
	private static Calendar birthDate;
	private static String postalCode;
	private static String keywords;
	private static Set<String> keywordSet;

	public static Gender getGender() {
		return gender;
	}

	public static void setGender(Gender gender) {
		AdsMogoTargeting.gender = gender;
	}

	public static int getAge() {
		return age;
	}

	public static void setAge(int age) {
		AdsMogoTargeting.age = age;
	}

	public static Calendar getBirthDate() {
		return birthDate;
	}

	public static void setBirthDate(Calendar birthDate) {
		AdsMogoTargeting.birthDate = birthDate;
	}

	public static String getPostalCode() {
		return postalCode;
	}

	public static String getKeywords() {
		return keywords;
	}

	public static Set<String> getKeywordSet() {
		return keywordSet;
	}

	public static void setKeywordSet(Set<String> keywordSet) {
		AdsMogoTargeting.keywordSet = keywordSet;
	}
}
