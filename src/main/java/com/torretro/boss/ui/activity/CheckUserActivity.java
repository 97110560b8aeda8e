/*
 * Picks members from the user's joined associations, one ViewPager tab per association, each tab
 * backed by its own CheckUserAdapter. A nonzero teamId selects add mode: only that association is
 * shown, checkedIds are handed to the pager adapter, and the OK icon returns the chosen members
 * through setResult. With teamId zero the OK icon starts a chat instead: it first asks the server
 * whether the user is muted in the current tab's association, then opens a one-to-one chat for one
 * pick, a group chat up to Constans.Max.CHAT_MEMBER_MAX, or submits a group chat for approval
 * above that limit. Every action reads only the tab shown at the moment.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torretro.boss.R;
import com.torretro.boss.adapter.CheckUserAdapter;
import com.torretro.boss.adapter.VcardsPagerAdapter;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.model.Constans;
import com.torretro.boss.model.User;
import com.torretro.boss.utils.SPUtil;
import com.torretro.boss.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckUserActivity extends WskCommonActivity {

    private ViewPager pager;
    private PagerTabStrip pagerTabStrip;
    private VcardsPagerAdapter vpAdapter;
    /**
     * Member ids handed in by addChatMember; they reach the pager adapter only in add mode.
     */
    private long[] checkedIds;
    /**
     * Zero means the chat-starting flow; any other value is the association that members are being
     * added to.
     */
    private long teamId;

    @Override
    public void initData() {
        Intent intent = getIntent();
        // getLongArrayExtra returns null when the extra is absent, as with toCheckChatMember.
        checkedIds = intent.getLongArrayExtra("checkedIds");
    }

    /**
     * Starts the chat-starting flow: no extras are put, so teamId stays at its default zero.
     */
    public static void toCheckChatMember(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CheckUserActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts add mode; the caller gets the chosen members back in onActivityResult under
     * "members".
     */
    public static void addChatMember(Activity activity, int requestCode, long[] checkedIds, long teamId) {
        Intent intent = new Intent(activity, CheckUserActivity.class);
        intent.putExtra("checkedIds", checkedIds);
        intent.putExtra("teamId", teamId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        // Only the OK icon is handled here; no other view is registered for clicks.
        if (v == getIvRight()) {
            // The selection is taken from the adapter of the tab currently shown, so picks made on
            // other tabs are not used.
            final CheckUserAdapter cua = getCurrenAdapter();
            if (teamId != 0) {// 添加到群聊
                // An empty selection leaves the screen open with a prompt and returns no result.
                if (cua.getSelectedsSize() == 0) {
                    ToastUtil.longToast("请选择!");
                } else {
                    Intent data = new Intent();
                    // Members are returned as the string form of getChatMembers().
                    data.putExtra("members", cua.getChatMembers().toString());
                    setResult(RESULT_OK, data);
                    finish();
                }
            } else {
                // Read once before the request and kept final so the asynchronous listener can use
                // it.
                final int size = cua.getSelectedsSize();
                if (size > 0) {
                    BSHResponseListener listener = new BSHResponseListener(this, true) {

                        @Override
                        public void onResultOk(JSONObject result) {
                            super.onResultOk(result);
                            try {
                                // "message" is the remaining number of muted days; for example 3
                                // gives a toast ending in "剩余3天" and nothing else happens.
                                int d = result.getInt("message");
                                // 小于等于0，没有禁言
                                if (d > 0) {
                                    // 禁言功能
                                    ToastUtil.longToast("您在该社群已经被禁言，剩余" + d + "天");
                                } else {
                                    // Exactly one pick opens a private chat with that user; two or
                                    // more go to the group path.
                                    switch (size) {
                                        case 1:
                                            // 跳转到好友
                                            User u = cua.getSelecteds().get(0);
                                            ChatRoomActivity.toChatRoom(CheckUserActivity.this, u.getId(),
                                                    u.getUserName());
                                            CheckUserActivity.this.finish();
                                            break;
                                        default:
                                            // 跳转到群聊
                                            if (size > Constans.Max.CHAT_MEMBER_MAX) {
                                                // 提交请求群聊
                                                try {
                                                    // Above the member limit the group needs approval:
                                                    // the body is
                                                    // {"approveMemberList":[{"userId":...},...],"teamId":...},
                                                    // built from every selected user and the current
                                                    // tab's association.
                                                    JSONObject json = new JSONObject();
                                                    JSONArray ja = new JSONArray();
                                                    for (User user : cua.getSelecteds()) {
                                                        JSONObject js = new JSONObject();
                                                        js.put("userId", user.getId());
                                                        ja.put(js);
                                                    }
                                                    json.put("approveMemberList", ja);
                                                    json.put("teamId", getCurrenTeamId());
                                                    HttpRequestUtil.getInstance(CheckUserActivity.this).post(
                                                            BsHttpUrls.BS_CHAT_APPROVE, json,
                                                            new BSHResponseListener(CheckUserActivity.this, true) {

                                                                @Override
                                                                public void onResultOk(JSONObject result) {
                                                                    super.onResultOk(result);
                                                                    ToastUtil.longToast("群聊申请已提交，请等待审核！");
                                                                    // The screen closes only after the server accepts
                                                                    // the approval request.
                                                                    CheckUserActivity.this.finish();
                                                                }

                                                            });
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                // At or below the limit the group chat opens
                                                // directly with the chosen members and the current
                                                // association id.
                                                ChatRoomActivity.toChatRoom(CheckUserActivity.this,
                                                        cua.getChatMembers(), getCurrenTeamId());
                                                CheckUserActivity.this.finish();
                                            }
                                            break;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    };
                    // The association id is appended to the URL path, so the mute check is per
                    // association.
                    HttpRequestUtil.getInstance(this).get(BsHttpUrls.BS_ISJY + getCurrenTeamId(), listener);
                } else {
                    // No selection means no request is sent.
                    ToastUtil.longToast("请选择聊天人员");
                }
            }
        }
    }

    @Override
    public void initCommonLayout() {
        setAbContentView(R.layout.activity_check_user);

        getTitleBar().setTitleText("选择人员");
        getTitleBar().getRightLayout().setVisibility(View.VISIBLE);
        getIvRight().setVisibility(View.VISIBLE);
        getIvRight().setImageResource(R.drawable.selector_ok);
        // The OK icon is made visible and registered, and it is the only trigger for both flows.
        setClick(getIvRight());

        pagerTabStrip.setTabIndicatorColorResource(R.color.yellow_selected);
        pagerTabStrip.setDrawFullUnderline(true);
        // Joined associations from local storage; each becomes one pager page.
        JSONArray ja = SPUtil.getJoinAssociations();
        if (teamId != 0) {// 添加到群聊
            // Keeps only the entries whose "id" equals teamId, so with teamId 7 only the object
            // with id 7 gets a page; an entry without a usable id is logged and skipped.
            JSONArray shows = new JSONArray();
            int l = ja.length();
            for (int i = 0; i < l; i++) {
                JSONObject json;
                try {
                    json = ja.getJSONObject(i);
                    if (teamId == json.getLong("id")) {
                        shows.put(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // checkedIds reach the pager adapter only in add mode; the chat flow passes null.
            vpAdapter = new VcardsPagerAdapter(this, shows, true, checkedIds);
        } else {
            vpAdapter = new VcardsPagerAdapter(this, ja, true, null);
        }
        pager.setAdapter(vpAdapter);
        // The offscreen limit equals the page count, so every page stays retained while swiping
        // instead of being destroyed and rebuilt.
        pager.setOffscreenPageLimit(vpAdapter.getCount());

    }

    /**
     * 获取当前的适配器
     * 
     * @return CheckUserAdapter
     */
    private CheckUserAdapter getCurrenAdapter() {
        int curren = pager.getCurrentItem();
        // The position comes from the pager at call time, matching getCurrenTeamId.
        return vpAdapter.getCUAdapter(curren);
    }

    /**
     * 获取当前的社群ID
     * 
     * @return long
     */
    private long getCurrenTeamId() {
        int curren = pager.getCurrentItem();
        // Pairs with getCurrenAdapter through the same pager position, so the id belongs to the
        // association whose members are selected.
        return vpAdapter.getItem(curren).getTeamId();
    }
}
