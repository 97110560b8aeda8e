/*
 * Stand-in for AndBase's com.ab.util.AbToastUtil (outside code that no registry serves).
 * Toasts are shown on the main thread, whichever thread asks.
 */
package com.ab.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class AbToastUtil {

	private static Handler mHandler = new Handler(Looper.getMainLooper());

	public static void showToast(Context context, int resId) {
		toast(context, resId, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String text) {
		toast(context, text, Toast.LENGTH_SHORT);
	}

	public static void toast(Context context, int resId, int duration) {
		toast(context, context.getString(resId), duration);
	}

	public static void toast(final Context context, final String text, final int duration) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			mHandler.post(show);
		}
	}
}
