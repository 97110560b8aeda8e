/*
 * Password-change screen: on submit it checks the three fields locally and posts the old and new
 * passwords. On success it shows a toast, stores the new password in the saved login JSON and
 * closes.
 */
package com.torretro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ab.util.AbToastUtil;
import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.utils.SPUtil;
import com.torretro.boss.utils.ToastUtil;
import com.drasalin.util.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BsUpdatePasswordActivity extends WskCommonActivity {
	private EditText et_old_password, et_new_password, et_new_password_again;
	private Button bt_submit;
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_submit:
			// The request is sent only when validate returns true; otherwise validate has already
			// shown the error.
			if(validate())
				try {
					HttpRequestUtil.getInstance(this).post(
							BsHttpUrls.BS_PASSWORD_UPDATE,
							getJson(), new BSHResponseListener(this, true){
								@Override
								public void onResultOk(JSONObject result) {
									super.onResultOk(result);
									ToastUtil.longToast("修改成功！");
									JSONObject json = SPUtil.getLoginJson();
									try {
										// Keeps the saved login credentials matched with the new
										// password.
										json.put("password", et_new_password.getText());
										SPUtil.saveLoginJson(json);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									finish();
								}
					});
				} catch (JSONException e) {e.printStackTrace();}
			break;
		}
	}
	/**
	 * Key mapping: "plainPassword" carries the new password and "password" carries the old one.
	 */
	private JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("plainPassword", et_new_password.getText());
		json.put("password", et_old_password.getText());
		return json;
	}

	/**
	 * Checks run in order and only the first failure is reported: empty fields, a new password
	 * outside 6 to 16 characters, a mismatched repeat, then StrUtil.verifyPassWord. For example,
	 * "abc" fails on length before the repeat is compared.
	 */
	private boolean validate() {
		boolean legal = false;
		if (StrUtil.canNotBeEmpty(
				"不能为空！",
				et_old_password,
				et_new_password, et_new_password_again)) {
			String newPassword = et_new_password
					.getText().toString();
			String newPasswordAgain = et_new_password_again
					.getText().toString();
			if (newPassword.length() < 6
					|| newPassword.length() > 16) {
				et_new_password.setError("密码位数不正确");
			} else if (!newPassword
					.equals(newPasswordAgain)) {
				AbToastUtil.showToast(this,
						"两次新密码不一致！");
			} else if (!StrUtil.verifyPassWord(newPassword)) {
				et_new_password.setError("不符合设置的密码规则");
			} else {
				legal = true;
			}
		}
		return legal;
	}

	@Override
	public void initCommonLayout() {
		setAbContentView(R.layout.activity_bs_update_pwd);
		setClick(bt_submit);
		getTitleBar().setTitleText(R.string.update_password);
	}

	@Override
	public void initData() {
	}
	
	/**
	 * Started without a result; the screen closes itself after a successful change.
	 */
	public static void toUpdatePwd(Context context){
		Intent intent = new Intent(context, BsUpdatePasswordActivity.class);
		context.startActivity(intent);
	}
}
