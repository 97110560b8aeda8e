/*
 * Loads the emoji table from assets once into a singleton, filling a name-to-drawable map and an
 * ordered name list. Call getInstace, then getFileText with a context, before reading either
 * collection.
 */
package com.torretro.boss.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 表情表：assets/emoji每行"图片名,[表情名]"，如"e0,[微笑]"。
 * emojiMap由表情名查图片名(drawable)；emojiList按文件顺序保存表情名，表情面板用它分页。
 */
public class FaceConversionUtil {

	private static final String EMOJI_FILE = "emoji";

	private static FaceConversionUtil mFaceConversionUtil;

	/** 表情名 -> drawable名 */
	public final HashMap<String, String> emojiMap = new HashMap<String, String>();

	/** 表情名，按文件顺序 */
	public final List<String> emojiList = new ArrayList<String>();

	private FaceConversionUtil() {
	}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * 读取表情表，只读一次。
	 */
	public synchronized void getFileText(Context context) {
		// A non-empty list means the table is loaded. An empty or unreadable file leaves it empty,
		// so a later call reads the file again.
		if (!emojiList.isEmpty()) {
			return;
		}
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(context.getAssets().open(EMOJI_FILE), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				int i = line.indexOf(',');
				// Lines without a comma, or starting with one, are skipped, so no entry has an
				// empty file name.
				if (i <= 0) {
					continue;
				}
				String fileName = line.substring(0, i).trim();
				// Everything after the first comma is the key, so "a,b,c" maps key "b,c" to file
				// "a".
				String key = line.substring(i + 1).trim();
				// A repeated key overwrites its map entry but is added to the list again.
				emojiMap.put(key, fileName);
				emojiList.add(key);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
