/*
 * Case-insensitive substring matching for filtering lists locally.
 */
package com.torretro.boss.utils;

import java.util.Locale;

/**
 * 本地搜索
 */
public class SearchUtil {

	/**
	 * 关键字为空时全部匹配，否则名称包含关键字(不分大小写)。
	 */
	public static boolean match(String keyword, String name) {
		if (keyword == null || keyword.trim().length() == 0) {
			return true;
		}
		if (name == null) {
			return false;
		}
		// The keyword is trimmed but the name is not, so " Ab " matches "xaby".
		return name.toLowerCase(Locale.getDefault()).contains(keyword.trim().toLowerCase(Locale.getDefault()));
	}
}
