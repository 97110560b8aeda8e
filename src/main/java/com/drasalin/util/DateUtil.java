/*
 * Converts between date text and epoch millis with the default locale and time zone. A new
 * SimpleDateFormat is made per call, so no instance is shared between threads.
 */
package com.drasalin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与毫秒数互转
 */
public class DateUtil {

	/** 默认格式，聊天时间用 */
	private static final String DEFAULT_FMT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The epoch millis of text read with fmt; 0 when text is null or does not match fmt.
	 */
	public static long convertToLong(String text, String fmt) {
		if (text == null) {
			return 0;
		}
		try {
			// parse reads from the start of the text and ignores anything after the match. A
			// result of 0 also stands for the epoch itself.
			return new SimpleDateFormat(fmt, Locale.getDefault()).parse(text).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String convertToStr(long millis, String fmt) {
		return new SimpleDateFormat(fmt, Locale.getDefault()).format(new Date(millis));
	}

	public static String convertToStr(long millis) {
		return convertToStr(millis, DEFAULT_FMT);
	}
}
