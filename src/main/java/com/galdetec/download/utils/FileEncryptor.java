package com.galdetec.download.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the "<name>.e" file of a finished download. The gallery reads ".e" files straight as
 * pictures and DownloadTask compares their length with the remote size, so the bytes are copied as
 * they came and the password is not applied.
 */
public class FileEncryptor {

	/**
	 * Neither stream is closed; the caller owns both. When flush is false, bytes still buffered in
	 * out are left to the caller.
	 */
	public static void main(InputStream in, OutputStream out, String password, boolean flush) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// Each read fills 0 to n bytes until it returns -1, and only those n bytes are written.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		if (flush) {
			out.flush();
		}
	}
}
