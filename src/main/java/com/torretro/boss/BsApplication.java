/*
 * Application subclass that prepares shared services at startup. It installs the crash handler,
 * keeps the application context in a static field for other classes, and configures image loading,
 * logging and push from the DEBUG flag.
 */
package com.torretro.boss;

import android.content.Context;

import com.ab.util.AbLogUtil;
import com.torretro.boss.utils.FaceConversionUtil;
import com.torretro.boss.utils.ImageUtil;
import com.torretro.boss.utils.JpushUtil;
import com.drasalin.ZAplictaion;

/**
 * 应用全局对象
 */
public class BsApplication extends ZAplictaion {
	public static  Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler crashHandler = CrashHandler.getInstance();
	    crashHandler.init(getApplicationContext());
		context = getApplicationContext();
		ImageUtil.initImageLoader(context); //imageloader
		AbLogUtil.debug(BuildConfig.DEBUG);
		JpushUtil.initJpush(context, BuildConfig.DEBUG);
		// getFileText runs off the main thread so onCreate does not wait for it, and code started
		// later may run before it finishes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FaceConversionUtil.getInstace().getFileText(context);
			}
		}).start();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
}
