/*
 * Shared base for the edit screens. It shows a confirm icon in the title bar whose click calls the
 * subclass's submit, and it manages an image grid. showImages fills the grid from the record's
 * image list. Adding opens the photo picker, whose result is uploaded and appended. A long-press
 * offers deletion, and getImageList turns the grid back into id-only entries for the request.
 * Subclasses supply submit and validate and call showImages once their layout and data are ready.
 */
package com.torretro.boss.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ab.fragment.AbLoadDialogFragment;
import com.ab.util.AbDialogUtil;
import com.torretro.boss.R;
import com.torretro.boss.adapter.GVLaHImgsAdapter;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.BasicResponseListenner;
import com.torretro.boss.utils.AlertUtil;
import com.torretro.boss.utils.UploadDowloadUtil;
import com.drasalin.adapter.ZBaseAdapter;
import com.drasalin.fragment.ZAlertDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateBaseActivity extends WskCommonActivity {
    private AbLoadDialogFragment adf;
    private LinearLayout llTeams;
    private GridView gvImages;
    private ArrayList<String> selectImages;
    private ArrayList<String> selectedBuckets;
    private int lastPosition;
    private GVLaHImgsAdapter giAdapter;
    /**
     * Tags the photo picker launch so onActivityResult can tell its result apart.
     */
    private final int requestCodeSelectImages = 11;

    /**
     * selectImages holds only the paths from the most recent picker result, not the images already
     * in the grid.
     */
    public boolean hasImages() {
        return selectImages != null && selectImages.size() > 0;
    }

    public boolean hasOneImage() {
        return selectImages != null && selectImages.size() == 1;
    }

    @Override
    public void onClick(View v) {
        // The confirm icon calls submit directly. Each subclass decides whether to call validate
        // first.
        if (v == getIvRight()) {
            submit();
        }
    }

    public abstract void submit();

    public abstract boolean validate();

    @Override
    public void initCommonLayout() {
        getTitleBar().getRightLayout().setVisibility(View.VISIBLE);
        getIvRight().setImageResource(R.drawable.selector_ok);
        setClick(getIvRight());
    }

    @Override
    public void beforeSetView() {
        super.beforeSetView();
        // Views are looked up before the content view is set. A layout without them leaves the
        // fields null, which is why showImages checks gvImages.
        llTeams = (LinearLayout) findViewById(R.id.ll_teams);
        if (llTeams != null) {
            // Both the team row and its parent container are hidden.
            llTeams.setVisibility(View.GONE);
            ((View) llTeams.getParent()).setVisibility(View.GONE);
        }
        gvImages = (GridView) findViewById(R.id.ngv_imgs);

    }

    /**
     * Validation runs first, so the loading dialog appears only when a request is about to be
     * sent.
     */
    private void publish() {
        if (validateAll()) {
            adf = AbDialogUtil.showLoadDialog(this, R.drawable.ic_loading,
                    getString(R.string.please_wait));
            submit();
        }
    }

    public void showImages(JSONArray imageList) {
        if (gvImages != null) {
            // Each entry's thumbnail is read from its mobileUrl key, the same key uploadImages
            // fills for new uploads.
            giAdapter = new GVLaHImgsAdapter(imageList, this, "mobileUrl", 9);
            giAdapter.setOnAddClick(new GVLaHImgsAdapter.OnAddClick() {
                @Override
                public void onAddClick() {
                    // Passes the lastPosition stored from the previous picker result, and the
                    // picker answers with requestCodeSelectImages.
                    SelectPhonePhotoActivity.selectPhonePhoto(
                            UpdateBaseActivity.this, null, null,
                            lastPosition, requestCodeSelectImages);
                }
            });
            giAdapter.setOnItemLongClicListener(new ZBaseAdapter.OnItemLongClickListener<JSONObject>() {
                // Kept in a field so the dialog's item listener can dismiss the dialog it belongs
                // to.
                ZAlertDialogFragment df;

                @Override
                public void onItemLongClickListener(final int position, JSONObject t) {

                    df = AlertUtil.alert(UpdateBaseActivity.this,
                            null, new String[]{"删除"},
                            new AdapterView.OnItemClickListener() {
                                // JSONArray.remove exists only from API level 19, which is why the
                                // NewApi lint check is suppressed.
                                @SuppressLint("NewApi")
                                @Override
                                public void onItemClick(AdapterView<?> arg0,
                                                        View arg1, int arg2, long arg3) {
                                    df.dismiss();
                                    // The position is captured when the long-press happens, and
                                    // the grid is redrawn right after the removal.
                                    giAdapter.getData().remove(position);
                                    giAdapter.notifyDataSetChanged();
                                }
                            });
                }
            });
            gvImages.setAdapter(giAdapter);
            giAdapter.setGridView(gvImages);
        }
    }

    /**
     * Without a giAdapter (showImages never ran) the list is empty. Only image ids are sent. An
     * entry without an id still adds an empty object, so the count matches the grid.
     */
    public JSONArray getImageList() {
        JSONArray imageList = new JSONArray();
        for (int i = 0, l = giAdapter == null ? 0 : giAdapter.getData().length(); i < l; i++) {
            JSONObject json = new JSONObject();
            try {
                json.put("id", giAdapter.getData().getJSONObject(i).getLong("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            imageList.put(json);
        }
        return imageList;
    }

    public void uploadImages(List<String> images) {
        BasicResponseListenner responseListener = new BSHResponseListener(this, true) {
            @Override
            public void onResultOk(JSONArray result) {
                super.onResultOk(result);
                JSONArray ja = new JSONArray();
                for (int i = 0, l = result.length(); i < l; i++) {
                    JSONObject json = new JSONObject();
                    try {
                        JSONObject js = result.getJSONObject(i);
                        json.put("id", js.getLong("id"));
                        json.put("mobileUrl", js.getString("img-min"));
                        json.put("maxUrl", js.getString("img"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ja.put(json);
                }
                // New images are appended after the existing ones, so getImageList sends old and
                // new ids together.
                giAdapter.addData(ja);
            }
        };
        UploadDowloadUtil.uploadFile(responseListener, images);
    }

    private boolean validateAll() {
        return validate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker is ignored, so no upload starts and the previous selection stays as
        // it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case requestCodeSelectImages:
                    selectImages = data.getStringArrayListExtra("selectImages");
                    selectedBuckets = data.getStringArrayListExtra("selectedBuckets");
                    // Defaults to 0 when the picker returns no position.
                    lastPosition = data.getIntExtra("lastPosition", 0);
                    uploadImages(selectImages);
                    break;
            }
        }
    }
}
