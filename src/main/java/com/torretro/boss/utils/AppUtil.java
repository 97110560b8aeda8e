/*
 * Drives the login session: it signs in with stored or given credentials, loads the user's
 * details, then starts the services that depend on the signed-in user. login posts the
 * credentials, keeps the response in loginBack and the id in mLoginId, then chains into
 * loadLoginUser. That method saves the user JSON, registers the push alias, starts NodeService and
 * requests the followed and joined associations before calling LoginedCallback.logined. Any HTTP
 * failure or error result along the chain calls loginFailed. loginout tears this state down and
 * returns to the login screen.
 */
package com.torretro.boss.utils;

import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.torretro.boss.BsApplication;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.http.BasicResponseListenner;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.service.NodeService;
import com.torretro.boss.ui.activity.BsLoginActivity;
import com.torretro.boss.ui.fragment.BsChatListFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {
	/**
	 * Set from the login response's id field. It keeps its old value if that field is missing.
	 */
	public static long mLoginId;
	private static JSONObject loginBack;
	public static void login(final LoginedCallback lCallback) {
		login(lCallback, null);
	}
	public static void login(final LoginedCallback lCallback,final DialogFragment dialog) {
		JSONObject json = SPUtil.getLoginJson();
		// With no saved credentials, the login screen opens and lCallback is never called.
		if (json != null) {
			 login(json, lCallback,dialog);
		} else {
			BsLoginActivity.toLogin(BsApplication.context);
		}
	}
	public static JSONObject getLoginBack(){
		return loginBack;
	}
	public static void login(final JSONObject json,
			final LoginedCallback lCallback,final DialogFragment dialog) {
		// All four client fields share one try, so if getPackageInfo throws, none of them is added
		// and the request is posted without them.
		try {
			PackageInfo pi = BsApplication.context.getPackageManager()
					.getPackageInfo(BsApplication.context.getPackageName(), 0);
			String version = pi.versionName;
			json.put("clientMobileVersion", version);
			json.put("client_flag", "android");
			json.put("model", Build.MODEL);
			json.put("locale", SPUtil.getLocale());
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		BasicResponseListenner bshrl = new BasicResponseListenner(BsApplication.context) {

			@Override
			public void onResultOk(JSONObject result){
				super.onResultOk(result);
				loginBack=result;
				// Saves the request JSON with the client fields added, so the next
				// login(lCallback) resends them.
				SPUtil.saveLoginJson(json);
				try {
					// A response without id is only logged; loadLoginUser never runs and lCallback
					// gets neither call.
					mLoginId  = result.getLong("id");
					loadLoginUser(lCallback, mLoginId,dialog);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content,error);
				// Failure paths call lCallback without a null check, so callers must pass one.
				lCallback.loginFailed();
			}

			@Override
			public void onFinish() {
				
			}
			@Override
			public void onResultError(int code, JSONObject result) {
				super.onResultError(code, result);
				lCallback.loginFailed();
			}

		};
		// Clears cookies first so the login request does not carry an earlier session's cookies.
		HttpRequestUtil.getInstance(BsApplication.context).clearCookies();
		HttpRequestUtil.getInstance(BsApplication.context).post(
				BsHttpUrls.BS_LOGIN, json,
				bshrl);
	}
	public static void loadLoginUser(final LoginedCallback lCallback, long loginId,final DialogFragment dialog) {
		BasicResponseListenner bshrl = new BasicResponseListenner(
				BsApplication.context) {

			@Override
			public void onResultOk(JSONObject result) {
				super.onResultOk(result);
				SPUtil.setAutoRegisterNode(true);
				SPUtil.saveLoginUserJson(result);
				registerJpush(result);
				NodeService.startNodeService(BsApplication.context);
	
				// logined fires only after the associations request succeeds. If one is already in
				// flight, requestASSFAJ skips the request and logined is not called.
				BsDataRequestUtil.requestASSFAJ(BsApplication.context,new BsDataRequestUtil.LoadOkCallBack() {
					
					@Override
					public void onLoadOk(JSONObject json) {
						if(lCallback!=null)
							lCallback.logined();	
					}
				});
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {
				// The dialog is dismissed only here, when the user-detail request finishes; a
				// failed login request never gets this far.
				if(dialog!=null){
					dialog.dismiss();
				}
			}
			
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content,error);
				lCallback.loginFailed();
			}
			
			@Override
			public void onResultError(int code, JSONObject result) {
				super.onResultError(code, result);
				lCallback.loginFailed();
			}
		};

		HttpRequestUtil
				.getInstance(BsApplication.context)
				.get(BsHttpUrls.BS_USER_DETAIL + loginId, bshrl);
	}

	/**
	 * Local state is torn down without waiting for the logout request. Its response is ignored and
	 * the login screen opens at once.
	 */
	public static void loginout(final Context context) {
		BsChatListFragment.ccc.clear();
		BsChatListFragment.gcc.clear();
		NodeService.stopNodeService(BsApplication.context);
		SPUtil.setAutoRegisterNode(false);
		SPUtil.saveCheckedAssociation(null);
		JpushUtil.stopJpush();
	
		HttpRequestUtil
				.getInstance(BsApplication.context)
				.get(BsHttpUrls.BS_LOGINOUT,
				new BasicResponseListenner(context) {
					@Override
					public void onStart() {
					}
					@Override
					public void onFinish() {
					}
				});
		
		BsLoginActivity.toLogin(context);
	}

	public static void registerJpush(JSONObject mDetail) {
		try {
			String aliaName = mDetail.getString("id");
				// The push alias is the user id with a proTest_ prefix; for example, id 42 gives
				// proTest_42.
				aliaName = "proTest_" + aliaName;
			JpushUtil.registerJpush(aliaName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public interface LoginedCallback {
		public void logined();
		public void loginFailed();
	}
}
