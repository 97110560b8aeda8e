/*
 * Drives paged loading for an XListView by acting as its refresh and load-more listener. Each
 * request posts the current page number with a fixed page size of 10. On success it advances the
 * page and allows load-more only while the server reports lastPage false. A refresh resets to page
 * 1, while load-more asks for the next page. The factory only constructs the object, and nothing
 * here registers it with the list.
 */
package com.torretro.boss.utils;

import android.support.v4.app.FragmentActivity;

import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.drasalin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class XlvRequestUtil implements XListView.IXListViewListener{
    private FragmentActivity activity;
    private String url;
    private int pageNumber = 1;
    private XListView xlv;

    private XlvRequestUtil(FragmentActivity activity, XListView xlv, String url) {
        this.xlv = xlv;
        this.activity = activity;
        this.url = url;
    }

    public static XlvRequestUtil initXlvRequests(FragmentActivity activity, XListView xlv, String url) {
        return new XlvRequestUtil(activity, xlv, url);
    }

    public JSONObject getRequestJson() {
        JSONObject json = new JSONObject();
        try {
            JSONObject pageInfo = new JSONObject();
            // The body becomes {"pageInfo":{"pageNumber":n,"pageSize":10}}.
            pageInfo.put("pageNumber", pageNumber);

            pageInfo.put("pageSize", 10);
            json.put("pageInfo", pageInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public void requestData() {
        HttpRequestUtil.getInstance(activity).post(url, getRequestJson(),  new BSHResponseListener(activity, false) {
            @Override
            public void onResultOk(JSONObject result) {
                super.onResultOk(result);            	
                try {
                    // A missing "content" or "lastPage" throws before the increment, so the same
                    // page is requested again next time.
                    result.getJSONArray("content");
                    XlvRequestUtil.this.xlv.setPullLoadEnable(!result.getBoolean("lastPage"));

                    pageNumber++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // The same request serves both gestures, so both indicators are stopped.
                xlv.stopLoadMore();
                xlv.stopRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Restarting at page 1 makes the next success move the counter to 2 for the following
        // load-more.
        pageNumber = 1;
        requestData();
    }

    @Override
    public void onLoadMore() {
        requestData();
    }
}
