/*
 * Edits an existing record with a title, remark, start and end time, phone, three address parts,
 * cost and member limit. UpdateAction puts the record as a string extra, initData parses it, and
 * initCommonLayout builds the form, presets the phone from the logged-in user and then fills the
 * fields from the record. submit posts getJson to the update URL, shows the server's msg and
 * finishes on success. validate checks the required fields, the member count and the order of the
 * two times.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.BasicResponseListenner;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.utils.CheckDateTimeClick;
import com.torretro.boss.utils.DateUtil;
import com.torretro.boss.utils.SPUtil;
import com.torretro.boss.utils.ToastUtil;
import com.drasalin.util.StrUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActionActivity extends UpdateBaseActivity {
    private LinearLayout ll_start_date, ll_end_date;
    private EditText et_title, et_remark, et_phone_number, et_place1, et_place2, et_place3, et_num, et_cost;
    private TextView tv_end_date, tv_start_date;

    @Override
    public void initCommonLayout() {
        super.initCommonLayout();
        setAbContentView(R.layout.activity_send_action);
        getTitleBar().setTitleText(R.string.update_action);

        // Tapping either row opens a picker bound to the matching TextView. getJson later sends
        // that text, and validateDate parses it.
        CheckDateTimeClick cdtc = new CheckDateTimeClick(this, tv_start_date,
                true, true);
        ll_start_date.setOnClickListener(cdtc);
        cdtc = new CheckDateTimeClick(this, tv_end_date, true, true);
        ll_end_date.setOnClickListener(cdtc);

        try {
            // The phone comes from the stored login user. showData runs afterwards and sets the
            // field again from the record.
            String phone = StrUtil.getNotNullStr(SPUtil.getLoginUserJson()
                    .getJSONObject("userInfo"), "phoneNumber");
            et_phone_number.setText(phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If initData could not parse the extra, action is null and showData leaves the form as it
        // is.
        showData(action);
    }

    @Override
    public void submit() {
        BasicResponseListenner brl = new BSHResponseListener(this, true) {

            @Override
            public void onResultOk(JSONObject result) {
                super.onResultOk(result);
                try {
                    // A response without "msg" is only logged, and the screen still finishes.
                    ToastUtil.shortToast(result.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finish();
            }
        };
        try {
            HttpRequestUtil.getInstance(this).post(BsHttpUrls.BS_ACTION_UPDATE, getJson(), brl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        // The Editable values are put as objects. They go into the request as the text each field
        // held when getJson ran.
        json.put("titleName", et_title.getText());
        json.put("remark", et_remark.getText());
        json.put("imageList", getImageList());
        json.put("beginTime", tv_start_date.getText());
        json.put("endTime", tv_end_date.getText());
        json.put("phoneNumber", et_phone_number.getText());
        json.put("city", et_place1.getText());
        json.put("region", et_place2.getText());
        json.put("street", et_place3.getText());
        json.put("cost", et_cost.getText());
        json.put("memberLimit", et_num.getText());
        return json;
    }

    @Override
    public boolean validate() {
        // canNotBeEmpty has already passed for et_num at this point, so parseInt receives
        // non-empty text. Only a negative count is rejected here, so "0" passes.
        if (StrUtil.canNotBeEmpty(getString(R.string.err_not_null), et_title,
                et_remark, et_place1, et_place2, et_place3, et_num, et_cost)) {
            int num = Integer.parseInt(et_num.getText().toString());
            if (num < 0) {
                ToastUtil.longToast("人数必须大于0");
                return false;
            }
            return validateDate();
        }
        return false;
    }

    private boolean validateDate() {
        try {
            // The pattern yyyy-MM-dd HH:mm is 16 characters, the same length showData trims the
            // stored times to.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date start_date = df.parse(tv_start_date.getText().toString());
            Date end_date = df.parse(tv_end_date.getText().toString());
            int result = DateUtil.compareDate(start_date, end_date);
            // Any non-negative compareDate result is refused, so a result of 0 fails as well.
            if (result >= 0) {
                ToastUtil.longToast("结束时间必须大于开始时间！");
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

    public static void UpdateAction(Activity activity, JSONObject json) {
        Intent intent = new Intent(activity, UpdateActionActivity.class);
        // The record travels as a JSON string. initData reads it back under the same "action" key.
        intent.putExtra("action", json.toString());
        activity.startActivity(intent);
    }

    private long id;
    private void showData(JSONObject json) {
        if (json != null) {
            et_title.setText(StrUtil.getNotNullStr(json, "titleName"));
            et_remark.setText(StrUtil.getNotNullStr(json, "remark"));
            et_phone_number.setText(StrUtil.getNotNullStr(json, "phoneNumber"));
            et_num.setText(StrUtil.getNotNullStr(json, "memberLimit"));
            et_cost.setText(StrUtil.getNotNullStr(json, "cost"));
            et_place1.setText(StrUtil.getNotNullStr(json, "city"));
            et_place2.setText(StrUtil.getNotNullStr(json, "region"));
            et_place3.setText(StrUtil.getNotNullStr(json, "street"));
            try {
                // getLong throws if id is missing. Because the images and both times come later in
                // the same try, they are then skipped.
                id = json.getLong("id");
                showImages(json.getJSONArray("imageList"));
                String beginTime = json.getString("beginTime");
                // Keeps only the first 16 characters, dropping anything after the minutes. Shorter
                // or empty values are shown unchanged.
                if(StrUtil.notNull(beginTime) && beginTime.length()>=16){
                    beginTime = beginTime.substring(0, 16);
                }
                tv_start_date.setText(beginTime);

                String endTime = json.getString("endTime");
                if (StrUtil.notNull(endTime) && endTime.length()>=16) {
                    endTime = endTime.substring(0, 16);
                } else {
                    // A missing or shorter end time shows the allway string instead of a time.
                    endTime = getString(R.string.allway);
                }
                tv_end_date.setText(endTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    JSONObject action;

    @Override
    public void initData() {
        String actionJson = getIntent().getStringExtra("action");
        try {
            // A malformed extra is only logged and leaves action null.
            action = new JSONObject(actionJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
