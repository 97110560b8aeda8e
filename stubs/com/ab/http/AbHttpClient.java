/*
 * Stand-in for AndBase's com.ab.http.AbHttpClient (outside code that no registry serves).
 * Sends real HTTP with Apache DefaultHttpClient on a small thread pool. Every request runs with the
 * client's HttpContext, whose ClientContext.COOKIE_STORE attribute holds the cookies (the store may
 * be swapped by the app). Callbacks run on the main thread: onStart before the request, then
 * onSuccess for status 200 or onFailure for any other status (600 for a connection or IO error),
 * then onFinish.
 */
package com.ab.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class AbHttpClient {

	private static final int POOL_SIZE = 5;
	private static final int TIMEOUT = 10000;
	private static final int ERROR_CODE = 600;

	private DefaultHttpClient mHttpClient;
	private HttpContext mHttpContext;
	private ExecutorService mExecutor = Executors.newFixedThreadPool(POOL_SIZE);
	private Handler mHandler = new Handler(Looper.getMainLooper());

	AbHttpClient() {
		HttpParams params = new BasicHttpParams();
		DefaultHttpClient.setDefaultHttpParams(params);
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		PoolingClientConnectionManager cm = new PoolingClientConnectionManager();
		cm.setDefaultMaxPerRoute(POOL_SIZE);
		cm.setMaxTotal(POOL_SIZE);
		mHttpClient = new DefaultHttpClient(cm, params);
		mHttpContext = new BasicHttpContext();
		mHttpContext.setAttribute(ClientContext.COOKIE_STORE, new BasicCookieStore());
	}

	public HttpContext getHttpContext() {
		return mHttpContext;
	}

	public HttpClient getHttpClient() {
		return mHttpClient;
	}

	void get(String url, AbHttpResponseListener responseListener) {
		execute(url, null, responseListener, null);
	}

	void post(String url, AbRequestParams params, AbHttpResponseListener responseListener,
			HttpContext httpContext) {
		execute(url, params == null ? new AbRequestParams() : params, responseListener, httpContext);
	}

	/**
	 * params null means a GET. onStart runs on the main thread (at once when called there), then
	 * the request goes to the pool.
	 */
	private void execute(final String url, final AbRequestParams params,
			final AbHttpResponseListener responseListener, final HttpContext httpContext) {
		Runnable start = new Runnable() {
			@Override
			public void run() {
				responseListener.onStart();
				mExecutor.execute(new Runnable() {
					@Override
					public void run() {
						send(url, params, responseListener, httpContext == null ? mHttpContext : httpContext);
					}
				});
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			start.run();
		} else {
			mHandler.post(start);
		}
	}

	private void send(String url, AbRequestParams params, AbHttpResponseListener responseListener,
			HttpContext httpContext) {
		int statusCode;
		String content = null;
		File file = null;
		Throwable error = null;
		try {
			HttpUriRequest request;
			if (params == null) {
				request = new HttpGet(url);
			} else {
				HttpPost post = new HttpPost(url);
				post.setEntity(params.getEntity(responseListener));
				request = post;
			}
			// A child context per request: the per-request attributes the client sets stay apart
			// when requests run at once, and the cookie store is still read from httpContext.
			HttpResponse response = mHttpClient.execute(request, new BasicHttpContext(httpContext));
			statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (statusCode == 200 && responseListener instanceof AbFileHttpResponseListener) {
				file = ((AbFileHttpResponseListener) responseListener).getFile();
				writeToFile(entity, file);
			} else {
				content = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
				if (statusCode != 200) {
					error = new HttpResponseException(statusCode, response.getStatusLine().getReasonPhrase());
				}
			}
		} catch (Exception e) {
			statusCode = ERROR_CODE;
			content = e.getMessage();
			error = e;
		}
		deliver(responseListener, statusCode, content, file, error);
	}

	private void writeToFile(HttpEntity entity, File file) throws Exception {
		InputStream in = entity.getContent();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	private void deliver(final AbHttpResponseListener responseListener, final int statusCode,
			final String content, final File file, final Throwable error) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (responseListener instanceof AbStringHttpResponseListener) {
					AbStringHttpResponseListener l = (AbStringHttpResponseListener) responseListener;
					if (statusCode == 200) {
						l.onSuccess(statusCode, content);
					} else {
						l.onFailure(statusCode, content, error);
					}
				} else if (responseListener instanceof AbFileHttpResponseListener) {
					AbFileHttpResponseListener l = (AbFileHttpResponseListener) responseListener;
					if (statusCode == 200) {
						l.onSuccess(statusCode, file);
					} else {
						l.onFailure(statusCode, content, error);
					}
				}
				responseListener.onFinish();
			}
		});
	}
}
