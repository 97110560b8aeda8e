/*
 * Edits a demand-type record. It holds a type chosen from a string array, title, remark, phone,
 * number, price, a start date, an optional end date shown as the allway hint when absent, and
 * images. The flow matches the other edit screens: updateNeed passes the record as "needJson",
 * initData parses it, initCommonLayout builds the form and then showData fills it, and submit
 * posts getJson and finishes on success. Dates here are day-precision only. An empty end date is
 * left out of the request, which is how an open-ended record is sent.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.BasicResponseListenner;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.ui.fragment.BsDynamicFragment;
import com.torretro.boss.utils.AlertUtil;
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

public class UpdateNeedActivity extends UpdateBaseActivity {
    private LinearLayout ll_type, ll_start_date, ll_end_date;
    private TextView tv_type, tv_start_date, tv_end_date;
    private EditText et_title, et_remark, et_phone_number, et_num, et_price;

    private JSONObject need;
    private String[] selections;
    private int type;
    private DialogFragment df;

    @Override
    public void onClick(View v) {
        // The base class handles the title-bar confirm icon first, then the switch handles the
        // type row.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_type:
                df = AlertUtil.alert(this, null, selections,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0,
                                                    View arg1, int position, long arg3) {
                                // The tapped position is stored as type and sent as sdType.
                                setType(position);
                                if (df != null) {
                                    df.dismiss();
                                }
                            }
                        });
                break;
        }
    }

    private void setType(int type) {
        this.type = type;
        // type must be a valid index into selections, which also applies to the sdType value
        // showData passes in.
        tv_type.setText(selections[type]);
    }

    @Override
    public void initCommonLayout() {
        super.initCommonLayout();
        setAbContentView(R.layout.activity_send_need);
        getTitleBar().setTitleText(R.string.update_need);
        setClick(ll_type, ll_start_date, ll_end_date);
        selections = getResources().getStringArray(R.array.need_types);
        // type is still 0 here, so the first entry is shown until showData applies the record's
        // sdType.
        setType(type);
        CheckDateTimeClick cdtc = new CheckDateTimeClick(this, tv_start_date,
                true, false);
        ll_start_date.setOnClickListener(cdtc);
        cdtc = new CheckDateTimeClick(this, tv_end_date, true, false);
        ll_end_date.setOnClickListener(cdtc);
        // Only the end-date picker gets this cancel button. Pressing it clears the field back to
        // the empty allway hint.
        cdtc.setCancelString(getString(R.string.allway));
        cdtc.setCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initEndDate();
            }
        });
        initEndDate();
        try {
            String phone = StrUtil.getNotNullStr(SPUtil.getLoginUserJson()
                    .getJSONObject("userInfo"), "phoneNumber");
            // The phone is preset from the login user, and showData sets it again from the record.
            et_phone_number.setText(phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showData(need);
    }

    private long id;
    private void showData(JSONObject json) {
        if (json != null) {
            et_title.setText(StrUtil.getNotNullStr(json, "titleName"));
            et_remark.setText(StrUtil.getNotNullStr(json, "remark"));
            et_phone_number.setText(StrUtil.getNotNullStr(json, "phoneNumber"));
            et_num.setText(StrUtil.getNotNullStr(json, "number"));
            et_price.setText(StrUtil.getNotNullStr(json, "price"));
            try {
                id = json.getLong("id");
                showImages(json.getJSONArray("imageList"));
                String beginTime = json.getString("beginTime");
                // Keeps the first 10 characters, the yyyy-MM-dd part. Shorter values are shown
                // unchanged.
                if(StrUtil.notNull(beginTime) && beginTime.length()>=10){
                    beginTime = beginTime.substring(0, 10);
                }
                tv_start_date.setText(beginTime);
                String endTime = json.getString("endTime");
                if (StrUtil.notNull(endTime) && endTime.length()>=10) {
                    endTime = endTime.substring(0, 10);
                    tv_end_date.setText(endTime);
                } else {
                    // A missing or short end time leaves the text empty, so getJson omits endTime.
                    initEndDate();
                }

                // Read last, so any earlier missing key leaves the type at its previous value.
                setType(json.getInt("sdType"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initEndDate() {
        tv_end_date.setText("");
        tv_end_date.setHint(R.string.allway);
    }

    @Override
    public void submit() {
        BasicResponseListenner brl = new BSHResponseListener(this, true) {

            @Override
            public void onResultOk(JSONObject result) {
                super.onResultOk(result);
                ToastUtil.shortToast("修改成功！");
                BsDynamicFragment.frensh(UpdateNeedActivity.this, BsDynamicFragment.frenshNeed);
                finish();
            }
        };
        try {
            HttpRequestUtil.getInstance(this).post(BsHttpUrls.BS_NEED_UPDATE, getJson(), brl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("imageList", getImageList());
        json.put("remark", et_remark.getText());
        json.put("price", et_price.getText());
        json.put("number", et_num.getText());
        json.put("titleName", et_title.getText());
        json.put("beginTime", tv_start_date.getText());
        json.put("phoneNumber", et_phone_number.getText());
        json.put("sdType", type);
        // An empty end date means open-ended, and the endTime key is then left out entirely.
        if (!TextUtils.isEmpty(tv_end_date.getText())) {
            json.put("endTime", tv_end_date.getText());
        }
        return json;
    }

    @Override
    public boolean validate() {
        // Only title and remark are required. Number and price may be empty.
        if (StrUtil.canNotBeEmpty(getString(R.string.err_not_null), et_title,
                et_remark)) {
            return validateDate();
        }
        return false;
    }

    private boolean validateDate() {
        // Date order is only compared when this check passes for the end-date view.
        if (StrUtil.notNull(tv_end_date)) {
            try {
                // Day precision means a start and end on the same day compare as equal and are
                // refused below. Unparsable text falls through to true.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Date start_date = df.parse(tv_start_date.getText().toString());
                Date end_date = df.parse(tv_end_date.getText().toString());
                int result = DateUtil.compareDate(start_date, end_date);
                if (result >= 0) {
                    ToastUtil.longToast("结束时间必须大于开始时间！");
                    return false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public static void updateNeed(Activity activity, JSONObject need) {
        Intent intent = new Intent(activity, UpdateNeedActivity.class);
        // The extra key must match the "needJson" key read in initData.
        intent.putExtra("needJson", need.toString());
        activity.startActivity(intent);
    }

    @Override
    public void initData() {
        String needJson = getIntent().getStringExtra("needJson");
        try {
            // A malformed extra is only logged and leaves need null, so showData fills nothing.
            need = new JSONObject(needJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
