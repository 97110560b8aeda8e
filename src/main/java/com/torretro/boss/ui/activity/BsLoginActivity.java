/*
 * Runs the login screen: on first run it hands off to GuideActivity, otherwise it shows a phone
 * and password form, or logs in silently from saved credentials when auto-login is on. Credentials
 * become a JSON object that login() passes to AppUtil.login. The success callback compares the
 * server's reported version with the installed one and then offers an optional update, forces an
 * update, or opens BsMainActivity. The autoLogin flag is read in initData and checked later in
 * initCommonLayout, and a successful login sets it for the next launch. The static toLogin
 * overloads all build the same intent.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.fragment.AbAlertDialogPositiveFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.torretro.boss.R;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.utils.AlertUtil;
import com.torretro.boss.utils.AppUtil;
import com.torretro.boss.utils.SPUtil;
import com.drasalin.util.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用程序登录
 */
public class BsLoginActivity extends WskCommonActivity {

	/**
	 * Intent extra key that toLogin uses for the auto-login flag.
	 */
	public final static String KEY_AUTO_LOGIN = "autoLogin";
	/**
	 * Name of the preferences file whose isFirstIn flag decides between the guide screen and the
	 * login form.
	 */
	private static final String SHAREDPREFERENCES_FIRST= "first_pref";

	private EditText et_password;
	private EditText et_phone;
	private Button bt_login;
	private Button bt_register;
	private TextView tv_forget_password;

	private View mView;
	private String loginName,password;
	/**
	 * Filled from SPUtil.autoRegisterNode() in initData. Only when it is true are saved
	 * credentials submitted without the form being shown.
	 */
	private boolean autoLogin = false;

