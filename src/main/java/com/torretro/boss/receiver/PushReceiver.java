/*
 * Handles JPush broadcasts by first reading the numeric "type" from the extra JSON. When a chat
 * notification arrives (type 0 or 5), it raises the static chat counter, records the sender or
 * team, rebroadcasts the bundle inside the package and replaces the push's own notification with
 * one app notification. Type 15 refreshes the main activity's message count. When a notification
 * is opened, type 12 starts CheckAssociationActivity and every other non-chat type starts
 * SystemMsgActivity. The static counters live as long as the process, across receiver instances.
 */
package com.torretro.boss.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.torretro.boss.R;
import com.torretro.boss.ui.activity.BsMainActivity;
import com.torretro.boss.ui.activity.CheckAssociationActivity;
import com.torretro.boss.ui.activity.SystemMsgActivity;
import com.torretro.boss.ui.fragment.BsChatListFragment;
import com.torretro.boss.utils.JpushUtil;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = "PushReceiver";

	/**
	 * Action of the in-app rebroadcast of chat pushes; setPackage keeps it inside this app.
	 */
	public static final String ACTION_CHAT_BROADCASE = "con.torretro.boss.ui.chat";

	/**
	 * Fixed notification ids, so each new chat notification replaces the last one instead of
	 * stacking.
	 */
	public static final int chatNid = 1;
	public static final int remindNid = 2;

	/**
	 * Static so the count lasts across receiver instances; chatNotifcationOpt puts chatCount into
	 * the notification text.
	 */
	public static int chatCount = 0;
	public static int remindCount = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		JSONObject obj = new JSONObject();
		String d = null;
		int ht = 0;
		// If the extra is missing, not JSON or has no "type", ht stays 0 and the push is handled as a chat.
		try {
			d = intent.getExtras().getString(JPushInterface.EXTRA_EXTRA);
			obj = new JSONObject(d);
			Log.i("zh_jpush", d);
			ht = obj.getInt("type");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// 注册结果不处理
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			// 自定义消息不处理
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			// Types 0 and 5 are chats; optChatCount keys type 0 by user and the other by team.
			if (ht == 0 || ht == 5) {// 聊天推送消息
				String content = bundle.getString(JPushInterface.EXTRA_EXTRA);// json串
				// This runs before the notification is built, so the text already includes this
				// push; for example, the third chat push reads with a count of 3.
				optChatCount(content, context);

				Intent i = new Intent(ACTION_CHAT_BROADCASE);
				i.setPackage(context.getPackageName());
				i.putExtras(bundle);
				context.sendBroadcast(i);

				chatNotifcationOpt(bundle, context);

			} else {
				// Other non-chat types do nothing on receipt; only 15 triggers a refresh.
				if (ht == 15) {
					BsMainActivity.frenshMsgCount(context);
				}
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			// Opening a chat-type push does nothing here; the notification from chatNotifcationOpt
			// opens BsMainActivity through its own PendingIntent.
			if (ht != 0 && ht != 5) {
				if (ht == 12) {
					Intent i = new Intent(context,
							CheckAssociationActivity.class);
					// A receiver's Context is not an activity, so NEW_TASK is needed to start one.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} else {
					Intent i = new Intent(context, SystemMsgActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			}

		}
	}

	/**
	 * 记录过个会话的消息式，方便以后显示未读消息
	 * 
	 * @param content
	 * @param context
	 */
	private void optChatCount(String content, Context context) {
		// Raised before parsing, so content that is malformed still counts.
		chatCount++;
		try {
			JSONObject json = new JSONObject(content);
			int ht = json.getInt("type");
			// A missing "uid" throws before either list is updated, even for team messages.
			long uid = json.getLong("uid");
			// Stays empty when there is no "team" key, and then addGc is called with "".
			String teamId = "";
			if (json.has("team")) {
				teamId = json.getString("team");
			}
			if (ht == 0) {
				BsChatListFragment.addCc(uid);
				System.out.println("addUid" + uid);
			} else {
				BsChatListFragment.addGc(teamId);
				System.out.println("teamId" + teamId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void chatNotifcationOpt(Bundle bundle, Context context) {
		// 通知处理
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Cancels the notification JPush posted for this push, so only the app's combined
		// notification below stays visible.
		int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
		nm.cancel(notifactionId);

		// For a chatCount of 3, the text is you_receiver, then "3", then chat_msg.
		String msg = context.getString(R.string.you_receiver) + chatCount
				+ context.getString(R.string.chat_msg);
		CharSequence from = context.getString(R.string.app_name);
		// 从新打开本界面
		Intent intent = new Intent(context, BsMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Passes the id of the rb_bs view to BsMainActivity as the "checkId" extra.
		intent.putExtra("checkId", R.id.rb_bs);
		PendingIntent pendintent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_IMMUTABLE);
		nm.createNotificationChannel(new NotificationChannel("chat", from, NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context, "chat").setSmallIcon(R.drawable.app).setTicker(msg)
				.setWhen(System.currentTimeMillis()).setContentTitle(from).setContentText(msg).setContentIntent(pendintent).build();
		// Removed when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// 读取声音震动通知
		notification.defaults = JpushUtil.getSoundShake();
		nm.notify(chatNid, notification);
	}

	/**
	 * Same flow as chatNotifcationOpt, but it posts under remindNid with the remind_msg text and
	 * builds the notification through the Notification constructor without a channel.
	 */
	private void remindNotifcationOpt(Bundle bundle, Context context) {
		// 通知处理
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
		nm.cancel(notifactionId);

		String msg = context.getString(R.string.you_receiver) + chatCount
				+ context.getString(R.string.remind_msg);
		CharSequence from = context.getString(R.string.app_name);
		// 从新打开本界面
		Intent intent = new Intent(context, BsMainActivity.class);
		PendingIntent pendintent = PendingIntent.getActivity(context, 0,
				intent, 0);
		Notification notification = new Notification(R.drawable.app, msg,
				System.currentTimeMillis());
		notification.setLatestEventInfo(context, from, msg, pendintent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		nm.notify(remindNid, notification);
	}
}
