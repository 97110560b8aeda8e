/*
 * Edits a post made of text content and images. updateDynamic passes the record as the string
 * extra "dynamic", and initData parses it back. initCommonLayout sets the title, the base confirm
 * icon and the layout, then fills the id, text and image grid. submit sends the request only when
 * validate passes. On success it shows a toast, asks BsDynamicFragment to refresh via frensh and
 * finishes.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.BasicResponseListenner;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.ui.fragment.BsDynamicFragment;
import com.torretro.boss.utils.ToastUtil;
import com.drasalin.util.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDynamicActivity extends UpdateBaseActivity {
    private TextView et_content;
    private JSONObject dynamic;

    @Override
    public void submit() {
        if (validate()) {
            BasicResponseListenner responseListener = new BSHResponseListener(
                    this, true) {
                @Override
                public void onResultOk(JSONObject result) {
                    super.onResultOk(result);
                    ToastUtil.shortToast("修改成功！");
                    BsDynamicFragment.frensh(UpdateDynamicActivity.this, BsDynamicFragment.frenshDynamic);
                    finish();
                }
            };
            try {
                HttpRequestUtil.getInstance(this).post(BsHttpUrls.BS_DYNAMIC_UPDATE, requestJson(), responseListener);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initCommonLayout() {
        getTitleBar().setTitleText(R.string.update_dynamic);
        super.initCommonLayout();
        setAbContentView(R.layout.activity_send_dynamic);
        // Runs after setAbContentView, so the text view and the image grid exist when showData
        // fills them.
        showData(dynamic);
    }

    private long id;
    private void showData(JSONObject dynamic) {
        try {
            // A missing id, content or image list stops the remaining steps. A missing id leaves
            // id at 0.
            id = dynamic.getLong("id");
            et_content.setText(dynamic.getString("content"));
            showImages(dynamic.getJSONArray("imageList"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONObject requestJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        // The image list comes from the grid, so removals and uploads made on this screen are
        // included.
        json.put("imageList", getImageList());
        json.put("content", et_content.getText());
        return json;
    }

    @Override
    public boolean validate() {
        // The post text is the only required field. The images can be empty.
        return StrUtil.canNotBeEmpty(getString(R.string.err_not_null), et_content);
    }

    public static void updateDynamic(Activity activity, JSONObject json) {
        Intent intent = new Intent(activity, UpdateDynamicActivity.class);
        intent.putExtra("dynamic", json.toString());
        activity.startActivity(intent);
    }

    @Override
    public void initData() {
        String dynamicJson = getIntent().getStringExtra("dynamic");
        try {
            // A malformed extra is only logged and leaves dynamic null.
            dynamic = new JSONObject(dynamicJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
