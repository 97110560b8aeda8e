/*
 * Encodes a bitmap fully in memory. JPEG has no alpha channel, so transparency is not kept.
 */
package com.drasalin.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具
 */
public class BitmapUtil {

	/**
	 * The bitmap encoded as JPEG (quality 100), ready to be written to a .jpg file.
	 */
	public static byte[] getBitmapByte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}
}
