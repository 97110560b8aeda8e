/*
 * Holds an id, a name and a Context in private fields, and declares no methods.
 */
package com.torretro.boss.utils;

import android.content.Context;

public class CommentUtil {
	private long mid;
	private String mName;
	private Context context;

}