	/**
	 * The login button validates the input, builds the request JSON, shows a blocking load dialog
	 * and calls login(). The other two views only navigate to other screens.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			String loginName = et_phone.getText().toString();
			String password = et_password.getText().toString();
			// Only the password is checked here. An empty phone field never reaches this point,
			// because the watcher disables bt_login while that field is empty.
			if (TextUtils.isEmpty(password)) {
				AbToastUtil.showToast(this, R.string.err_password_is_empty);
				return;
				}
			JSONObject json = getLoginJson(loginName, password);
			AbLoadDialogFragment dialog = AbDialogUtil.showLoadDialog(this,
					R.drawable.ic_loading, R.string.login_please_wait);
			login(json, dialog);
			break;
		case R.id.bt_register:
			BsRegisterActivity.toRegister(this);
			break;
		case R.id.tv_forget_password:
			BsFindPwdActivity.toFindPwd(this);
			break;
		}
	}

	@Override
	public void initData() {
		// Any successful login calls SPUtil.setAutoRegisterNode(true), so after the first success
		// this returns true and later launches take the silent login path.
		autoLogin = SPUtil.autoRegisterNode();
		 
	}

	/**
	 * dialog is null on the silent auto-login path, so loginFailed checks it before dismissing. On
	 * failure the form is shown again so the user can type credentials.
	 */
	private void login(JSONObject json, final DialogFragment dialog) {
		AppUtil.login(json, new AppUtil.LoginedCallback() {
			@Override
			public void logined() {
				String version = null;
				String apkpath = null;
				String currentVersionState = null;
				// Set before any version checks, so even if the update dialog is declined or the
				// JSON parsing fails, the next launch still logs in automatically.
				SPUtil.setAutoRegisterNode(true);
				try {
					// 得到应用的版本号
					PackageInfo pi = BsLoginActivity.this.getPackageManager()
							.getPackageInfo(
									BsLoginActivity.this.getPackageName(), 0);
					// An apkpath is taken only when the server version is non-empty, differs from
					// pi.versionName, and currentVersionState is "1" or "2". For example, server
					// "2.1" with state "2" against installed "2.0" yields an apkpath, while an
					// equal version leaves it null.
					version = AppUtil.getLoginBack().getString("version");
					currentVersionState= AppUtil.getLoginBack().getString("currentVersionState");
					// 如果获取到的版本号和当前版本号不一致并且版本有更新的情况
					if (StrUtil.notNull(version)
							&& !version.equals(pi.versionName)) {
						if(currentVersionState.equals("1") || currentVersionState.equals("2"))
							apkpath = AppUtil.getLoginBack().getString(
								"apkpath");
					}
				} catch (PackageManager.NameNotFoundException e) {
					// A failure in either lookup leaves apkpath null, and the second block then
					// goes straight to the main screen.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The state and version are read again for the dialog text. apkpath is non-null
				// only when the first block qualified it, so a matching version always ends in the
				// else branch.
				try {
					currentVersionState= AppUtil.getLoginBack().getString("currentVersionState");
					String newVer = AppUtil.getLoginBack().getString("version");
					// State "1" is an optional update. Confirming opens the apkpath URI with
					// ACTION_VIEW, and declining continues to BsMainActivity. setCancelable(false)
					// forces the user to pick one of the two buttons.
					if (apkpath != null && currentVersionState.equals("1")) {
						final String path = apkpath;
						AlertUtil.alert(BsLoginActivity.this,
								getString(R.string.find_new_version) + "("
										+ newVer + ")"
										+ ",您确定要升级到最新应用吗?",
								getString(R.string.update), null,
								new AbAlertDialogFragment.AbDialogOnClickListener() {

									@Override
									public void onPositiveClick() {
										Uri uri = Uri.parse(path);
										Intent intent = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(intent);
										finish();
									}

									@Override
									public void onNegativeClick() {
										BsMainActivity.toMain(BsLoginActivity.this);
										finish();
									}
								}).setCancelable(false);
					} else if (apkpath != null && currentVersionState.equals("2")) {
	                            // State "2" gives a dialog with only a positive button and no way
	                            // to cancel it, so the only way forward is opening the download
	                            // URI. The activity then finishes without going to the main
	                            // screen.
	                            final String path = apkpath;
	                            AlertUtil.alert(
	                                    BsLoginActivity.this,
	                                    getString(R.string.find_new_version) + "(" + newVer + ")" + ",必须强制升级到最新版本!",
	                                    getString(R.string.update),
	                                    new AbAlertDialogPositiveFragment.AbDialogPositiveOnClickListener() {
	                                        @Override
	                                        public void onPositiveClick() {
	                                            Uri uri = Uri.parse(path);
	                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	                                            BsLoginActivity.this.startActivity(intent);
	                                            finish();
	                                        }
	                                    }).setCancelable(false);
	                    } else {
						// No usable update, so the user goes straight to the main screen and the
						// login screen is closed.
						BsMainActivity.toMain(BsLoginActivity.this);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void loginFailed() {
				showLoginUi(true);
				if (dialog != null) {
					dialog.dismiss();
				}
			}

		}, dialog);
	}

	/**
	 * Builds the request body with keys "username" and "password". If put fails, the exception is
	 * only printed and a partial object is still returned.
	 */
	private JSONObject getLoginJson(String userName, String password) {
		JSONObject json = new JSONObject();
		try {
			json.put("username", userName);
			json.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * When the activity is recreated from saved state, a fresh login screen is started through
	 * toLogin with auto-login off.
	 */
	@Override
	public void onCreateByRetrieve(Bundle savedInstanceState) {
		toLogin(this);
	}

	/**
	 * Any exception from getZApplication().clear() is caught and printed, so it cannot stop the
	 * screen from starting.
	 */
	@Override
	public void afterZinit() {
		try{
			getZApplication().clear();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void initCommonLayout() {
	        
	        SharedPreferences prefs = getSharedPreferences(SHAREDPREFERENCES_FIRST, 0);
	        // Defaults to true when the key is absent, so a fresh install always goes to the
	        // guide.
	        boolean isFirstIn = prefs.getBoolean("isFirstIn", true);
	        
	        if(isFirstIn){//if the program is at first run, then go to guide.
	            GuideActivity.toGuide(this);
	        }else{
	                mView = getLayoutInflater().inflate(
                                R.layout.activity_bs_login, null);
                        // The views are used right after setAbContentView, so the watcher and
                        // click handlers must be attached after this line.
                        setAbContentView(mView);
                        et_phone.addTextChangedListener(watcher);

                        getTitleBar().setTitleText(R.string.user_login);
                        setClick(bt_login, bt_register, tv_forget_password);

                        // If both loginName and password are set, they fill the form and the login
                        // click is run by code, which shows the load dialog as a manual login
                        // would.
                        if (loginName != null && password != null) {
                                et_phone.setText(loginName);
                                et_password.setText(password);
                                onClick(bt_login);
                        } else {
                                // When SPUtil.setLogin returns a JSON object and autoLogin is
                                // true, the form stays hidden and login runs without a dialog.
                                // Otherwise the form is shown with the password field cleared.
                                JSONObject json = SPUtil.setLogin(et_phone, et_password);
                                if (json != null && autoLogin) {
                                        showLoginUi(false);
                                        login(json, null);
                                } else {
                                        showLoginUi(true);
                                        et_password.setText(null);
                                }
                        }
	        }
		
	}

	/**
	 * Keeps bt_login enabled only while the phone field has at least one character.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			bt_login.setEnabled(s.length() > 0);
		}
	};

	/**
	 * true shows the form and colours the status bar with R.color.mcolor. false hides ab_base and
	 * sets the colour to 0 while the silent login runs.
	 */
	public void showLoginUi(boolean showLoginUi) {
		if (showLoginUi) {
			setStatusBgColor(getResources().getColor(R.color.mcolor));
			ab_base.setVisibility(View.VISIBLE);
		} else {
			setStatusBgColor(0);
			ab_base.setVisibility(View.GONE);
		}
	}

	/**
	 * All the overloads feed the four-argument form, passing null credentials and false for
	 * auto-login when a value is not given.
	 */
	public static void toLogin(Context context) {
		toLogin(context, false);
	}

	public static void toLogin(Context context, boolean autoLogin) {
		toLogin(context, null, null, autoLogin);
	}

	public static void toLogin(Context context, String loginName, String password) {
		toLogin(context, loginName, password, false);
	}

	public static void toLogin(Context context, String loginName,
			String password, boolean autoLogin) {
		Intent intent = new Intent(context, BsLoginActivity.class);
		intent.putExtra("loginName", loginName);
		intent.putExtra("password", password);
		intent.putExtra(KEY_AUTO_LOGIN, autoLogin);
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the
		// flag is added only in that case.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
