/*
 * Deletes a single file by path and reports whether one was removed.
 */
package com.talterel.library.music.tools;

import java.io.File;

public class FileUtils {

	/**
	 * Deletes the file at path; false if there was none or it could not be deleted.
	 */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		// isFile is false for a directory, so a directory is never deleted here.
		return file.isFile() && file.delete();
	}
}
