/*
 * Runs a three-step phone registration in which each step is a fresh instance of this activity,
 * started by toRegister with the step number, phone and validation code as extras. Step 1 checks
 * the phone number and requests a code, step 2 sends the entered code for verification, and step 3
 * collects name and password and posts the registration, then hands over to login. initData picks
 * the layout and title for the current step, and initCommonLayout must run after it because it
 * inflates that layout and wires only that step's widgets.
 */
package com.torretro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.util.AbToastUtil;
import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.utils.ValidateCodeUtils;
import com.drasalin.util.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BsRegisterActivity extends WskCommonActivity {

    private Button bt_next;

    private EditText et_phone;

    private Button bt_get_validate_code;

    private CheckBox cb_readed;
    private TextView tv_protocol;

    private EditText et_validate_code;

    private String phone;

    private String validateCode;

    /**
     * Current step, 1 to 3; it selects the layout, the widget wiring, the text watcher branch and
     * what bt_next does.
     */
    private int step;

    private int layoutResId;
    private int titleId;
    private EditText et_name;
    private EditText et_password;
    private EditText et_password_again;
    private Button bt_submit;

    /**
     * Requests a code for the given phone; on success it shows a toast and, only from step 1,
     * opens step 2 carrying this phone, while a resend from step 2 stays on the same screen.
     */
    public void getCode(final String phone) {
        HttpRequestUtil.getInstance(this).get(BsHttpUrls.BS_REGISTER_VALIDATE_CODE + phone, new BSHResponseListener(this, true) {
            @Override
            public void onResultOk(JSONObject result) {
                super.onResultOk(result);
                AbToastUtil.showToast(BsRegisterActivity.this, "验证码发送成功！");
                if (step == 1) {
                    toRegister(BsRegisterActivity.this, 2, phone, null);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_get_validate_code:
                // Hands the button to ValidateCodeUtils before the request goes out; the resend
                // uses the phone field, not anything typed on this screen.
                ValidateCodeUtils.getCoded(bt_get_validate_code);
                getCode(phone);
                break;
            case R.id.bt_submit:
                String password = et_password.getText().toString();
                // Length must be 6 to 16 characters inclusive, so "abc12" (5 characters) is
                // rejected here before the match and format checks run.
                if (password.length() < 6 || password.length() > 16) {
                    AbToastUtil.showToast(BsRegisterActivity.this, R.string.password_too_short);
                    return;
                }
                final String passwordAgain = et_password_again.getText().toString();
                if (!(password.equals(passwordAgain))) {
                    AbToastUtil.showToast(BsRegisterActivity.this, R.string.password_are_consistent);
                    return;
                }
                // The format check shows the same message as the length check.
                if (!StrUtil.verifyPassWord(password)) {
                    AbToastUtil.showToast(BsRegisterActivity.this, R.string.password_too_short);
                    return;
                }
                String name = et_name.getText().toString();
                // passwordAgain is sent, which at this point equals password.
                register(name, passwordAgain);
                break;
            case R.id.tv_protocol:
                WebViewActivity.toWebViewActivity(this, BsHttpUrls.BS_USER_AGREEMENT, getString(R.string.protocol), false);
                break;
            case R.id.bt_next:
                if (step == 1) {
                    // This local shadows the phone field; only a number passing StrUtil.isMobile
                    // triggers the code request.
                    String phone = et_phone.getText().toString();
                    if (StrUtil.isMobile(phone)) {
                        getCode(phone);
                    } else {
                        AbToastUtil.showToast(BsRegisterActivity.this, R.string.err_phone_number);
                    }
                } else if (step == 2) {
                    final String code = et_validate_code.getText().toString();
                    validateVCode(code);
                }
                break;
        }
    }

    /**
     * Posts the entered code with the phone field; on success it opens step 3 carrying both, so
     * the code reaches the final registration request.
     */
    private void validateVCode(final String code) {
        try {
            JSONObject json = new JSONObject();
            json.put("validateCode", code);
            json.put("phoneNumber", phone);
            HttpRequestUtil.getInstance(this).post(BsHttpUrls.BS_VALIDATE＿VCODE, json, new BSHResponseListener(this, true) {
                @Override
                public void onResultOk(JSONObject result) {
                    super.onResultOk(result);
                    //验证成功
                    toRegister(BsRegisterActivity.this, 3, phone, code);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the registration built from the step-3 inputs; the password is kept for onRegisterOk
     * so login starts with the same credentials.
     */
    private void register(String name, final String password) {
        JSONObject json = getRegisterJson(name, password);
        HttpRequestUtil.getInstance(this).post(BsHttpUrls.BS_REGISTER, json, new BSHResponseListener(this, true) {
            @Override
            public void onResultOk(JSONObject result) {
                super.onResultOk(result);
                onRegisterOk(password);
            }
        });
    }

    private JSONObject getRegisterJson(String name, String password) {
        JSONObject json = new JSONObject();
        try {
            // The phone number doubles as the login name.
            json.put("loginName", phone);
            json.put("validateCode", validateCode);
            json.put("phoneNumber", phone);
            json.put("plainPassword", password);
            json.put("aliasName", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void onRegisterOk(String password) {
        AbToastUtil.showToast(BsRegisterActivity.this, R.string.register_ok);
        BsLoginActivity.toLogin(this, phone, password);
    }

    @Override
    public void initCommonLayout() {
        // Relies on layoutResId and titleId chosen in initData for this step.
        setAbContentView(layoutResId);
        getTitleBar().setTitleText(titleId);
        switch (step) {
            case 1:
                initRegister1();
                break;
            case 2:
                initRegister2();
                break;
            case 3:
                initRegister3();
                break;
        }
    }

    /**
     * The listener is attached before setChecked(true), so whenever that call changes the box's
     * state it also re-evaluates bt_next.
     */
    private void initRegister1() {
        cb_readed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeBtNext1State();
            }
        });
        cb_readed.setChecked(true);
        et_phone.addTextChangedListener(watcher);
        setClick(bt_next, tv_protocol);
    }

    private void changeBtNext1State() {
        // Next is enabled only while the phone box is non-empty and the agreement box is checked;
        // the number format is checked later, on click.
        bt_next.setEnabled(et_phone.getText().length() > 0 && cb_readed.isChecked());
    }

    private void initRegister3() {
        setClick(bt_submit);
        et_name.addTextChangedListener(submitWatcher);
        et_password.addTextChangedListener(submitWatcher);
        et_password_again.addTextChangedListener(submitWatcher);
    }

    /**
     * Step 3 watcher: submit is enabled only when name and both password fields are non-empty; the
     * length and match rules are left to the click handler.
     */
    private TextWatcher submitWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable s) {
            bt_submit.setEnabled(!TextUtils.isEmpty(et_name.getText()) && !TextUtils.isEmpty(et_password.getText()) && !TextUtils.isEmpty(et_password_again.getText()));
        }
    };

    /**
     * On entry to step 2 the resend button goes to ValidateCodeUtils, as the code was already
     * requested in step 1.
     */
    private void initRegister2() {
        setClick(bt_next, bt_get_validate_code);
        ValidateCodeUtils.getCoded(bt_get_validate_code);
        et_validate_code.addTextChangedListener(watcher);
    }

    /**
     * Shared by the phone box in step 1 and the code box in step 2, so it branches on step to pick
     * which button rule applies.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (step) {
                case 1:
                    changeBtNext1State();
                    break;
                case 2:
                    bt_next.setEnabled(s.length() > 0);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initData() {
        // Step 1 layout and title are the defaults; any step other than 2 or 3 keeps them.
        layoutResId = R.layout.bs_register_1;
        titleId = R.string.user_register;
        switch (step) {
            case 2:
                layoutResId = R.layout.bs_register_2;
                titleId = R.string.validate_phone;
                break;
            case 3:
                layoutResId = R.layout.bs_register_3;
                titleId = R.string.submit_register;
                break;
        }
    }

    /**
     * Starts a new instance for the given step; phone and validateCode may be null in the earlier
     * steps.
     */
    public static void toRegister(Context context, int step, String phone, String validateCode) {
        Intent intent = new Intent(context, BsRegisterActivity.class);
        intent.putExtra("step", step);
        intent.putExtra("phone", phone);
        intent.putExtra("validateCode", validateCode);
        context.startActivity(intent);
    }

    public static void toRegister(Context context) {
        toRegister(context, 1, null, null);
    }
}
