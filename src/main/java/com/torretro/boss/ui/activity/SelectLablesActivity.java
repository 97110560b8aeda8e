/*
 * Lets the user pick tags from a server-side list, filtered by a search box and by tag type, and
 * returns the picks to the caller. toSelectOrderLable starts the screen for a result with the
 * current selection. initCommonLayout builds the list and sends the first request. Searching and
 * pull-to-refresh both go through requestData, which replaces the adapter's rows. Row taps toggle
 * entries in the selection lists held by SelectLableAdapter. Tapping the confirm icon puts both
 * lists into the result intent and finishes.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.torretro.boss.R;
import com.torretro.boss.config.WskHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.view.ClearEditText;
import com.drasalin.adapter.JSONArrayBaseAdapter;
import com.drasalin.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectLablesActivity extends WskCommonActivity implements XListView.IXListViewListener {

    /**
     * Tag-type codes sent as "tagType" in the request body; toSelectOrderLable passes
     * tagTypeOrder.
     */
    final static String tagTypeKB = "F";
    final static String tagTypeMsg = "M";
    final static String tagTypeOrder = "W";
    final static String tagTypeOther = "U";

    private String tagType;
    private XListView mListView;
    private ClearEditText et_search;
    private SelectLableAdapter mAdapter;
    /**
     * Parallel selection lists: the adapter adds or removes an id and its tag name together, so
     * index order matches as long as both start aligned.
     */
    private ArrayList<Long> selectedIds;
    private ArrayList<String> selectedNames;

    /**
     * Only the title bar's right icon is handled; it returns the selection lists under the same
     * extra keys the launcher used, so the caller reads them back the same way.
     */
    @Override
    public void onClick(View v) {
        if (v == getIvRight()) {
            Intent data = new Intent();

            data.putStringArrayListExtra("selectedNames", selectedNames);
            data.putExtra("selectedIds", selectedIds);
            // 设置结果，并进行传送
            this.setResult(RESULT_OK, data);
            // The soft keyboard may still be open from the search box, so it is hidden before the
            // screen closes.
            closeInputMethod();
            finish();
        }
    }

    @Override
    public void initCommonLayout() {
        setAbContentView(R.layout.activity_lable);
        getTitleBar().setTitleText(R.string.select_lable);
        getTitleBar().getRightLayout().setVisibility(View.VISIBLE);
        getIvRight().setImageResource(R.drawable.selector_ok);
        setClick(getIvRight());
        // The adapter starts with no rows and gets the same list objects as the activity, so row
        // toggles change the lists onClick later returns; if a list is null the adapter makes its
        // own empty one instead.
        mAdapter = new SelectLableAdapter(null, this, selectedIds, selectedNames);
        mListView.setAdapter(mAdapter);
        // Paging is off, so onLoadMore stays empty and every request replaces the whole list.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);

        // The first load shows the progress dialog; later pull-to-refresh loads do not.
        requestData(true);

        // Only the keyboard's search action triggers a new request; other editor actions return
        // false and keep their default handling.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    requestData(true);
                    handled = true;
                }
                return handled;
            }
        });

    }

    @Override
    public void initData() {

    }

    /**
     * Builds the request body from the current search text and tagType; if a put fails the error
     * is printed and the partly filled object is still sent.
     */
    private JSONObject getRequestJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("tagName", et_search.getText());
            json.put("tagType", tagType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * showDialog is handed to BSHResponseListener; true comes from the first load and from search,
     * false from pull-to-refresh.
     */
    public void requestData(boolean showDialog) {
        BSHResponseListener responseListener = new BSHResponseListener(this, showDialog) {
            @Override
            public void onResultOk(JSONArray result) {
                super.onResultOk(result);
                // On success the refresh header gets the current time as "HH:mm", the rows are
                // replaced with the returned array, and the refresh spinner is stopped.
                SelectLablesActivity.this.mListView
                        .setRefreshTime(AbDateUtil.getCurrentDate("HH:mm"));
                mAdapter.setData(result);
                mListView.stopRefresh();
            }

        };
        HttpRequestUtil.getInstance(this).post(WskHttpUrls.WSK_LABLES, getRequestJson(), responseListener);
    }

    /**
     * Binds each tag JSON object to a row with a name and a checkbox whose state is looked up in
     * selectedIds.
     */
    class SelectLableAdapter extends JSONArrayBaseAdapter {
        private ArrayList<Long> selectedIds;
        private ArrayList<String> selectedNames;

        public SelectLableAdapter(JSONArray data, Context context,
                                  ArrayList<Long> selectedIds, ArrayList<String> selectedNames) {
            super(data, context);
            this.selectedIds = selectedIds;
            if (selectedIds == null) {
                this.selectedIds = new ArrayList<Long>();
            }
            this.selectedNames = selectedNames;
            if (selectedNames == null) {
                this.selectedNames = new ArrayList<String>();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent,
                            final JSONObject json) {
            // A fresh holder is passed in, but the one returned by vah.getHolder() is the one
            // used, since a recycled view may bring its own.
            ViewHolder holder = new ViewHolder();
            JSONArrayBaseAdapter.ViewAndHolder vah = autoHolder(convertView, holder,
                    R.layout.item_select_lable);
            holder = (ViewHolder) vah.getHolder();
            try {
                holder.tv.setText(json.getString("tagName"));
                // The check state is worked out again on every bind from selectedIds, so a
                // recycled row never keeps the previous tag's check mark.
                boolean checked = selectedIds.contains(json.getLong("id"));
                holder.cb.setChecked(checked);
                final CheckBox cb = holder.cb;
                // The whole row takes the tap, not just the checkbox: a selected id is unchecked
                // and removed, any other id is checked and added.
                vah.getView().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            if (selectedIds.contains(json.getLong("id"))) {
                                cb.setChecked(false);
                                // getLong returns a primitive long, which cannot widen to int, so
                                // it is boxed to Long and remove(Object) deletes the value rather
                                // than an index.
                                selectedIds.remove(json.getLong("id"));
                                selectedNames.remove(json.getString("tagName"));
                            } else {
                                cb.setChecked(true);
                                selectedIds.add(json.getLong("id"));
                                selectedNames.add(json.getString("tagName"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return vah.getView();
        }

        private class ViewHolder {
            TextView tv;
            CheckBox cb;
        }

        /**
         * Returns the adapter's own list, so changes made by the caller show up in the check marks
         * on the next bind.
         */
        public List<Long> getSelectedIds() {
            return selectedIds;
        }
    }

    /**
     * Starts the picker for order tags; the lists are passed as extras and the chosen ones come
     * back under the same keys with RESULT_OK.
     */
    public static void toSelectOrderLable(Activity activity,
                                          ArrayList<Long> selectedIds, ArrayList<String> selectedNames,
                                          int requestCode) {
        Intent intent = new Intent(activity, SelectLablesActivity.class);
        intent.putExtra("selectedIds", selectedIds);
        intent.putExtra("selectedNames", selectedNames);
        intent.putExtra("tagType", tagTypeOrder);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Pull-to-refresh sends the same search request without the dialog, because the list header
     * already shows progress.
     */
    @Override
    public void onRefresh() {
        requestData(false);
    }

    @Override
    public void onLoadMore() {

    }
}
