package com.pelrovan.app.ini;

/**
 * Keys of the app. Like the other keys in the code they are placeholders, to be replaced by the
 * publisher's own.
 */
public class NumberValue {

	/**
	 * AdsMogo app ids; each banner slot picks one at random.
	 */
	public String[] ids = { "YOUR_ADSMOGO_APP_ID_1", "YOUR_ADSMOGO_APP_ID_2" };

	/**
	 * Key of the index lines whose option holds "U".
	 */
	public String U = "YOUR_URL_KEY";
}
