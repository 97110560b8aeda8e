/*
 * Lets an operator manage one association member: show the member's dues and silence state, change
 * the silence period or the dues due date, send a dues reminder, or remove the member. toAME
 * serializes the member record into the "result" extra; initData parses it into detail, and
 * initCommonLayout then fetches fresh detail, which showData renders and wires to click handlers.
 * Silence and due-date changes post through upMember, which re-fetches the detail and sets
 * RESULT_OK so the caller knows to reload, while delete sets RESULT_OK and finishes.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.fragment.AbSampleFragment;
import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.utils.AlertUtil;
import com.torretro.boss.utils.CheckDateTimeClick;
import com.torretro.boss.utils.ToastUtil;
import com.drasalin.util.DateUtil;
import com.drasalin.util.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AMEActivity extends WskCommonActivity {

    private TextView tv_cost_remnant;
    private Button bt_cost_remind;
    private LinearLayout ll_cost_date;
    private TextView tv_cost_date;
    private CheckBox cb_jy;
    private LinearLayout ll_jy;
    private LinearLayout ll_jy_days;
    private TextView tv_jy_remnant;
    private Button bt_delete;
    /**
     * Parsed from the "result" extra; requestData takes its ids from here, while the remind,
     * delete and update requests use the userId and teamId fields instead.
     */
    private JSONObject detail;
    private long userId;
    private long teamId;
    private int position;
    private String result;
    private String title;
    /**
     * Assigned in initData and used by every click request, so initData must have run before any
     * click arrives.
     */
    private HttpRequestUtil hru;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_jy:
                // With silence off, the row opens the days dialog; with silence on, a tap sends a
                // period of 0 straight away, without a dialog.
                if (!cb_jy.isChecked()) {
                    jy();
                } else {
                    upJy("0");
                }
                break;
            // The days row reopens the dialog only while silence is on, to change its length.
            case R.id.ll_jy_days:
                if (cb_jy.isChecked()) {
                    jy();
                }
                break;
            case R.id.bt_cost_remind: {
                JSONObject json = new JSONObject();
                try {
                    json.put("userId", userId);
                    json.put("teamId", teamId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only the two ids are posted; the toast appears only once the listener reports
                // success.
                hru.post(BsHttpUrls.BS_ASSOCIATION_MEMBER_COST_REMID, json, new BSHResponseListener(this, true) {
                    @Override
                    public void onResultOk(JSONObject json) {
                        super.onResultOk(json);
                        ToastUtil.shortToast("提醒成功");
                    }
                });
            }
            break;
            case R.id.bt_delete:
                // The ids travel in the URL path as teamId/userId; on success the screen returns
                // RESULT_OK and closes.
                hru.get(BsHttpUrls.BS_ASSOCIATION_MEMBER_DEL + teamId + "/" + userId, new BSHResponseListener(this, true) {
                    @Override
                    public void onResultOk(JSONObject json) {
                        super.onResultOk(json);
                        AMEActivity.this.setResult(RESULT_OK);
                        AMEActivity.this.finish();
                    }
                });
                break;
        }
    }

    /**
     * Builds a days prompt whose only exits are its two buttons, since setCancelable(false) is
     * applied to the returned fragment.
     */
    private void jy() {
        View view = getLayoutInflater().inflate(R.layout.alert_cost_days_confirm, null);
        final AbSampleFragment asf = AlertUtil.alert(this, view);
        final EditText et_days = (EditText) view.findViewById(R.id.et_days);
        // Prefills with the shown period, which is empty when no silence days remain (see
        // showData).
        et_days.setText(tv_jy_remnant.getText());
        et_days.setHint("禁言天数");
        view.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                asf.dismiss();
                // The text is passed on unchecked; upJy's parse decides whether a period is sent.
                CharSequence days = et_days.getText();
                upJy(days);
            }
        });
        view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                asf.dismiss();
            }
        });
        asf.setCancelable(false);
    }

    /**
     * days should be a plain decimal integer such as "7" or "0". It is sent as a JSON number, not as
     * text. Anything else, such as an empty field, sends no silentPeriod.
     */
    private void upJy(CharSequence days) {
        JSONObject json = new JSONObject();
        try {
            json.put("teamId", teamId);
            json.put("userId", userId);
            json.put("silentPeriod", Integer.parseInt(days.toString()));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        upMember(json);
    }

    private void upDueDate(String duStr) {
        JSONObject json = new JSONObject();
        // The text is parsed with the same yyyy-MM-dd pattern showData uses to print it, and the
        // resulting long is sent under dueDate.
        long due = DateUtil.convertToLong(duStr, "yyyy-MM-dd");
        try {
            json.put("teamId", teamId);
            json.put("userId", userId);
            json.put("dueDate", due);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        upMember(json);
    }

    /**
     * Shared sender for silence and due-date changes: both post to one endpoint, and on success
     * the screen reloads its detail and marks the result OK but stays open.
     */
    private void upMember(JSONObject json) {
        hru.post(BsHttpUrls.BS_ASSOCIATION_MEMBER_JY_COST, json, new BSHResponseListener(this, true) {
            @Override
            public void onResultOk(JSONObject json) {
                super.onResultOk(json);
                AMEActivity.this.requestData();
                AMEActivity.this.setResult(RESULT_OK);
            }
        });
    }

    private void requestData() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", detail.getLong("userId"));
            json.put("teamId", detail.getLong("teamId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The response object itself goes to showData, so it must carry the dueDate, silentPeriod,
        // silentRemainingDays and dueRemainingDays keys.
        HttpRequestUtil.getInstance(this).post(BsHttpUrls.BS_ASSOCIATION_MEMBER_DETAIL, json, new BSHResponseListener(this, true) {
            @Override
            public void onResultOk(JSONObject jsonObject) {
                super.onResultOk(jsonObject);
                AMEActivity.this.showData(jsonObject);
            }
        });
    }

    private void showData(JSONObject json) {
        try {
            // A new date picker is bound to the date row on each render; its confirm sends
            // whatever text tv_cost_date holds at that moment through upDueDate.
            CheckDateTimeClick cdtc = new CheckDateTimeClick(this, tv_cost_date, true, false);
            cdtc.setConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AMEActivity.this.upDueDate(tv_cost_date.getText().toString());
                }
            });
            ll_cost_date.setOnClickListener(cdtc);
            // getString throws when dueDate is absent, which skips every later line, including
            // setClick.
            if (StrUtil.notNull(json.getString("dueDate"))) {
                tv_cost_date.setText(DateUtil.convertToStr(json.getLong("dueDate"), "yyyy-MM-dd"));
            } else {
                tv_cost_date.setText("");
            }
            int silent = json.getInt("silentPeriod");
            // Example: silentPeriod 7 with silentRemainingDays 3 labels the box "禁言（7天）", checks
            // it and shows 7 in the days field; with 0 days remaining the box is unchecked and the
            // field empty.
            cb_jy.setText("禁言（" + silent + "天）");
            int silentRem = json.getInt("silentRemainingDays");
            cb_jy.setChecked(silentRem > 0);
            if (silentRem == 0) {
                tv_jy_remnant.setText("");
            } else {
                tv_jy_remnant.setText(silent + "");
            }
            int pasDays = json.getInt("dueRemainingDays");
            // Zero or fewer days counts as expired, and the number is printed as given, so -5
            // appears as "-5" in red.
            if (pasDays > 0) {
                tv_cost_remnant.setText(Html.fromHtml("会费剩余<font color=red>" + pasDays + "</font>天过期"));
            } else {
                tv_cost_remnant.setText(Html.fromHtml("会费已过期<font color=red>" + pasDays + "</font>天"));
            }
            // Click routing is set up only here, after a detail response has rendered without a
            // JSONException.
            setClick(bt_delete, bt_cost_remind, ll_jy, ll_jy_days);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initCommonLayout() {
        // Loads the layout and title, then starts the detail request; requestData reads detail, so
        // initData must already have parsed it.
        setAbContentView(R.layout.activity_association_member_edit);
        getTitleBar().setTitleText(title);
        requestData();
    }

    @Override
    public void initData() {
        hru = HttpRequestUtil.getInstance(this);
        try {
            detail = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * position and the member JSON travel as extras, the JSON as a string under "result"; the
     * caller gets the outcome through onActivityResult with requestCode.
     */
    public static void toAME(Activity context, String title, long teamId, long userId, int requestCode, int position, JSONObject json) {
        Intent ite = new Intent(context, AMEActivity.class);
        ite.putExtra("title", title);
        ite.putExtra("teamId", teamId);
        ite.putExtra("userId", userId);
        ite.putExtra("position", position);
        ite.putExtra("result", json.toString());
        context.startActivityForResult(ite, requestCode);
    }

}
