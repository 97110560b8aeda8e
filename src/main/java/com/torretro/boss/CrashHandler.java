/*
 * Saves every uncaught exception to a new log file under the app's files directory, then hands the
 * same exception to whatever default handler was installed before. init must run with a Context
 * before any crash, because saveCrashInfo reads mContext through it. The single eager instance
 * means all callers share one saved previous handler.
 */
package com.torretro.boss;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把异常写入crash目录下的文件，再交给系统原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance = new CrashHandler();

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skips re-registering when this handler is already installed, so a second init never
		// saves itself as the previous handler, which would make uncaughtException call itself
		// without end.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Errors while writing the log are only printed, so the previous handler still gets the
		// crash.
		try {
			saveCrashInfo(thread, ex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
		File dir = new File(mContext.getFilesDir(), "crash");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The name has one-second resolution, so a second crash within the same second overwrites
		// the first log, since FileWriter truncates.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
		PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
		try {
			pw.println("time=" + time);
			// A package lookup failure throws here and leaves a partial file; uncaughtException
			// catches it and still forwards the crash.
			pw.println("versionName=" + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
			pw.println("model=" + Build.MODEL);
			pw.println("sdk=" + Build.VERSION.SDK_INT);
			pw.println("thread=" + thread.getName());
			ex.printStackTrace(pw);
		} finally {
			pw.close();
		}
	}
}
