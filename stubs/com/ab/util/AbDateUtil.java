/*
 * Stand-in for AndBase's com.ab.util.AbDateUtil (outside code that no registry serves).
 */
package com.ab.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AbDateUtil {

	/**
	 * The current time in the given SimpleDateFormat pattern, e.g. "HH:mm".
	 */
	public static String getCurrentDate(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}
}
