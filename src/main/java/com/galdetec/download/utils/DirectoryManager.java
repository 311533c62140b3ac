package com.galdetec.download.utils;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folders under external storage.
 */
public class DirectoryManager {

	public static void createDirectory(String directory) {
		// mkdirs also makes missing parents. Its false result, meaning the folder exists or cannot
		// be made, is ignored.
		new File(Environment.getExternalStorageDirectory(), directory).mkdirs();
	}

	public static File constructFilePathsEnv(String directory, String fileName) {
		return new File(new File(Environment.getExternalStorageDirectory(), directory), fileName);
	}

	/**
	 * Names of the finished pictures ("<name>.e") in the folder, sorted; partial downloads are
	 * left out.
	 */
	public static List<String> getFiles(String directory) {
		List<String> files = new ArrayList<String>();
		// list() gives null when the folder is missing or unreadable; that counts as no files.
		String[] names = new File(Environment.getExternalStorageDirectory(), directory).list();
		if (names != null) {
			for (String name : names) {
				if (name.endsWith(".e")) {
					files.add(name);
				}
			}
		}
		// The sort compares name strings, so "10.e" comes before "9.e".
		Collections.sort(files);
		return files;
	}
}
