package com.galdetec.download.utils;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in. The app hides its bundled pictures and some index URLs from readers; by the owner's
 * rule no decoder is written. Both methods throw, so each caller takes the fallback it already
 * has: file0, the URL as listed, or "".
 */
public class FileDecryptor {

	public static void main(InputStream in, OutputStream out, String key, boolean flush) throws Exception {
		throw new UnsupportedOperationException("FileDecryptor is a stand-in that decodes nothing");
	}

	public static String getString(String text, String key) throws Exception {
		throw new UnsupportedOperationException("FileDecryptor is a stand-in that decodes nothing");
	}
}
