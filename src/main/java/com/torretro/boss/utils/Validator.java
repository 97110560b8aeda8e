/*
 * Treats null and blank strings as empty.
 */
package com.torretro.boss.utils;

/**
 * 校验工具
 */
public class Validator {

	/**
	 * null或空白串
	 */
	public static boolean isNull(String str) {
		// A string of only spaces or tabs counts as null.
		return str == null || str.trim().length() == 0;
	}
}
