/*
 * Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (outside service; no registry serves
 * the SDK). Shows a plain dialog with the title, text and link; its 分享 button reports onComplete
 * and 取消 reports onCancel to the callback.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {

	private static final int ACTION_SHARE = 0;

	private String title;
	private String titleUrl;
	private String url;
	private String text;
	private String imageUrl;
	private PlatformActionListener callback;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/** The share list is always a dialog here. */
	public void setDialogMode() {
	}

	/**
	 * Shares nothing. The listener hears onComplete or onCancel only from the button pressed, and
	 * gets a Platform named OnekeyShare, action 0 and an empty result map, where ShareSDK reports
	 * the target chosen.
	 */
	public void show(Context context) {
		final Platform platform = new Platform("OnekeyShare");
		StringBuilder message = new StringBuilder();
		if (text != null) {
			message.append(text);
		}
		String link = url != null ? url : titleUrl;
		if (link != null) {
			message.append(message.length() > 0 ? "\n" : "").append(link);
		}
		if (imageUrl != null) {
			message.append(message.length() > 0 ? "\n" : "").append(imageUrl);
		}
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message.toString())
				.setPositiveButton("分享", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.onCancel(platform, ACTION_SHARE);
						}
					}
				})
				.show();
	}
}
