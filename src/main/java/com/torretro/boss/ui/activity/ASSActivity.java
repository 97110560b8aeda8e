/*
 * Edits an association's two search flags, inOpen and outOpen, held in jsonTeam, which initData
 * parses from the "teamJson" extra. Tapping a row posts one flag with the team id; on success the
 * same value is written into jsonTeam and showData re-applies both boxes from it. Whatever
 * jsonTeam holds when the screen closes goes back to the caller under "team", since finish always
 * sets RESULT_OK.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ASSActivity extends WskCommonActivity {

    private String teamJson;
    private LinearLayout ll_other_search;
    private CheckBox cb_other_search;
    private CheckBox cb_join_search;
    private LinearLayout ll_join_search;
    /**
     * Local copy of the team record, brought in step with the server only after each successful
     * update.
     */
    private JSONObject jsonTeam;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_other_search:
                try {
                    JSONObject json = new JSONObject();
                    // The value is read from the box's current state: an unchecked box sends 0,
                    // which showData then shows as checked, and a checked box sends 1, shown
                    // unchecked, so each successful tap flips the box.
                    json.put("inOpen", cb_other_search.isChecked() ? 1 : 0);
                    json.put("id", jsonTeam.getLong("id"));
                    HttpRequestUtil.getInstance(this).post(BsHttpUrls.BS_ASSOCIATION_UPDATE, json, new BSHResponseListener(this, true) {
                        @Override
                        public void onResultOk(JSONObject json) {
                            super.onResultOk(json);
                            try {
                                // Reads the box again rather than reusing the sent value, then
                                // redraws both boxes from jsonTeam.
                                jsonTeam.put("inOpen", cb_other_search.isChecked() ? 1 : 0);
                                ASSActivity.this.showData();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_join_search:
                try {
                    JSONObject json = new JSONObject();
                    // Same scheme as the other row, for outOpen.
                    json.put("outOpen", cb_join_search.isChecked() ? 1 : 0);
                    json.put("id", jsonTeam.getLong("id"));
                    HttpRequestUtil.getInstance(this).post(BsHttpUrls.BS_ASSOCIATION_UPDATE, json, new BSHResponseListener(this, true) {
                        @Override
                        public void onResultOk(JSONObject json) {
                            super.onResultOk(json);
                            try {
                                jsonTeam.put("outOpen", cb_join_search.isChecked() ? 1 : 0);
                                ASSActivity.this.showData();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void initCommonLayout() {
        setAbContentView(R.layout.activity_search_setting);
        getTitleBar().setTitleText("搜索权限设置");
        // Draws from jsonTeam before wiring clicks, so initData must have parsed it first.
        showData();
        setClick(ll_join_search, ll_other_search);
    }

    private void showData() {
        try {
            // a checked box stands for a flag value of 0
            cb_join_search.setChecked(jsonTeam.getInt("outOpen") == 0);
            cb_other_search.setChecked(jsonTeam.getInt("inOpen") == 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        Intent ite = new Intent();
        ite.putExtra("team", jsonTeam.toString());
        setResult(RESULT_OK, ite);
        super.finish();
    }

    @Override
    public void initData() {
        try {
            jsonTeam = new JSONObject(teamJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The team record is passed as a string and parsed back in initData.
     */
    public static void toAss(Activity context, JSONObject json, int requestCode) {
        Intent ite = new Intent(context, ASSActivity.class);
        ite.putExtra("teamJson", json.toString());
        context.startActivityForResult(ite, requestCode);
    }

}
