/*
 * Takes the file name from a path string.
 */
package com.drasalin.util;

/**
 * 文件路径工具
 */
public class FileUtils {

	/**
	 * The part after the last '/' (or '\'), so a server path or a local path gives its file name.
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		// Example: "a/b.jpg" gives i = 1 and "b.jpg". With no separator, i = -1 and the whole path
		// is returned.
		int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(i + 1);
	}
}
