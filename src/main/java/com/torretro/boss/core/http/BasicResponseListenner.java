/*
 * Base HTTP listener that parses each body as JSON and routes it by its "code" field. It toasts
 * error messages. On a redirect status it logs in again and lets a registered ReloginListener
 * repeat the request.
 */
package com.torretro.boss.core.http;

import android.content.Context;

import com.ab.http.AbStringHttpResponseListener;
import com.torretro.boss.R;
import com.torretro.boss.ui.activity.WskLoginActivity;
import com.torretro.boss.utils.AppUtil;
import com.torretro.boss.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasicResponseListenner extends AbStringHttpResponseListener {

	private Context context;
	private final String MSG_KEY = "msg";

	public BasicResponseListenner(Context context) {
		this.context = context;
	}

	@Override
	public void onSuccess(int statusCode, String result) {
		// Every body first goes to the raw string hook, before and regardless of JSON parsing.
		onResultOk(result);
		JSONObject json;
		try {
			json = new JSONObject(result);
		} catch (Exception e) {
			try {
				onResultOk(new JSONArray(result));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return;
		}
		try {
			// A body without "code" counts as success. 10000 is the success code; any other code,
			// e.g. 10001, goes to onResultError.
			if (!json.has("code")) {
				onResultOk(json);
			} else {
				int code = json.getInt("code");
				switch (code) {
				case 10000:
					onResultOk(json);
					break;

				default:
					onResultError(code, json);
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onResultOk(JSONObject result) {
	}

	public void onResultOk(JSONArray result) {
	}

	public void onResultOk(String result) {
	}

	public void onResultError(int code, JSONObject result) {
		// Both branches toast the body's "msg". A missing key only prints the stack trace.
		switch (code) {
		case 10001:
			try {
				String msg = result.getString(MSG_KEY);
				ToastUtil.longToast(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			try {
				String msg = result.getString(MSG_KEY);
				ToastUtil.longToast(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onFailure(int statusCode, String content, Throwable error) {
		// HttpRequestUtil disables redirect following, so a 301 or 302 is treated as a lost
		// session. After a successful login, rl repeats the request; otherwise the login screen
		// opens.
		if (statusCode == 301 || statusCode == 302) {
			AppUtil.login(new AppUtil.LoginedCallback() {

				@Override
				public void logined() {
					if (rl != null)
						rl.onRelogined();
				}

				@Override
				public void loginFailed() {
					WskLoginActivity.toLoginActivity(context);
				}
			});
		} else {
			// Example: status 500 toasts the err_http text followed by "500", while 900 and 600
			// show the network error text instead.
			String msg = context.getString(R.string.err_http)
					+ statusCode;
			if (statusCode == 900 || statusCode == 600) {
				ToastUtil.longToast(R.string.err_http_network);
			} else {
				ToastUtil.longToast(msg);
			}
		}
	}

	/**
	 * Set by HttpRequestUtil before each request. If it is null, a relogin repeats nothing.
	 */
	private ReloginListener rl;

	public void setReloginListener(ReloginListener rl) {
		this.rl = rl;
	}

	public interface ReloginListener {
		void onRelogined();
	}
}
