/*
 * Password reset in two steps. The user first requests an SMS code for a phone number, then
 * submits the phone, the code and a new password. On success the login screen opens with the phone
 * and new password. Both requests check their inputs locally first, and the server is only called
 * when those checks pass.
 */
package com.torretro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.utils.AlertUtil;
import com.torretro.boss.utils.ToastUtil;
import com.torretro.boss.utils.ValidateCodeUtils;
import com.drasalin.util.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码页面
 */
public class BsFindPwdActivity extends WskCommonActivity {

	private EditText et_phone;
	private EditText et_code;
	private EditText et_new_password;
	private Button bt_get_validate_code;
	private Button bt_confirm;
	private TextView bt_contact_service;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_get_validate_code:
			// canNotBeEmpty shows "不能为空！" and returns false for an empty phone.
			if (StrUtil.canNotBeEmpty("不能为空！", et_phone)) {
				// The phone format is checked locally so no code request goes out for a malformed
				// number.
				if (StrUtil.isMobile(et_phone.getText().toString())) {
					// 请求验证码
					HttpRequestUtil.getInstance(this).get(
							BsHttpUrls.BS_FIND_PASSWRD_CODE
									+ et_phone.getText(),
							new BSHResponseListener(this, true) {
								@Override
								public void onResultOk(JSONObject result) {
									super.onResultOk(result);
									ToastUtil.longToast("验证码请求成功，请注意查收您的短信！");
									// Runs only after the server accepts the request, so a failed
									// request leaves the button untouched.
									ValidateCodeUtils
											.getCoded(bt_get_validate_code);
								}
							});
				} else {
					ToastUtil.longToast("手机格式不正确！");
				}
			}
			break;
		case R.id.bt_confirm:
			if (StrUtil.canNotBeEmpty("不能为空", et_phone, et_code,
					et_new_password)) {
				// A password rejected by StrUtil.verifyPassWord stops here before any request.
				if(!StrUtil.verifyPassWord(et_new_password.getText().toString())){
					ToastUtil.longToast("不符合设置的密码规则");
				}else{
					// 重置密码
					JSONObject json = new JSONObject();
					try {
						// A JSONException is only logged, and the request is still posted with
						// whatever fields were set.
						json.put("loginName", et_phone.getText());
						json.put("plainPassword", et_new_password.getText());
						json.put("validateCode", et_code.getText());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					HttpRequestUtil.getInstance(this).post(
							BsHttpUrls.BS_FIND_PASSWRD, json,
							new BSHResponseListener(this, true) {
								@Override
								public void onResultOk(JSONObject result) {
									super.onResultOk(result);
									ToastUtil.longToast("密码重置成功！");
									// The phone and new password are handed to
									// BsLoginActivity.toLogin.
									BsLoginActivity
											.toLogin(BsFindPwdActivity.this,
													et_phone.getText()
															.toString(),
													et_new_password.getText()
															.toString());
								}
							});
				}
			}
			break;
		case R.id.bt_contact_service:
			// Contacting support needs no input, so it works even when the fields are empty.
			AlertUtil.alertCallService(this);
			break;
		}
	}

	@Override
	public void initCommonLayout() {
		setAbContentView(R.layout.activity_bs_find_pwd);
		getTitleBar().setTitleText(R.string.reset_password);
		setClick(bt_get_validate_code, bt_confirm, bt_contact_service);
	}

	@Override
	public void initData() {
	}

	public static void toFindPwd(Context context) {
		Intent intent = new Intent(context, BsFindPwdActivity.class);
		context.startActivity(intent);
	}
}
