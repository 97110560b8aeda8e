/*
 * Single shared entry point for HTTP calls over AbHttpUtil, with automatic redirect following
 * turned off. Requests to the node server have the session id from the "nsid" cookie appended to
 * their URL. Each post, get and upload first registers a ReloginListener that issues the same call
 * again, so BasicResponseListenner can repeat it after logging in. Bitmap and path uploads are
 * converted to File arrays and end in the File upload.
 */
package com.torretro.boss.core.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.URLUtil;

import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.config.Constants;
import com.drasalin.http.ZRequestParams;
import com.drasalin.util.BitmapUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class HttpRequestUtil {

	/**
	 * Created by the first getInstance call with that call's context; contexts passed in later
	 * calls are ignored.
	 */
	private static HttpRequestUtil mHttpRequestUtil;

	private AbHttpUtil abHttpUtil;

	public static synchronized HttpRequestUtil getInstance(Context context) {
		if (mHttpRequestUtil == null) {
			mHttpRequestUtil = new HttpRequestUtil(context);
		}
		return mHttpRequestUtil;
	}
	
	/**
	 * Replacing the store drops every cookie, including nsid, so later node server URLs get an
	 * empty nsid.
	 */
	public void clearCookies() {
		abHttpUtil.getAbClient().getHttpContext().setAttribute(ClientContext.COOKIE_STORE, new BasicCookieStore());
	}

	private HttpRequestUtil(Context context) {
		abHttpUtil = AbHttpUtil.getInstance(context);
		// Requires the underlying client to be a DefaultHttpClient; any other type makes this cast
		// throw.
		DefaultHttpClient dhc = (DefaultHttpClient) abHttpUtil.getAbClient().getHttpClient();
		dhc.setRedirectHandler(new NotRedirect());
	}

	/**
	 * Example: url ".../list" with cookie nsid=abc becomes ".../list;nsid=abc", and with no such
	 * cookie it becomes ".../list;nsid=". The cookie name match ignores case, and the whole URL is
	 * then percent-decoded, not only the appended part.
	 */
	private String appendNsid(String url) {
		CookieStore cs = (CookieStore) abHttpUtil.getAbClient().getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
		List<Cookie> cookies = cs.getCookies();
		String nsid = "";
		for (Cookie cookie : cookies) {
			if ("nsid".equalsIgnoreCase(cookie.getName())) {
				nsid = cookie.getValue();
				break;
			}
		}
		url += ";nsid=" + nsid;
		return new String(URLUtil.decode(url.getBytes()));
	}

	public void post(final String url, final JSONObject json, final BasicResponseListenner responseListener) {
		// The listener is re-registered on every call, so a repeated request can itself trigger
		// another relogin and repeat again.
		responseListener.setReloginListener(new BasicResponseListenner.ReloginListener() {
			
			@Override
			public void onRelogined() {
				post(url, json, responseListener);
			}
		});
		// Only URLs with the node server prefix carry nsid; all others are sent unchanged.
		boolean isNode = url.startsWith(BsHttpUrls.BS_NODE_SERVER);
		abHttpUtil.post(isNode ? appendNsid(url) : url, new ZRequestParams(json), responseListener);
	}

	/**
	 * Downloads set no relogin hook; the file listener handles its own outcome.
	 */
	public void download(String url, AbFileHttpResponseListener afhr) {
		abHttpUtil.get(url, afhr);
	}
	

	public void get(final String url, final BasicResponseListenner responseListener) {
		responseListener.setReloginListener(new BasicResponseListenner.ReloginListener() {
			
			@Override
			public void onRelogined() {
				get(url, responseListener);
			}
		});
		boolean isNode = url.startsWith(BsHttpUrls.BS_NODE_SERVER);
		abHttpUtil.get(isNode ? appendNsid(url) : url, responseListener);
	}
	
	public void upload(final String url, final BasicResponseListenner responseListener, final File... files) {
		responseListener.setReloginListener(new BasicResponseListenner.ReloginListener() {
			
			@Override
			public void onRelogined() {
				upload(url, responseListener, files);
			}
		});
		AbRequestParams arp = new AbRequestParams();
		// Each file's part is keyed by that file's name.
		for (File file : files) {
			arp.put(file.getName(), file);
		}
		// Uploads never append nsid, even to node server URLs.
		abHttpUtil.post(url, arp, responseListener, null);
	}
	
	public void upload(final String url, final BasicResponseListenner responseListener, final String... filePaths) {
		// Paths map one to one, in order, to File objects.
		File [] files = new File[filePaths.length];
		for (int i = 0; i < files.length; i ++) {
			files[i] = new File(filePaths[i]);
		}
		upload(url, responseListener, files);
	}
	
	public void upload(final String url, final BasicResponseListenner responseListener, Bitmap... bms) {
		File [] files = new File[bms.length];
        for (int i = 0; i < bms.length; i ++) {
			// the index keeps names unique when several bitmaps share one millisecond
			files[i] = new File(Constants.SAVE_FILE_PATH + System.currentTimeMillis() + "_" + i + ".jpg");
			try {
				// An existing file with the same name is reused and overwritten by the copy below.
				if (!files[i].exists()) {
					files[i].createNewFile();
				}
				// BitmapUtil encodes the bitmap to bytes, which are then streamed into the file.
				InputStream in = new ByteArrayInputStream(BitmapUtil.getBitmapByte(bms[i]));
				inputstreamtofile(in, files[i]);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        upload(url, responseListener, files);
	}
	
	/**
	 * Copies in 8192-byte chunks until read returns -1, then closes both streams. Any exception
	 * only prints the stack trace.
	 */
	public static void inputstreamtofile(InputStream ins,File file) {
	      try {
	         OutputStream os = new FileOutputStream(file);
	         int bytesRead = 0;
	         byte[] buffer = new byte[8192];
	         while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
	            os.write(buffer, 0, bytesRead);
	         }
	         os.close();
	         ins.close();
	      } catch (Exception e) {
	            e.printStackTrace();
	      }
	    }

	/**
	 * Returning false from isRedirectRequested makes the client hand 3xx responses back to the
	 * listener instead of following them.
	 */
	static class NotRedirect implements RedirectHandler {

		@Override
		public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
			return false;
		}

		@Override
		public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
			return null;
		}
	}

}
