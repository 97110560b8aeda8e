/*
 * Formats timestamps for display, as relative ages for items or as a short or full clock time for
 * news.
 */
package com.torretro.boss.utils;

import android.content.Context;

import com.torretro.boss.R;

public class DateTimeUtil {

	
	public static String getHS(String date){
		// Applies only to strings longer than 17 characters; for yyyy-MM-dd HH:mm:ss text,
		// characters 11 to 15 give HH:mm.
		return  date!=null&&date.length()>17?date.substring(11, 16) :null;
	}
	public static String getDateTimeString(long pushTime, Context context) {
		StringBuffer sb = new StringBuffer();
		long time = System.currentTimeMillis() - pushTime;
		// Elapsed time is floored, so 90 minutes ago gives hour 1 and shows the one-hour label
		// plus ago. 24 hours or more switches to the full date.
		int minute = (int) Math.floor(time / 60 / 1000.0F);
		int hour = (int) Math.floor(time / 60 / 60 / 1000.0F);
		if (hour >= 24) {
			sb.append(com.drasalin.util.DateUtil.convertToStr(pushTime, "yyyy-MM-dd HH:mm"));
			return sb.toString();
		} else if (hour > 0) {
			sb.append(hour + context.getString(R.string.hours));
		} else if (minute > 0) {
			sb.append(minute + context.getString(R.string.minutes));
		} else {
			// Under one minute, or a future pushTime with negative elapsed time, shows just with
			// no ago suffix.
			sb.append(context.getString(R.string.just));

			return sb.toString();
		}
		sb.append(context.getString(R.string.ago));
		return sb.toString();
	}

	public static String getNewsDateTimeString(long pushTime, Context context) {
		long time = System.currentTimeMillis() - pushTime;
		long hour = (long) Math.floor(time / 60 / 60 / 1000.0F);
		// Only strictly over 24 hours shows the full date; exactly 24 still shows HH:mm.
		if (hour > 24) {
			return com.drasalin.util.DateUtil.convertToStr(pushTime, "yyyy-MM-dd HH:mm");
		} else {
			return com.drasalin.util.DateUtil.convertToStr(pushTime, "HH:mm");
		}

	}
}
