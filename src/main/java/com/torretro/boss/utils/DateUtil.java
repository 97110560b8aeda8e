/*
 * Two small date helpers: one compares two dates, the other builds a date format with the Chinese
 * locale.
 */
package com.torretro.boss.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * @return 小于0: d1早于d2; 0: 相同; 大于0: d1晚于d2
	 */
	public static int compareDate(Date d1, Date d2) {
		// Throws NullPointerException if either date is null.
		return d1.compareTo(d2);
	}

	/**
	 * 中文环境的日期格式
	 */
	public static DateFormat getCnDateFormat(String pattern) {
		// Each call returns a new instance, so callers never share one formatter's state.
		return new SimpleDateFormat(pattern, Locale.CHINA);
	}
}
