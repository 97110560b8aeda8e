/*
 * Keeps a socket.io connection to WSK_NODE_SERVER for the logged-in user while the service runs.
 * onCreate connects. Each "whisper" event's talk status puts the talk id into one of four session
 * fragment lists and clears it from the other three. It then signals the menu fragment and
 * rebroadcasts the message and talk inside the package. A notification is posted only when
 * WskMainActivity is not showing and fewer than two activities are counted. The future field is
 * shared by startConnect and onDestroy, which disconnects it after sending ACTION_DESTORY.
 */
package com.torretro.boss.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.koushikdutta.async.http.socketio.SocketIORequest;
import com.torretro.boss.BsApplication;
import com.torretro.boss.R;
import com.torretro.boss.config.SessionConstant;
import com.torretro.boss.config.WskHttpUrls;
import com.torretro.boss.ui.activity.WskMainActivity;
import com.torretro.boss.ui.fragment.WskMenuFragment;
import com.torretro.boss.ui.fragment.WskSessionPauseFragement;
import com.torretro.boss.ui.fragment.WskSessionProcessedFragement;
import com.torretro.boss.ui.fragment.WskSessionProcessingFragement;
import com.torretro.boss.ui.fragment.WskSessionUntreatedFragement;
import com.torretro.boss.utils.SPUtil;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NodeService extends Service {
	private Future<SocketIOClient> future;

	public static final String ACTION_RECEIVER_NODE_CHAT_MSG = "ACTION_RECEIVER_NODE_CHAT_MSG";
	// 通知id
	public static final int nodeNid = 101;

	// 服务销毁时发的广播
	public static final String ACTION_DESTORY = "com.visioncom.torretro.bossory";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_REDELIVER_INTENT is passed as the flags argument; the return value is whatever
		// Service.onStartCommand gives.
		return super.onStartCommand(intent, START_REDELIVER_INTENT, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	public static void startNodeService(Context context) {
		// Starting and stopping use the same setting, so both do nothing while autoRegisterNode()
		// is false.
		if (SPUtil.autoRegisterNode()) {
			context.startService(new Intent(context, NodeService.class));
		}
	}

	public static void stopNodeService(Context context) {
		if (SPUtil.autoRegisterNode()) {
			Intent intent = new Intent(context, NodeService.class);
			context.stopService(intent);
		}
	}

	public NodeService() {
		super();
	}

	private void startConnect() {
		// Drops any earlier connection before making a new one; get() blocks until that earlier
		// connect attempt ends.
		if (future != null) {
			try {
				future.get().disconnect();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
		JSONObject json = SPUtil.getLoginUserJson();

		AsyncHttpPost post = new AsyncHttpPost(WskHttpUrls.WSK_NODE_SERVER);
		try {
			// The user id comes from the stored login JSON; if it is missing, the exception is
			// caught below and future is left as it was.
			String userId = json.getString("id");
			
			String companyId = "1";
			String url = WskHttpUrls.WSK_NODE_SERVER;
			// For example, a userId of 42 gives the query "toUserId=42&companyId=1&from=kefu".
			SocketIORequest sir = new SocketIORequest(url, null, "toUserId="
					+ userId + "&companyId=" + companyId + "&from=kefu");
			// Connecting is asynchronous; the "whisper" listener is added only when the callback
			// reports success, and a failed connect is just printed with no retry.
			future = SocketIOClient.connect(AsyncHttpClient.getDefaultInstance(), sir, new ConnectCallback(){

				@Override
				public void onConnectCompleted(Exception ex, SocketIOClient client) {
					if(ex!=null){
						ex.printStackTrace();
					}else{
						client.addListener("whisper", new EventCallback() {
							@Override
							public void onEvent(JSONArray argument, Acknowledge acknowledge) {
								try {
									// The first array element must hold the "message" and "talk"
									// strings, and talk must parse to JSON with numeric "status"
									// and "id". If any of these is missing, the event is dropped
									// with no broadcast.
									JSONObject json = argument.getJSONObject(0);
									String msgStr = json.getString("message");
									String talkStr = json.getString("talk");
									
									Intent intent = new Intent(ACTION_RECEIVER_NODE_CHAT_MSG);
									intent.setPackage(getPackageName());
									intent.putExtra("msg", msgStr);
									intent.putExtra("talk", talkStr);
									JSONObject talk = new JSONObject(talkStr);
									int status = talk.getInt("status");
									
									Long talkId = talk.getLong("id");
									

									// For example, with WskMainActivity hidden and an activity
									// count of 1 a notification is posted; a count of 2 or more
									// posts none.
									if (!WskMainActivity.showing
											&& ((BsApplication) getApplication()).getActivityCount() < 2) {
										notifySession(status);
									}
									/*
									 * 1待处理 2处理中 3暂停 4已处理
									 */
									switch (status) {
									// Each status adds the id to the matching fragment's list and
									// calls clearnSC on the other three. An unknown status touches
									// none of the lists.
									case SessionConstant.STATUS_UNTEATED:
										WskSessionUntreatedFragement.addSC(talkId);
										WskSessionProcessingFragement.clearnSC(talkId);
										WskSessionPauseFragement.clearnSC(talkId);
										WskSessionProcessedFragement.clearnSC(talkId);
										break;
									case SessionConstant.STATUS_PROCESSING:
										WskSessionProcessingFragement.addSC(talkId);
										WskSessionUntreatedFragement.clearnSC(talkId);
										WskSessionPauseFragement.clearnSC(talkId);
										WskSessionProcessedFragement.clearnSC(talkId);
										break;
									case SessionConstant.STATUS_PAUSE:
										WskSessionPauseFragement.addSC(talkId);
										WskSessionUntreatedFragement.clearnSC(talkId);
										WskSessionProcessingFragement.clearnSC(talkId);
										WskSessionProcessedFragement.clearnSC(talkId);
										break;
									case SessionConstant.STATUS_PROCESSED:
										WskSessionProcessedFragement.addSC(talkId);
										WskSessionUntreatedFragement.clearnSC(talkId);
										WskSessionProcessingFragement.clearnSC(talkId);
										WskSessionPauseFragement.clearnSC(talkId);
										break;
									default:
										break;
									}
									

									// Sent for every parsed event, including those with an unknown
									// status, before the chat broadcast.
									WskMenuFragment
											.sendChangeSCBR(getApplicationContext());
									// 发广播
									sendBroadcast(intent);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						});
						}
				}
				
			});
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	private void notifySession(int status) {
		// 通知处理
		NotificationManager nm = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		String msg = getApplicationContext().getString(R.string.receiver_msg);
		CharSequence from = getApplicationContext().getString(
				R.string.app_name);
		// 从新打开本界面
		Intent intent = new Intent(getApplicationContext(),
				WskMainActivity.class);
		// The talk's status rides along to WskMainActivity as "sessionStatus".
		intent.putExtra("sessionStatus", status);

		// A random request code makes each PendingIntent distinct, and FLAG_CANCEL_CURRENT
		// replaces any match, so the intent carries this status.
		PendingIntent pendintent = PendingIntent.getActivity(
				getApplicationContext(), UUID.randomUUID().hashCode(), intent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		nm.createNotificationChannel(new NotificationChannel("node", from, NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(getApplicationContext(), "node").setSmallIcon(R.drawable.app)
				.setTicker(getApplicationContext().getString(R.string.app_name))
				.setWhen(System.currentTimeMillis()).setContentTitle(from).setContentText(msg)
				.setContentIntent(pendintent).build();

		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// Pattern in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
		notification.vibrate = new long[] { 0, 100, 200, 300 };
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.sound = Uri.withAppendedPath(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6");
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// The fixed nodeNid means the newest session notification replaces the earlier one.
		nm.notify(nodeNid, notification);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The connection is made once per service instance here; onStartCommand does not
		// reconnect.
		startConnect();
	}

	@Override
	public void onDestroy() {
		// The destroy broadcast goes out before the disconnect. get() waits for the connect
		// attempt to end; there is none when startConnect found no logged-in user.
		Intent intent = new Intent(ACTION_DESTORY);
		sendBroadcast(intent);
		try {
			if (future != null)
				future.get().disconnect();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
