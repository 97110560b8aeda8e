package com.torretro.boss.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.torretro.boss.R;
import com.torretro.boss.core.activity.WskCommonActivity;

/**
 * 内置浏览器。外部链接(用户填写或聊天中的链接)：没写协议时补上http://，标题跟随网页标题；
 * 应用自己的页面显示传入的标题。
 */
public class WebViewActivity extends WskCommonActivity {

	private String url;
	private String title;
	/**
	 * True for outside links; only then is a scheme added and the page's own title shown.
	 */
	private boolean outside;

	private WebView webView;
	private ProgressBar progress_bar;

	/**
	 * @param outside 外部链接为true
	 */
	public static void toWebViewActivity(Context context, String url, String title, boolean outside) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("outside", outside);
		context.startActivity(intent);
	}

	@Override
	public void initData() {
		if (outside && url != null && !url.contains("://")) {
			url = "http://" + url.trim();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initCommonLayout() {
		setAbContentView(R.layout.activity_web);
		// A null title shows an empty bar. Outside pages replace it once the page reports a title.
		getTitleBar().setTitleText(title == null ? "" : title);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress_bar.setProgress(newProgress);
				// The bar hides at 100, the finished value.
				progress_bar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				// Null or empty page titles leave the current title in place, and the app's own
				// pages always keep the title that was passed in.
				if (outside && pageTitle != null && pageTitle.length() > 0) {
					getTitleBar().setTitleText(pageTitle);
				}
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the page history; only with no history left does the activity
		// handle it and close.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView before the activity is torn down.
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}
}
