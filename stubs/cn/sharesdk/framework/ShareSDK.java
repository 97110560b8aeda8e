/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (outside service; no registry serves the
 * SDK). Nothing to set up: OnekeyShare shares through its own dialog.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Does nothing here, unlike ShareSDK's initSDK, which sets up the SDK and its platforms.
	 */
	public static void initSDK(Context context) {
	}
}
