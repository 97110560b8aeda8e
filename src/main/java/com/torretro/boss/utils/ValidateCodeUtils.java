/*
 * Runs a countdown on a verification-code button. A thread posts the remaining seconds once a
 * second to a handler, which disables the view and shows the count. At zero the handler restores
 * the prompt text, re-enables the view and clears the shared thread. All state is static, so one
 * countdown is shared. getCoded starts it or rebinds it, and canGetCode only rebinds a running
 * one.
 */
package com.torretro.boss.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.torretro.boss.R;

/**获取验证码查询工具类*/
public class ValidateCodeUtils {
	static int start = 120;

	public static void canGetCode(TextView btGetCode) {
		if (lThread != null) {
			lThread.setBt(btGetCode);
			// The message carries the current count, so a newly bound view shows the right number
			// at once.
			Message msg = handler.obtainMessage(start);
			msg.obj = btGetCode;
			handler.sendMessage(msg);
		}
	}

	static LandThread lThread;
	static Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			TextView btGetCode = (TextView) msg.obj;
			if (msg.what == 0) {
				btGetCode.setText(R.string.get_validate_code);
				btGetCode.setEnabled(true);
				lThread = null;
			} else {
				String text = msg.what
						+ btGetCode
								.getContext()
								.getString(R.string.than_get_validate_code);
				btGetCode.setEnabled(false);
				btGetCode.setText(text);

			}
			return false;
		}
	});
	private static final int defseconds = 120;

	public static void getCoded(TextView btGetCode) {
		getCoded(btGetCode, defseconds, true);
	}

	public static void getCoded(TextView btGetCode, int seconds, boolean again) {
		// When again is true a new thread starts even if one is running. The old one stops because
		// its loop requires lThread == this.
		if (lThread == null || again) {
			start = seconds;
			lThread = new LandThread();

			lThread.setBt(btGetCode);
			lThread.start();
		}
		else{
			lThread.setBt(btGetCode);
			Message msg = handler.obtainMessage(start);
			msg.obj = btGetCode;
			handler.sendMessage(msg);
		}
	}

	static class LandThread extends Thread {
		private TextView btGetCode;

		public void setBt(TextView btGetCode) {
			this.btGetCode = btGetCode;
		}

		@Override
		public void run() {
			while (start > -1 && ValidateCodeUtils.lThread == this) {
				// The post-decrement sends the current value. For example, with start 2 it sends
				// 2, 1, 0 and then breaks at -1, and the 0 resets the button.
				Message msg = handler.obtainMessage(start--);
				msg.obj = btGetCode;
				handler.sendMessage(msg);
				if (start == -1) {
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
