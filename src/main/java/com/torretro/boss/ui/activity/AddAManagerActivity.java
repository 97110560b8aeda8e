/*
 * Lets the user pick one member of a team and makes that member a team manager, returning the
 * server's role info to the caller. initCommonLayout shows a check icon in the title bar and
 * places a CheckUserFragment for teamId in fl_container. Tapping the icon reads the fragment
 * adapter's selection and posts userId and teamId to the manager-add URL. On success the activity
 * sets RESULT_OK with a roleInfo extra and finishes. It must be started through toAddAMamager with
 * startActivityForResult for the caller to receive that result.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.model.User;
import com.torretro.boss.ui.fragment.CheckUserFragment;
import com.torretro.boss.utils.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加协会管理员
 */
public class AddAManagerActivity extends WskCommonActivity {
    private long teamId;
    private CheckUserFragment cuf;

    @Override
    public void onClick(View v) {
        if (v == getIvRight()) {
            // The selection comes from the fragment created in initCommonLayout, so the icon only
            // works after that method has run.
            List<User> s = cuf.getCheckUserAdapter().getSelecteds();
            if (s.size() == 0) {
                // An empty selection only shows a toast; no request is sent.
                ToastUtil.shortToast("请选择用户！");
                return;
            } else {
                // Only the first selected user is used; any further selections are ignored.
                createManager(s.get(0));
            }
        }
    }

    private void createManager(User user) {
        JSONObject json = new JSONObject();
        // If building the body throws, the error is printed and nothing is sent.
        try {
            json.put("userId", user.getId());
            json.put("teamId", teamId);
            HttpRequestUtil.getInstance(this).post(
                    BsHttpUrls.BS_ASSOCIATION_MANAGER_ADD, json,
                    new BSHResponseListener(this, true) {
                        @Override
                        public void onResultOk(JSONObject result) {
                            super.onResultOk(result);
                            Intent data = new Intent();
                            try {
                                // A missing roleInfo is only printed; RESULT_OK is still returned,
                                // so callers must handle an Intent without that extra.
                                data.putExtra("roleInfo", result.getString("roleInfo"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            setResult(Activity.RESULT_OK, data);
                            // The screen closes only on a successful response; on failure it stays
                            // open for another attempt.
                            finish();
                        }
                    }
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initCommonLayout() {
        setAbContentView(R.layout.activity_add_assciation_manager);
        getTitleBar().setTitleText("选择用户");
        getTitleBar().getRightLayout().setVisibility(View.VISIBLE);
        getIvRight().setVisibility(View.VISIBLE);
        getIvRight().setImageResource(R.drawable.selector_ok);
        // Routes taps on the check icon to onClick, which compares the view against getIvRight().
        this.setClick(getIvRight());
        cuf = new CheckUserFragment(teamId, true,
                null, true);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, cuf)
                .commit();
    }

    @Override
    public void initData() {
    }

    /**
     * The request code lets the caller match this screen's RESULT_OK and its roleInfo extra in its
     * own result handler.
     */
    public static void toAddAMamager(Activity activity, long teamId, int requestCode) {
        Intent intent = new Intent(activity, AddAManagerActivity.class);
        intent.putExtra("teamId", teamId);
        activity.startActivityForResult(intent, requestCode);
    }
}
