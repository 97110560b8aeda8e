/*
 * Shows the logged-in user's profile tab: name and photo from the stored login JSON, entries that
 * open account, collection, release, message, setting and association-management screens, a
 * poster, and logout. onInit caches userInfo, draws the header, wires the clicks, asks the server
 * whether to show the management row and sets the unread count. Profile editing is started for a
 * result so that onActivityResult can redraw the header.
 */
package com.torretro.boss.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.fragment.BsIndexFragment;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.ui.activity.BsMyCollectActivity;
import com.torretro.boss.ui.activity.BsMyReleaseActivity;
import com.torretro.boss.ui.activity.BsSystemSettingActivity;
import com.torretro.boss.ui.activity.BsUpdateInfoActivity;
import com.torretro.boss.ui.activity.BsUpdatePasswordActivity;
import com.torretro.boss.ui.activity.ManageAssociationsActivity;
import com.torretro.boss.ui.activity.SystemMsgActivity;
import com.torretro.boss.ui.activity.VcardActivity;
import com.torretro.boss.utils.AppUtil;
import com.torretro.boss.utils.ImageUtil;
import com.torretro.boss.utils.PosterUtil;
import com.torretro.boss.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 我的首页--个人信息展示页面
 */
public class BsMyFragment extends BsIndexFragment {

    private LinearLayout ll_info_photo;
    private ImageView iv_photo;
    private TextView tv_name;
    private TextView tv_update_password;
    private TextView tv_update_info;
    private TextView tv_my_collect;
    private TextView tv_my_relese;
    private TextView tv_secretary_setting;
    private TextView tv_system_msg;
    private TextView tv_system_setting;
    private TextView bt_exit;
    private TextView tv_remind_count;
    private TextView tv_association_manage;
    private Button bt_poster;
    private LinearLayout ll_association_manage;


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_info_photo:
                // Passes the userInfo cached once in onInit; editing the profile redraws the
                // header but does not refresh this cached object.
                VcardActivity.toVcard(
                        getActivity(), myInfo, 0, true, false);
                break;
            case R.id.tv_update_password:
                BsUpdatePasswordActivity.toUpdatePwd(getActivity());

                break;
            case R.id.tv_update_info:
                // Started from this fragment with requestCodeUpdateInfo so that the result is
                // delivered to onActivityResult below.
                BsUpdateInfoActivity.toUpdateInfo(this, requestCodeUpdateInfo);
                break;
            case R.id.tv_my_collect:
                BsMyCollectActivity.toShowCollects(getActivity());
                break;

            case R.id.tv_my_relese:
                BsMyReleaseActivity.toShowRelease(getActivity());
                break;

            case R.id.tv_association_manage:
                ManageAssociationsActivity.toManageAssociations(getActivity());
                break;
            case R.id.tv_system_msg:
                SystemMsgActivity.toSystemMsg(getActivity());

                break;
            case R.id.tv_system_setting:
                BsSystemSettingActivity.toSystemSetting(getActivity());
                break;
            case R.id.bt_exit:
                AppUtil.loginout(getActivity());
                break;
            case R.id.bt_poster:
                PosterUtil.showAllViewPoster(getActivity());
                break;

            default:
                break;
        }

    }

    final int requestCodeUpdateInfo = 11;
    private JSONObject myInfo;


    /**
     * Hides the management row first, so it stays hidden until a successful response arrives. Only
     * onResultOk changes it, showing the row when the result array has at least one entry.
     */
    private void requestManages()
    {
        ll_association_manage.setVisibility(View.GONE);
        BSHResponseListener responseListener = new BSHResponseListener(getActivity(), false)
        {
            /* (non-Javadoc)
             * @see com.torretro.boss.core.http.BSHResponseListener#onResultOk(org.json.JSONArray)
             */
            @Override
            public void onResultOk(JSONArray result) {
                super.onResultOk(result);
                ll_association_manage.setVisibility(result.length() > 0 ? View.VISIBLE : View.GONE);
            }
        };

        HttpRequestUtil.getInstance(getActivity()).get(BsHttpUrls.BS_ASSOCIATION_MAMAGES, responseListener);
    }

    @Override
    public void onInit(LayoutInflater inflater, ViewGroup container,
                       Bundle savedInstanceState) {
        try {
            // If userInfo cannot be read, myInfo stays null and that null is what the photo tap
            // passes on.
            myInfo = SPUtil.getLoginUserJson().getJSONObject("userInfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        View view = inflaterView(inflater, R.layout.fragment_bs_my);

        setContentView(view);
        showMyInfo();
        showContentView();
        requestManages();
        setClick(tv_update_password, tv_update_info, tv_my_collect,
                tv_my_relese, tv_secretary_setting,
                tv_system_msg, tv_system_setting, ll_info_photo, bt_exit, bt_poster, tv_association_manage);

        setMsgCount();

    }

    public void setMsgCount() {
        // Lets the main activity fill tv_remind_count with the unread message count.
        getMainActivity().setMsgCount(tv_remind_count);
    }

    /**
     * Rereads the stored login JSON on every call instead of using myInfo, so a call after editing
     * shows whatever is stored at that time. A missing userName after the photo load leaves the
     * new photo and the old name.
     */
    private void showMyInfo() {
        try {
            JSONObject userinfo = SPUtil.getLoginUserJson().getJSONObject("userInfo");

            String imgUrl = userinfo.getString("userImgUrl");
            // The stored image path goes through appendServer before loading.
            ImageUtil.load(BsHttpUrls.appendServer(imgUrl), iv_photo);
            tv_name.setText(userinfo.getString("userName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case requestCodeUpdateInfo:
                // Only RESULT_OK redraws the header; a cancelled edit leaves it unchanged.
                if (resultCode == BsUpdateInfoActivity.RESULT_OK) {
                    showMyInfo();
                }
                break;

            default:
                break;
        }
    }
}
