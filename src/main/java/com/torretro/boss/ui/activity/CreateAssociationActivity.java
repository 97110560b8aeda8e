/*
 * Form for applying to create an association. On layout it fills the phone field from the stored
 * login user and loads the association types into the spinner. The code button sends an SMS
 * verification code only for a number accepted by StrUtil.isMobile. Submit checks four required
 * fields, posts all fields as JSON and closes the screen once the server answers OK.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.utils.AssociationUtil;
import com.torretro.boss.utils.SPUtil;
import com.torretro.boss.utils.ToastUtil;
import com.torretro.boss.utils.ValidateCodeUtils;
import com.drasalin.util.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAssociationActivity extends WskCommonActivity {

    private TextView et_user_name, et_phone, et_validate_code, et_association_name, et_desc, et_web_url, et_place;
    private Spinner sp_type;
    private Button bt_submit, bt_get_code;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit:
                submit();
                break;
            case R.id.bt_get_code:
                // A verification code is requested only for a number that passes StrUtil.isMobile;
                // otherwise a toast is shown and no request is made.
                if (StrUtil.isMobile(et_phone.getText().toString())) {// 真确的电话号码
                    getCode();
                } else {
                    ToastUtil.longToast("请输入真确的手机号码！");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initCommonLayout() {
        setAbContentView(R.layout.activity_create_association);
        getTitleBar().setTitleText("创建社群申请");
        // 手机号码
        JSONObject login_user = SPUtil.getLoginUserJson();
        try {
            // The phone number comes from the "userInfo" object of the stored login JSON; if that
            // object is absent the error is logged and the field stays as laid out.
            JSONObject userInfo = login_user.getJSONObject("userInfo");
            String phone = StrUtil.getNotNullStr(userInfo, "phoneNumber");
            et_phone.setText(phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Fills the spinner through a request; its selected item later becomes "teamType".
        AssociationUtil.requestAssociationTypes(this, sp_type);

        setClick(bt_submit, bt_get_code);
    }

    @Override
    public void initData() {
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        BSHResponseListener responseListener = new BSHResponseListener(this, true) {
            @Override
            public void onResultOk(JSONObject result) {
                super.onResultOk(result);
                ToastUtil.longToast("验证码发送成功，请注意查收短信");
                // The button goes to ValidateCodeUtils only after the server confirms the SMS was
                // sent.
                ValidateCodeUtils.getCoded(bt_get_code);
            }
        };
        // The phone number is appended to the URL path, not sent as a body.
        HttpRequestUtil.getInstance(this).get(
                BsHttpUrls.BS_ASSOCIATION_CREATE_VAIDATE + et_phone.getText(), responseListener);

    }

    /**
     * 验证社群表单
     * 
     * @return boolean
     */
    private boolean validate() {
        // Only the applicant name, phone, code and association name are required; description,
        // website, address and type may be left empty.
        return StrUtil.canNotBeEmpty("不能为空", et_user_name, et_phone, et_validate_code, et_association_name);
    }

    /**
     * 获取创建社群的请求json
     * 
     * @return JSONObject
     */
    private JSONObject getCreateJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("createName", et_user_name.getText());
            json.put("phoneNumber", et_phone.getText());
            json.put("validateCode", et_validate_code.getText());
            json.put("teamName", et_association_name.getText());
            json.put("teamDesc", et_desc.getText());
            json.put("website", et_web_url.getText());
            json.put("address", et_place.getText());
            // If the spinner has no items yet, getSelectedItem returns null and JSONObject.put
            // with null drops the "teamType" key.
            json.put("teamType", sp_type.getSelectedItem());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void submit() {
        // A form that fails validation sends nothing.
        if (validate()) {// 验证表单
            BSHResponseListener responseListener = new BSHResponseListener(this, true) {
                @Override
                public void onResultOk(JSONObject result) {
                    super.onResultOk(result);
                    ToastUtil.shortToast("申请提交成功！");
                    // The screen closes only after the server accepts the application.
                    CreateAssociationActivity.this.finish();
                }
            };
            HttpRequestUtil.getInstance(this).post(BsHttpUrls.BS_ASSOCIATION_CREATE, getCreateJson(),
                    responseListener);
        }
    }

    public static void toCreateAssociation(Activity activity) {
        Intent intent = new Intent(activity, CreateAssociationActivity.class);
        activity.startActivity(intent);
    }
}
