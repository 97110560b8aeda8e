/*
 * Stand-in for JPush's cn.jpush.android.api.BasicPushNotificationBuilder (outside service; no
 * registry serves the SDK). Holds the Notification flags and defaults the app sets.
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

	public int notificationFlags;
	public int notificationDefaults;

	/**
	 * The context is not kept here, unlike JPush's builder, which builds notifications with it.
	 */
	public BasicPushNotificationBuilder(Context context) {
	}
}
