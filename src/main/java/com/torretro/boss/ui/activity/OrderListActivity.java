/*
 * Lists a customer's work orders page by page in a pull-to-refresh list and opens each one in
 * OrderActivity. pageNumber is the shared paging cursor: getRequestJson sends it, and a successful
 * response either replaces the adapter data on page 1 or appends to it, then advances it. Refresh
 * and a successful return from OrderActivity reset the cursor to 1, while load-more uses it as it
 * stands. Creating a new order is offered only when a conversation id is present.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ab.util.AbDateUtil;
import com.torretro.boss.R;
import com.torretro.boss.adapter.OrderAdapter;
import com.torretro.boss.config.Constants;
import com.torretro.boss.config.WskHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.drasalin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends WskCommonActivity implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {

    private OrderAdapter mAdapter;
    private XListView mListView;
    private long customerId;
    /**
     * Next page to request, starting at 1; it only advances after a successful response.
     */
    private int pageNumber = 1;
    private long talkId;

    private static final String TAG_CUSTOMER_ID = "customerId";
    private static final String TAG_TALK_ID = "talkId";

    private JSONObject getRequestJson() {
        JSONObject json = new JSONObject();
        JSONObject pageInfo = new JSONObject();
        try {
            pageInfo.put("pageNumber", pageNumber);
            pageInfo.put("pageSize", Constants.ORDER_PAGE_SIZE);
            json.put("pageInfo", pageInfo);
            json.put("customerId", customerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The show flag is passed as the listener's second argument. Page 1 replaces the list and any
     * later page is appended.
     */
    private void requestData(boolean show) {
        BSHResponseListener responseListener = new BSHResponseListener(this, show) {
            @Override
            public void onResultOk(JSONObject result) {
                super.onResultOk(result);
                try {
                    // Load-more stays enabled until the server reports the last page.
                    mListView.setPullLoadEnable(!result.getBoolean("lastPage"));
                    JSONArray data = result.getJSONArray("content");
                    if (pageNumber == 1) {
                        mAdapter.setData(data);
                    } else {
                        mAdapter.addData(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mListView.stopLoadMore();
                mListView.stopRefresh();
                mListView.setRefreshTime(AbDateUtil.getCurrentDate("HH:mm"));
                // Advances only on success, so a failed load-more asks for the same page again.
                pageNumber++;
            }
        };
        HttpRequestUtil.getInstance(this).post(WskHttpUrls.WSK_ORDER_LIST,
                getRequestJson(), responseListener);
    }

    final int requestCodeOrder = 11;

    @Override
    public void onClick(View v) {
        if (v == getIvRight()) {
            OrderActivity.toCreateOrder(this, talkId, requestCodeOrder);
        }
    }

    @Override
    public void initCommonLayout() {
        setAbContentView(R.layout.activity_order_list);
        mAdapter = new OrderAdapter(null, this);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(false);
        mListView.setOnItemClickListener(this);
        getTitleBar().setTitleText(R.string.order_list);
        // The add icon appears only when the screen was opened with a conversation id, because a
        // new order is created from that conversation.
        if (talkId != 0) {
            getIvRight().setImageResource(R.drawable.selector_add);
            getTitleBar().getRightLayout().setVisibility(View.VISIBLE);
            getIvRight().setOnClickListener(this);
        }
        requestData(true);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onRefresh() {
        pageNumber = 1;
        requestData(false);
    }

    @Override
    public void onLoadMore() {
        requestData(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions include list headers, so they are subtracted; taps on headers or footers
        // fall outside the range and are ignored.
        int i = position - mListView.getHeaderViewsCount();
        if (i >= 0 && i < mAdapter.getCount()) {
            JSONObject json = mAdapter.getItem(i);
            try {
                OrderActivity.toOrderDetail(this, json.getLong("id"), requestCodeOrder,
                        json.getInt("status") == 4);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case requestCodeOrder:
                // After a successful save, close or merge the list reloads from page 1 and is
                // replaced. Otherwise the request uses the current cursor, which appends the next
                // page.
                if (resultCode == RESULT_OK) {
                    pageNumber = 1;
                }
                requestData(false);
                break;

            default:
                break;
        }
    }

    /**
     * Starts the list without a result callback; a talkId of zero hides the create option.
     */
    public static void toCustomerOrderList(Activity activity, long customerId, long talkId) {
        Intent intent = new Intent(activity, OrderListActivity.class);
        intent.putExtra(TAG_CUSTOMER_ID, customerId);
        intent.putExtra(TAG_TALK_ID, talkId);
        activity.startActivity(intent);

    }
}
