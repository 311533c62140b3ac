/*
 * Checks BufferedRandomAccessFile against a plain byte array kept as the expected copy. Writes,
 * overwrites, seeks, reads and the length must agree while the file is open. After close the file
 * on disk must equal the array, and a read-only reopen must see the same length and bytes.
 */
package com.galdetec.download.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class BufferedRandomAccessFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesSeeksAndReadsBackAcrossTheBuffer() throws Exception {
		File file = tmp.newFile();
		byte[] data = new byte[150000];
		for (int i = 0; i < data.length; i++) {
			// The values cycle through all byte values, so a misplaced offset shows up as wrong
			// bytes.
			data[i] = (byte) (i * 7);
		}
		BufferedRandomAccessFile f = new BufferedRandomAccessFile(file, "rw");
		f.write(data);
		// Overwrites across the end of the first 64K buffer, then reads both sides back.
		byte[] patch = new byte[100];
		Arrays.fill(patch, (byte) -1);
		// Bytes 65500 to 65599 straddle offset 65536.
		f.seek(65500);
		assertEquals(data.length, f.length());
		f.write(patch);
		System.arraycopy(patch, 0, data, 65500, patch.length);
		f.seek(10);
		// read() returns 0 to 255, so the expected byte is masked.
		assertEquals(data[10] & 0xFF, f.read());
		byte[] back = new byte[200];
		f.seek(65450);
		int n = 0;
		// read may return fewer bytes than asked, so it loops until all 200 are in.
		while (n < back.length) {
			n += f.read(back, n, back.length - n);
		}
		// The range holds 50 original bytes, the 100 patched ones, then 50 original bytes.
		assertArrayEquals(Arrays.copyOfRange(data, 65450, 65650), back);
		f.seek(data.length);
		// At the end of the file read() gives -1.
		assertEquals(-1, f.read());
		f.close();
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
		BufferedRandomAccessFile r = new BufferedRandomAccessFile(file, "r");
		assertEquals(data.length, r.length());
		r.seek(149999);
		assertEquals(data[149999] & 0xFF, r.read());
		r.close();
	}
}
