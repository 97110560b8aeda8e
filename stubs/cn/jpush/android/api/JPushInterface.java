/*
 * Stand-in for JPush's cn.jpush.android.api.JPushInterface (outside service; no registry serves the
 * SDK). There is no push service here: the calls only let the app run, and pushes arrive as
 * broadcasts with the actions and extras below (those of the manifest's PushReceiver filter).
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Starts nothing here, unlike JPush's init, which starts the push service.
	 */
	public static void init(Context context) {
	}

	public static void resumePush(Context context) {
	}

	public static void stopPush(Context context) {
	}

	/**
	 * Reports success (code 0) with the alias and tags given.
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
	}

	public static void setPushNotificationBuilder(int builderId, BasicPushNotificationBuilder builder) {
	}
}
