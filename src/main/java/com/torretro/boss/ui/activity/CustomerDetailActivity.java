/*
 * Shows and edits one customer's record. The activity opens either with the detail as a JSON
 * string or with just a customer id; either way it fetches fresh detail by id and fills five text
 * fields, storing each loaded value as the field's tag. Text watchers compare every field with its
 * tag so the OK icon appears only while something differs; OK posts the update, tells the customer
 * list to refresh and closes. When the record has a "talk" entry, order list and session shortcuts
 * appear, and coming back from the session with RESULT_OK reloads the record.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbToastUtil;
import com.torretro.boss.R;
import com.torretro.boss.config.WskHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.ui.fragment.WskCustomerIndexFragment;
import com.torretro.boss.utils.ImageUtil;
import com.drasalin.util.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDetailActivity extends WskCommonActivity {

    private EditText et_name, et_number, et_phone, et_email, et_desc;
    private ImageView iv_photo;
    /**
     * Raw JSON handed in by toCustomerDetail(Activity, String); parsed into jsonDetail by
     * initData.
     */
    private String detail;
    private JSONObject jsonDetail;
    /**
     * Appended to the detail URL; when detail was given it is taken from that JSON's "id".
     */
    private long customerId;
    private LinearLayout ll_to;
    private ImageButton ib_order, ib_talk;

    @Override
    public void onClick(View v) {
        // The OK icon saves; the order and talk buttons respond only after setViewData has
        // registered them.
        if (v == getIvRight()) {
            update();
        } else if (v == ib_order) {
            try {
                // The order list gets both the customer id and the id of the customer's "talk"
                // object.
                OrderListActivity.toCustomerOrderList(this, customerId, jsonDetail.getJSONObject("talk").getLong("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (v == ib_talk) {
            try {
                // Opened for a result with requestCodeTalk so onActivityResult can reload the
                // record afterwards.
                SessionRoomActivity.toSessionRoom(this, jsonDetail.getJSONObject("talk"), requestCodeTalk);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置文本修改后的效果
     * 
     * @param tvs 文本控件
     */
    private void setTextChange(final TextView... tvs) {
        // Each watcher checks all fields, not just its own, so the icon hides again once every
        // field is back to its loaded value: editing a name from "Li" to "Lin" shows it, and
        // changing it back to "Li" hides it.
        for (TextView tv : tvs) {
            tv.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    boolean hasUpdate = false;
                    for (TextView tv : tvs) {
                        // The tag holds the value last loaded; a field with no tag yet compares
                        // unequal and counts as changed.
                        if (!tv.getText().toString().equals(tv.getTag())) {
                            hasUpdate = true;
                            break;
                        }
                    }
                    getIvRight().setVisibility(hasUpdate ? View.VISIBLE : View.INVISIBLE);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {}
            });
        }
    }

    @Override
    public void initCommonLayout() {
        setAbContentView(R.layout.activity_customer_detail);

        getTitleBar().setTitleText(R.string.customer_detail);
        getIvRight().setImageResource(R.drawable.selector_ok);
        // Hidden until an edit makes the text differ from the loaded values.
        getIvRight().setVisibility(View.INVISIBLE);
        getTitleBar().getRightLayout().setVisibility(View.VISIBLE);
        // Hidden until the loaded data shows a non-empty "talk".
        ll_to.setVisibility(View.GONE);
        // A detail passed in is shown immediately, and its id is read first because requestData
        // builds the URL from customerId.
        if (jsonDetail != null) {
            setViewData();
            try {
                customerId = jsonDetail.getLong("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Both branches fetch from the server with the progress flag on, so passed-in detail
            // is always refreshed.
            requestData(true);
        } else {
            requestData(true);
        }
    }

    private void requestData(boolean show) {
        BSHResponseListener responseListener = new BSHResponseListener(this, show) {

            @Override
            public void onResultOk(JSONObject result) {
                super.onResultOk(result);
                // The server response replaces the cached detail, so later updates use its "id"
                // and "talk".
                jsonDetail = result;
                setViewData();
            }

        };
        HttpRequestUtil.getInstance(this).get(WskHttpUrls.WSK_CUSTOMER_DETAIL + customerId, responseListener);
    }

    private void setViewData() {
        if (jsonDetail != null) {
            try {
                // Each value is set both as text and as tag; the tag is the baseline for change
                // detection. getString throws when a key is missing, which skips the remaining
                // fields and lands in the catch below.
                String str = getStr(jsonDetail.getString("customerName"));
                et_name.setText(str);
                et_name.setTag(str);
                str = getStr(jsonDetail.getString("customerNumber"));
                et_number.setText(str);
                et_number.setTag(str);
                str = getStr(jsonDetail.getString("phoneNumber"));
                et_phone.setText(str);
                et_phone.setTag(str);
                str = getStr(jsonDetail.getString("email"));
                et_email.setText(str);
                et_email.setTag(str);
                str = getStr(jsonDetail.getString("remark"));
                et_desc.setText(str);
                et_desc.setTag(str);
                final String headimgurl = jsonDetail.getString("headimgurl");
                // The photo and its tap-to-enlarge handler are set only when a non-empty image URL
                // exists.
                if (StrUtil.notNull(headimgurl)) {
                    ImageUtil.loadCustomerPhoto(headimgurl, iv_photo);
                    iv_photo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowImageActivity.showImage(CustomerDetailActivity.this, headimgurl);
                        }
                    });
                }
                setClick(getIvRight());
                // The shortcut row appears only when "talk" exists and its string form is
                // non-empty.
                if (jsonDetail.has("talk")) {
                    String talk = jsonDetail.getString("talk");
                    if (StrUtil.notNull(talk)) {
                        ll_to.setVisibility(View.VISIBLE);
                        setClick(ib_order, ib_talk);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Watchers are attached even when jsonDetail is null, in which case the fields carry no
        // tags.
        setTextChange(et_name, et_number, et_phone, et_email, et_desc);

    }

    private String getStr(String str) {
        // Maps any value StrUtil.isNull accepts to "", so text and tag never hold null.
        return StrUtil.isNull(str) ? "" : str;
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        try {
            // detail is null when opened by id; a parse failure also leaves jsonDetail null, so
            // initCommonLayout takes the fetch-only branch.
            if (detail != null) {
                jsonDetail = new JSONObject(detail);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void update() {
        String name = et_name.getText().toString();
        // The name is required; an empty name shows an error on the field and sends nothing.
        if (TextUtils.isEmpty(name)) {
            et_name.setError(getString(R.string.err_not_null));
            return;
        }
        String number = et_number.getText().toString();
        String phone = et_phone.getText().toString();
        String email = et_email.getText().toString();
        String desc = et_desc.getText().toString();
        JSONObject json = new JSONObject();
        try {
            // The id comes from jsonDetail and all five fields are sent, unchanged ones included.
            json.put("id", jsonDetail.getLong("id"));
            json.put("customerName", name);
            json.put("customerNumber", number);
            json.put("phoneNumber", phone);
            json.put("email", email);
            json.put("remark", desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BSHResponseListener responseListener = new BSHResponseListener(this, true) {

            @Override
            public void onResultOk(JSONObject result) {
                super.onResultOk(result);
                AbToastUtil.showToast(CustomerDetailActivity.this, R.string.update_ok);
                // Tells the customer list to reload before this screen closes, so it shows the
                // edited values.
                WskCustomerIndexFragment.freshen(CustomerDetailActivity.this);
                CustomerDetailActivity.this.finish();
            }
        };

        HttpRequestUtil.getInstance(this).post(WskHttpUrls.WSK_CUSTOMER_UPDATE, json, responseListener);

    }

    /**
     * 启动客户详情页面
     * 
     * @param activity 启动页面
     */
    public static void toCustomerDetail(Activity activity, String detail) {
        Intent intent = new Intent(activity, CustomerDetailActivity.class);
        intent.putExtra("detail", detail);
        activity.startActivity(intent);
    }

    /**
     * 启动客户详情页面
     * 
     * @param activity 启动页面
     */
    public static void toCustomerDetail(Activity activity, long customerId) {
        Intent intent = new Intent(activity, CustomerDetailActivity.class);
        intent.putExtra("customerId", customerId);
        activity.startActivity(intent);
    }

    /**
     * A final field with a constant initializer is a constant variable, which lets it serve as a
     * switch case label below.
     */
    final int requestCodeTalk = 11;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case requestCodeTalk:
                if (resultCode == Activity.RESULT_OK) {
                    // Reloads with the show flag false, unlike the initial load, after the session
                    // screen returns RESULT_OK.
                    requestData(false);
                }
                break;
            default:
                break;
        }
    }

}
