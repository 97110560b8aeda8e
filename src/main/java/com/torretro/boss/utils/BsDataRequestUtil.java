/*
 * Fetches the followed and joined associations, caches them through SPUtil and announces them with
 * a broadcast; it also offers a reload of the login user's details. requestASSFAJ sends the
 * request, saves the JSON string and broadcasts ACTION_REQUESTED_ASSFAJ carrying the JSON,
 * updateId and state. Activities listen through registerRequestedASSFAJReceiver. The static
 * requestASSFAJED flag drops further requests while one is in progress.
 */
package com.torretro.boss.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.torretro.boss.BsApplication;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.http.BasicResponseListenner;
import com.torretro.boss.core.http.HttpRequestUtil;

import org.json.JSONObject;

public class BsDataRequestUtil {
	public static final String ACTION_REQUESTED_ASSFAJ = "com.torretro.boss.utils.BsDataRequestUtil.requestedASSFAJ";

	/**
	 * True between the request's onStart and onFinish. While it is set, requestASSFAJ drops new
	 * calls, their callbacks included.
	 */
	public static boolean requestASSFAJED;

	public static void registerRequestedDateReceiver(Activity activity, BroadcastReceiver receiver, String action) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		// The activity owns this registration and must unregister the receiver itself.
		activity.registerReceiver(receiver, filter);
	}
	

	public interface LoadOkCallBack{
		public void onLoadOk(JSONObject json);
	}
	public static void loadLoginUser(final LoadOkCallBack lCallback, long loginId ) {
		BasicResponseListenner bshrl = new BasicResponseListenner(BsApplication.context) {

			@Override
			public void onResultOk(JSONObject result) {
				super.onResultOk(result);
				SPUtil.saveLoginUserJson(result);
				// Only the success path is handled; on failure the callback is not called.
				if(lCallback!=null)
				lCallback.onLoadOk(result);
			}
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}
		};
		
		HttpRequestUtil
				.getInstance(BsApplication.context)
				.get(BsHttpUrls.BS_USER_DETAIL + loginId, bshrl);
	}
	/**
	 * 注册已关注和加入的团体列表广播接收器
	 * @param activity
	 * @param receiver
	 */
	public static void registerRequestedASSFAJReceiver(Activity activity, BroadcastReceiver receiver) {
		registerRequestedDateReceiver(activity, receiver, ACTION_REQUESTED_ASSFAJ);
	}
	/**
	 * 请求已关注和加入的团体列表
	 * @param context
	 */
	public static synchronized void requestASSFAJ(final Context context,final LoadOkCallBack callback) {
		// updateId 0 and state -1 go into the broadcast extras unchanged.
		requestASSFAJ(context, callback, 0, -1);
	}
	public static synchronized void requestASSFAJ(final Context context,long updateId, int state) {
		// No callback, so results arrive only through the broadcast and SPUtil.
		requestASSFAJ(context, null, updateId, state);
	}
	public static synchronized void requestASSFAJ(final Context context,final LoadOkCallBack callback,final long updateId, final int state) {
		if (!requestASSFAJED)
			HttpRequestUtil
					.getInstance(context)
					.get(BsHttpUrls.BS_ASSOCIATION_FOLLOWS_AND_JOINS, new BasicResponseListenner(context) {
										@Override
										public void onStart() {
											requestASSFAJED = true;
										}

										@Override
										public void onFinish() {
											requestASSFAJED = false;
										}

										@Override
										public void onResultOk(JSONObject result) {
											super.onResultOk(result);
											SPUtil.saveMyFollowsAndJoins(result
													.toString());

											Intent intent = new Intent(

											ACTION_REQUESTED_ASSFAJ);
											intent.putExtra(
													"KEY_FAJ_ASSOCIATION_JSONSTR",
													result.toString());
											intent.putExtra("updateId",updateId);
											intent.putExtra("state",state);
											// The broadcast is sent before the callback runs, and
											// SPUtil already holds the JSON by then.
											context.sendBroadcast(intent);
											if(callback!=null)
												callback.onLoadOk(result);
										}
									});
	}
	
}
