/*
 * Login screen that either logs in silently with stored credentials or shows the form for manual
 * entry. initData loads the auto-login setting, and initLayout asks SPUtil for stored login data.
 * When there is stored data and auto-login is on, the form is hidden and AppUtil.login runs. A
 * failed login brings the form back. A successful one opens the main screen and passes along an
 * APK path when the server reports a different version.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.util.AbToastUtil;
import com.torretro.boss.R;
import com.torretro.boss.core.activity.WskClearAcsActivity;
import com.torretro.boss.utils.AppUtil;
import com.torretro.boss.utils.SPUtil;
import com.drasalin.util.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class WskLoginActivity extends WskClearAcsActivity {
	public static final String KEY_AUTO_LOGIN = "autoLogin";
	private AbHttpUtil		mHttpUtil;
	private TextView tvUserName;
	private TextView tvPassword;
	private boolean autoLogin = false;
	private Button btLogin;
	private Button btContactUs;
	private View	mView;
	private Button btForgetPassword;
	private LinearLayout ll_content;
	
	@Override
	public void initData() {
		mHttpUtil = AbHttpUtil.getInstance(this);
		// Taken from stored preferences.
		autoLogin = SPUtil.autoRegisterNode();
	}
	
	@Override
	public void initLayout() {
		mView = getLayoutInflater().inflate(R.layout.activity_login, null);
		setContentView(mView);
		
		setClick(btForgetPassword, btContactUs,btLogin);
		
		// Fills the two text fields from storage and returns the stored login JSON, or null when
		// there is none; only a non-null result together with autoLogin skips the form.
		JSONObject json=SPUtil.setLogin(tvUserName, tvPassword);
		if (json!=null&&autoLogin) {
			// The form is made invisible rather than gone, and the status bar turns white, so the
			// screen stays plain while the silent login runs.
			ll_content.setVisibility(View.INVISIBLE);
			setStatusBgColor(Color.WHITE,mView);
			login(json,false);
		}else {
			ll_content.setVisibility(View.VISIBLE);
			setStatusBgColor(getResources().getColor(R.color.mcolor),mView);
			// The password is cleared whenever the form is shown, so manual login always needs it
			// typed again.
			tvPassword.setText(null);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btLogin:
			// Empty user names and passwords are rejected with a toast before any request is made.
			String userName = tvUserName.getText().toString();
			if (TextUtils.isEmpty(userName)) {
				AbToastUtil.showToast(getApplicationContext(),R.string.err_user_name_is_empty);
				return;
			}
			String password = tvPassword.getText().toString();
			if (TextUtils.isEmpty(password)) {
				AbToastUtil.showToast(getApplicationContext(),R.string.err_password_is_empty);
				return;
			}
			JSONObject json=getLoginJson(userName, password);
			login(json,true);
			break;
		
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void login(JSONObject json,boolean show){
		AppUtil.login(json, new AppUtil.LoginedCallback() {
			
			@Override
			public void loginFailed() {
				// Restores the themed status bar and the visible form, because an auto-login
				// attempt hid them.
				setStatusBgColor(getResources().getColor(R.color.mcolor),mView);
				ll_content.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void logined() {
				String apkpath=null;
				try {
					PackageInfo pi=getPackageManager().getPackageInfo(getPackageName(), 0);
					// The server's "version" is compared with the installed versionName. For
					// example, server "2.1" against installed "2.0" passes "apkpath" on; an equal
					// or empty version passes null. If reading either key throws, apkpath stays
					// null.
					String version=AppUtil.getLoginBack().getString("version");
					if (StrUtil.notNull(version)&&!version.equals(pi.versionName)) {
						apkpath=AppUtil.getLoginBack().getString("apkpath");
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				WskMainActivity.toMainActivity(WskLoginActivity.this,apkpath);
			}
		},null);
	}
	
	/**
	 * Builds the {username, password} body for AppUtil.login; the keys must match what the login
	 * call expects.
	 */
	private JSONObject getLoginJson(String userName,String password){
		JSONObject json=new JSONObject();
		try {
			json.put("username", userName);
			json.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	@Override
	public void onCreateByRetrieve(Bundle savedInstanceState) {
		toLoginActivity(this);
	}
	
	/***
	 * @方法：toLoginActivity <br>
	 * @描述：打开登录界面<br>
	 */
	public static void toLoginActivity(Context context) {
		toLoginActivity(context,false);
	}
	
	/**
	 * 打开登录界面
	 * @param context
	 * @param autoLogin 是否自动登录
	 */
	public static void toLoginActivity(Context context,boolean autoLogin) {
		// The autoLogin argument is put in the intent under KEY_AUTO_LOGIN.
		Intent it = new Intent(context, WskLoginActivity.class);
		it.putExtra(KEY_AUTO_LOGIN, autoLogin);
		// A context that is not an Activity has no task to join, so Android requires
		// FLAG_ACTIVITY_NEW_TASK to start the screen from it.
		if (!(context instanceof Activity)) {
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(it);
		// The fade-in transition applies only when launching from an Activity, since only an
		// Activity can override the pending transition.
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_in);
		}
	}
	
}
