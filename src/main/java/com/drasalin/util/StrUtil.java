/*
 * Text checks for forms and JSON: null-safe emptiness tests, error marking of empty fields, and
 * pattern checks for mobile numbers and passwords.
 */
package com.drasalin.util;

import android.widget.TextView;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 字符串工具
 */
public class StrUtil {

	/** 11位数字，1开头 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	/** 密码规则：6到16位，只能是字母和数字 */
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

	/**
	 * The value of key as text, or "" when the key is missing or null.
	 */
	public static String getNotNullStr(JSONObject json, String key) {
		if (json == null || key == null || json.isNull(key)) {
			return "";
		}
		// optString turns a number or boolean into its text, e.g. 12 into "12".
		return json.optString(key, "");
	}

	/**
	 * True when str has something other than blanks.
	 */
	public static boolean notNull(String str) {
		// trim removes every char up to and including the space, so tabs and newlines also count
		// as blank.
		return str != null && str.trim().length() > 0;
	}

	public static boolean notNull(TextView tv) {
		return tv != null && notNull(tv.getText().toString());
	}

	public static boolean isNull(String str) {
		return !notNull(str);
	}

	/**
	 * True when every view has text. Otherwise each empty one shows msg as its error, the first of
	 * them takes the focus, and false is returned.
	 */
	public static boolean canNotBeEmpty(String msg, TextView... views) {
		boolean ok = true;
		for (TextView tv : views) {
			if (!notNull(tv)) {
				tv.setError(msg);
				if (ok) {
					// ok is still true only for the first empty view.
					tv.requestFocus();
				}
				ok = false;
			}
		}
		return ok;
	}

	public static boolean isMobile(String str) {
		// Surrounding blanks are trimmed before matching.
		return str != null && MOBILE.matcher(str.trim()).matches();
	}

	public static boolean verifyPassWord(String str) {
		// Not trimmed, so a space fails, as do 5 or 17 characters.
		return str != null && PASSWORD.matcher(str).matches();
	}
}
