/*
 * Downloads a URL into a file on a new background thread, optionally resuming from the bytes
 * already on disk through an HTTP Range request. onStart runs synchronously on the calling thread,
 * while onLoading, onSuccess and onFailure are always posted to the main looper. configTimeout
 * changes only the client returned by getHttpClient, so it takes effect only when that client is
 * passed to download. The cookie store from configCookieStore goes into the shared context that
 * every download uses, whatever client is given.
 */
package com.torretro.boss.core.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 文件下载：在后台线程用给定的HttpClient把url下载到文件，回调在主线程执行。
 * 超时设在自带的HttpClient上，cookie放在下载共用的HttpContext里。
 */
public class FinalHttp {

	/** 两次onLoading之间至少间隔(毫秒) */
	private static final long LOADING_INTERVAL = 1000;

	private final DefaultHttpClient httpClient = new DefaultHttpClient();
	private final HttpContext httpContext = new BasicHttpContext();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public FinalHttp() {
	}

	public void configTimeout(int timeout) {
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public void configCookieStore(CookieStore cookieStore) {
		httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
	}

	/**
	 * @param params   附加在url后的查询参数，可为null
	 * @param isResume 为true且目标文件已有部分内容时，从断点续传
	 */
	public void download(final HttpClient client, String url, List<NameValuePair> params, final String target,
			final boolean isResume, final AjaxCallBack<File> callBack) {
		if (params != null && !params.isEmpty()) {
			// For example, url "a?x=1" with param b=2 becomes "a?x=1&b=2".
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "UTF-8");
		}
		final String fullUrl = url;
		callBack.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpGet get = null;
				try {
					// A null target is turned into an IOException so that it reaches onFailure
					// like any other error.
					if (target == null) {
						throw new IOException("无法保存文件");
					}
					File file = new File(target);
					get = new HttpGet(fullUrl);
					// For example, a 5000-byte partial file with isResume true requests
					// "bytes=5000-"; otherwise the whole file is fetched.
					long start = isResume && file.exists() ? file.length() : 0;
					if (start > 0) {
						get.addHeader("Range", "bytes=" + start + "-");
					}
					HttpResponse response = client.execute(get, httpContext);
					int status = response.getStatusLine().getStatusCode();
					// 416 counts as success only when a range was sent; without one it falls
					// through to the failure branch.
					if (status == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE && start > 0) {
						// 文件已经下载完整
						get.abort();
						postSuccess(callBack, file);
						return;
					}
					if (status != HttpStatus.SC_OK && status != HttpStatus.SC_PARTIAL_CONTENT) {
						get.abort();
						postFailure(callBack, null, status, response.getStatusLine().getReasonPhrase());
						return;
					}
					// A 200 reply means the server sent the whole body despite the Range header,
					// so the file is rewritten from zero instead of appended to.
					boolean append = status == HttpStatus.SC_PARTIAL_CONTENT;
					if (!append) {
						start = 0;
					}
					HttpEntity entity = response.getEntity();
					// total is -1 when no length is known; for a 206 it adds the local bytes, so
					// 5000 on disk plus 3000 sent gives 8000.
					long total = entity.getContentLength() < 0 ? -1 : entity.getContentLength() + start;
					File dir = file.getParentFile();
					if (dir != null && !dir.exists()) {
						dir.mkdirs();
					}
					InputStream in = entity.getContent();
					OutputStream out = new FileOutputStream(file, append);
					long current = start;
					// With lastPost at 0, the first chunk posts progress once uptime passes the
					// interval, and later posts are throttled to one per LOADING_INTERVAL.
					long lastPost = 0;
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							current += n;
							long now = SystemClock.uptimeMillis();
							if (now - lastPost >= LOADING_INTERVAL) {
								lastPost = now;
								postLoading(callBack, total, current);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					// This final post makes sure onLoading sees the finished count even when the
					// last chunk fell inside the throttle window.
					postLoading(callBack, total, current);
					postSuccess(callBack, file);
				} catch (Exception e) {
					if (get != null) {
						get.abort();
					}
					// Exceptions report errorNo 0; HTTP failures above report the real status with
					// a null Throwable.
					postFailure(callBack, e, 0, e.getMessage());
				}
			}
		}).start();
	}

	private void postLoading(final AjaxCallBack<File> callBack, final long count, final long current) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private void postSuccess(final AjaxCallBack<File> callBack, final File file) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(file);
			}
		});
	}

	private void postFailure(final AjaxCallBack<File> callBack, final Throwable t, final int errorNo, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, msg);
			}
		});
	}
}
