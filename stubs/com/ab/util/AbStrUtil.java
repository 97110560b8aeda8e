/*
 * Stand-in for AndBase's com.ab.util.AbStrUtil (outside code that no registry serves).
 */
package com.ab.util;

import java.util.regex.Pattern;

public class AbStrUtil {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str.trim()).matches();
	}
}
