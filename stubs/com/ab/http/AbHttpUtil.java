/*
 * Stand-in for AndBase's com.ab.http.AbHttpUtil (outside code that no registry serves).
 * Process-wide entry point; the requests are sent by its AbHttpClient.
 */
package com.ab.http;

import android.content.Context;

import org.apache.http.protocol.HttpContext;

public class AbHttpUtil {

	private static AbHttpUtil mAbHttpUtil;

	private AbHttpClient mClient;

	public static synchronized AbHttpUtil getInstance(Context context) {
		if (mAbHttpUtil == null) {
			mAbHttpUtil = new AbHttpUtil();
		}
		return mAbHttpUtil;
	}

	private AbHttpUtil() {
		mClient = new AbHttpClient();
	}

	public AbHttpClient getAbClient() {
		return mClient;
	}

	public void get(String url, AbHttpResponseListener responseListener) {
		mClient.get(url, responseListener);
	}

	public void post(String url, AbRequestParams params, AbHttpResponseListener responseListener) {
		mClient.post(url, params, responseListener, null);
	}

	/**
	 * httpContext: the context to send with; null means the client's own (with its cookie store).
	 */
	public void post(String url, AbRequestParams params, AbHttpResponseListener responseListener,
			HttpContext httpContext) {
		mClient.post(url, params, responseListener, httpContext);
	}
}
