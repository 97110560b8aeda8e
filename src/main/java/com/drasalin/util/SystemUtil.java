/*
 * Starts system activities through Intents. Album, camera and crop results come back to the
 * activity's onActivityResult under the given request code. startActivity throws
 * ActivityNotFoundException when no app handles an intent.
 */
package com.drasalin.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 调用系统功能：拨号、地图、相册、相机、裁剪
 */
public class SystemUtil {

	/** 裁剪后返回的图片边长（像素） */
	private static final int CUT_SIZE = 200;

	/** 打开拨号界面，号码已填好 */
	public static void dial(Activity activity, String phone) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim())));
	}

	/** 直接拨打 */
	public static void call(Activity activity, String phone) {
		// ACTION_CALL needs the CALL_PHONE permission; ACTION_DIAL above only opens the dialer.
		activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone.trim())));
	}

	/** 在地图上查找地址 */
	public static void showAddress(Activity activity, String address) {
		// Uri.encode escapes spaces and '&', so the whole address stays in q.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
	}

	/** 从相册选一张图片，结果的getData()是图片的Uri */
	public static void getImageFromAlbum(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/** 拍照，照片写到outPath */
	public static void getImageFromCamera(Activity activity, String outPath, int requestCode) {
		File file = new File(outPath);
		if (file.getParentFile() != null) {
			// Makes any missing parent directories so that the output path can be written.
			file.getParentFile().mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
	}

	/** 系统裁剪，正方形，结果的"data"是裁好的Bitmap */
	public static void cutImage(Activity activity, Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// CUT_SIZE by CUT_SIZE gives 200 × 200 pixels, and the 1:1 aspect keeps the crop box
		// square.
		intent.putExtra("outputX", CUT_SIZE);
		intent.putExtra("outputY", CUT_SIZE);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}
}
