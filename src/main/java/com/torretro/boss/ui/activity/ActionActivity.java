/*
 * Shows one activity's detail and lets the user sign up, toggle collection, call the contact
 * number, open the creator's card, list sign-ups, or show the address. The JSON given to toAction
 * is rendered at once, then requestAction fetches the full record by id, replaces the json field
 * and renders again. Sign-up and collection changes update the screen locally after a successful
 * request rather than refetching. hide, set by toAction, removes the bottom bar; the id-only
 * launch always sets it.
 */
package com.torretro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.utils.ImageUtil;
import com.torretro.boss.utils.SPUtil;
import com.torretro.boss.utils.ShowImageUtils;
import com.drasalin.util.StrUtil;
import com.drasalin.util.SystemUtil;
import com.drasalin.view.ConnerImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionActivity extends WskCommonActivity {

    /**
     * Current activity record; clicks read id, teamId, counts and flags from it, and requestAction
     * swaps in the server's copy.
     */
    private JSONObject json;
    private String needJson;
    private boolean hide;

    private TextView tv_title;
    private TextView tv_phone;
    private TextView tv_content;
    private TextView tv_date;
    private TextView tv_status;
    private TextView tv_num;
    private TextView tv_place;
    private TextView tv_cost;
    private TextView tv_read_count;
    private TextView tv_collect_count;
    private TextView tv_sign;
    private TextView tv_collect;
    private TextView tv_signs;
    private TextView tv_name;
    private LinearLayout ll_sign_users;
    private GridView ngv_imgs;
    private LinearLayout ll_signs;
    private ImageView iv_photo;
    private LinearLayout ll_user;
    private LinearLayout ll_contact;
    private View hsv_sign_ups;
    private LinearLayout ll_place;
    private LinearLayout ll_buttom;

    @Override
    public void onClick(View v) {
        // Builds a small card from the record's creator fields; the record's userImageUrl key is
        // passed on as userImgUrl.
        if (v == ll_user) {
            try {
                JSONObject vcard = new JSONObject();
                vcard.put("id", json.getLong("createBy"));
                vcard.put("userName", json.getString("userName"));
                vcard.put("userImgUrl", json.getString("userImageUrl"));
                VcardActivity.toVcard(this, vcard, SPUtil.getCheckedAssociationId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (v == ll_contact) {
            // Dials only when a phone number is shown.
            if (StrUtil.notNull(tv_phone.getText().toString()))
                SystemUtil.dial(this, tv_phone.getText().toString());
        } else if (v == tv_sign) {
            try {
                HttpRequestUtil.getInstance(this).get(BsHttpUrls.BS_ACTION_SIGN_UP + json.getLong("id"), new BSHResponseListener(this, true) {
                    @Override
                    public void onResultOk(JSONObject jsonObject) {
                        super.onResultOk(jsonObject);
                        try {
                            // The count shown is the record's memberCount plus one, so 4 becomes
                            // "已报名（5）"; memberCount itself is not changed, and the user's own
                            // photo, taken from the login record, is appended to the row.
                            tv_signs.setText("已报名（" + (json.getInt("memberCount") + 1) + "）");
                            String userImgUrl = SPUtil.getLoginUserJson().getJSONObject("userInfo").getString("userImgUrl");
                            ll_sign_users.addView(ActionActivity.this.createSignUserPhoto(userImgUrl));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even if the label update threw, so the button is still disabled
                        // after a successful sign-up.
                        ActionActivity.this.signed();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (tv_collect == v) {
            try {
                HttpRequestUtil.getInstance(this).get(BsHttpUrls.BS_ACTION_COLLECT + json.getLong("id"), new BSHResponseListener(this, true) {
                    @Override
                    public void onResultOk(JSONObject jsonObject) {
                        super.onResultOk(jsonObject);
                        try {
                            // Flips the flag locally and moves the count with it: isCollection 1
                            // with collectionCount 10 becomes 0 and 9, and the reverse adds one.
                            int c = json.getInt("isCollection") == 1 ? 0 : 1;
                            json.put("isCollection", c);
                            if (c == 1) {
                                json.put("collectionCount", json.getInt("collectionCount") + 1);
                            } else {
                                json.put("collectionCount", json.getInt("collectionCount") - 1);
                            }
                            // Asks the collection list to refresh its activity entries, since this
                            // item's state there has changed.
                            BsMyCollectActivity.freshen(ActionActivity.this, BsMyCollectActivity.FRENSH_TYPE_ACTION);
                            tv_collect_count.setText("收藏：" + json.getInt("collectionCount"));
                            ActionActivity.this.showCollect();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (v == ll_signs || v == tv_signs || v == ll_sign_users || v == hsv_sign_ups) {
            try {
                // Passes the current count label text along with the activity and team ids.
                ActionSignUpsActivity.toActionSignUps(this, tv_signs.getText().toString(), json.getLong("id"), json.getLong("teamId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (v == ll_place) {
            SystemUtil.showAddress(this, tv_place.getText().toString());
        }
    }

    private void requestAction() {
        try {
            HttpRequestUtil.getInstance(this).get(BsHttpUrls.BS_ACTION_DETAIL + json.getLong("id"), new BSHResponseListener(this, true) {
                @Override
                public void onResultOk(JSONObject jsonObject) {
                    super.onResultOk(jsonObject);
                    // The field is replaced before rendering, since showCollect reads the field,
                    // not showData's parameter.
                    json = jsonObject;
                    ActionActivity.this.showData(json);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initCommonLayout() {
        setAbContentView(R.layout.activity_action);
        getTitleBar().setTitleText(R.string.action);
        // First draws the passed-in record, then fetches the full one; after the id-only launch,
        // the first draw's try block stops at the userImageUrl lookup, which throws for the
        // missing key.
        showData(json);
        requestAction();
        ll_buttom.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    private void showData(JSONObject json) {
        if (json != null) {
            tv_title.setText(StrUtil.getNotNullStr(json, "titleName"));
            tv_content.setText(StrUtil.getNotNullStr(json, "remark"));
            tv_phone.setText(StrUtil.getNotNullStr(json, "phoneNumber"));
            tv_name.setText(StrUtil.getNotNullStr(json, "userName"));
            try {
                ImageUtil.load(BsHttpUrls.appendServer(json.getString("userImageUrl")), iv_photo, R.drawable.icon_user);
                String begin = json.getString("beginTime");
                // Times of 16 or more characters are cut to their first 16; a shorter begin is
                // kept whole, while a shorter or empty end is replaced by the allway text.
                if (StrUtil.notNull(begin) && begin.length() >= 16) {
                    begin = begin.substring(0, 16);
                }
                String end = json.getString("endTime");
                if (StrUtil.notNull(end) && end.length() >= 16) {
                    end = end.substring(0, 16);
                } else {
                    end = getString(R.string.allway);
                }
                String date = begin + "　至　" + end;
                tv_date.setText(date);
                String state = json.getString("activityStatus");
                // Only status "B" counts as running; any other value is shown as ended.
                if ("B".equals(state)) {
                    tv_status.setText(R.string.begin);
                    tv_status.setTextColor(getResources().getColor(R.color.status_begin));
                } else {
                    tv_status.setText(R.string.end);
                    tv_status.setTextColor(getResources().getColor(R.color.icon_color));
                }
                // Already signed up disables the button; otherwise sign-up is clickable only while
                // running, and for an ended activity the button just reads ended without a click
                // handler being set here.
                if (json.getInt("isSignUp") == 1) {
                    signed();
                } else {
                    if ("B".equals(state)) {
                        tv_sign.setText(R.string.sign);
                        setClick(tv_sign);
                    } else {
                        tv_sign.setText(R.string.end);
                    }
                }
                tv_read_count.setText("阅读：" + json.getInt("readCount"));
                tv_collect_count.setText("收藏：" + json.getInt("collectionCount"));
                showCollect();
                showSigns(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Images, limit, address and cost sit outside the try, so they are filled even when an
            // earlier lookup threw.
            ShowImageUtils.showImgs(ngv_imgs, this, json);
            tv_num.setText(StrUtil.getNotNullStr(json, "memberLimit"));
            tv_place.setText(StrUtil.getNotNullStr(json, "address"));
            tv_cost.setText(StrUtil.getNotNullStr(json, "cost"));
            // All rows and labels get click routing on each render, including the id-only first
            // one.
            setClick(ll_user, ll_contact, tv_collect, ll_signs, tv_signs, ll_sign_users, hsv_sign_ups, ll_place);
        }
    }

    private void showSigns(JSONObject json) throws JSONException {
        // Old photos are cleared first because showData can run twice; the count label then comes
        // from memberCount, which need not match the number of photos built from userList.
        ll_sign_users.removeAllViews();
        tv_signs.setText("已报名（" + json.getString("memberCount") + "）");
        JSONArray ja = json.getJSONArray("userList");
        int l = ja.length();
        for (int i = 0; i < l; i++) {
            JSONObject j = ja.getJSONObject(i);
            ll_sign_users.addView(createSignUserPhoto(j.getString("userImageUrl")));
        }
    }

    private ImageView createSignUserPhoto(String userImageUrl) {
        ConnerImageView civ = new ConnerImageView(this);
        // A 40dp square with a 20dp corner radius, half its side, spaced by 6dp on each side.
        float h = AbViewUtil.dip2px(this, 40);
        int r = (int) AbViewUtil.dip2px(this, 20);
        int m = (int) AbViewUtil.dip2px(this, 6);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) h, (int) h);
        params.setMargins(m, m, m, m);
        civ.setLayoutParams(params);
        civ.setRoundHeight(r);
        civ.setRoundWidth(r);
        ImageUtil.loadCustomerPhoto(BsHttpUrls.appendServer(userImageUrl), civ);
        return civ;
    }

    private void showCollect() throws JSONException {
        // isCollection 1 selects the button and offers cancel; any other value offers collect.
        if (json.getInt("isCollection") == 1) {
            tv_collect.setSelected(true);
            tv_collect.setText(R.string.cancel_collect);
        } else {
            tv_collect.setSelected(false);
            tv_collect.setText(R.string.collect);
        }
    }

    /**
     * Final state for a signed-up user: the button is relabeled and disabled, and nothing here
     * re-enables it.
     */
    private void signed() {
        tv_sign.setText(R.string.signed);
        tv_sign.setEnabled(false);
    }

    @Override
    public void initData() {
        try {
            // Parses the record passed by toAction; its id is what requestAction fetches.
            json = new JSONObject(needJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void toAction(Context context, JSONObject json) {
        toAction(context, json, false);
    }

    /**
     * hide only controls the bottom bar; the record travels as a string under needJson.
     */
    public static void toAction(Context context, JSONObject json, boolean hide) {
        Intent ite = new Intent(context, ActionActivity.class);
        ite.putExtra("needJson", json.toString());
        ite.putExtra("hide", hide);
        context.startActivity(ite);
    }

    /**
     * Launches with a record holding only the id, and always hides the bottom bar.
     */
    public static void toAction(Context context, long id) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        toAction(context, json, true);
    }
}
