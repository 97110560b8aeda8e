/*
 * Shows orders in a paged list with a search box, loading more pages from the footer and opening
 * an order's detail screen on tap. requestData posts the page number, page size and search text to
 * WSK_ORDER_LIST. On success it replaces the rows for page 1 or appends them otherwise, then
 * advances pageNumber. Search, clear and the ACTION_ORDER_FRESHEN broadcast reset pageNumber to 1
 * before requesting, while footer loads keep it. The receiver registered in onInit is unregistered
 * in onDestroy, so the two must stay paired.
 */
package com.torretro.boss.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.torretro.boss.R;
import com.torretro.boss.adapter.OrderAdapter;
import com.torretro.boss.config.Constants;
import com.torretro.boss.config.WskHttpUrls;
import com.torretro.boss.core.fragment.WskIndexFragment;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.ui.activity.OrderActivity;
import com.torretro.boss.utils.LayoutUtil;
import com.torretro.boss.view.ClearEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFragment extends WskIndexFragment implements
		AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener,
		TextView.OnEditorActionListener, AdapterView.OnItemClickListener {
	private AbPullToRefreshView abpull;
	private View v_search;
	private ListView lv_orders;
	private ClearEditText et_search;

	/**
	 * Next page to request; starts at 1 and rises by one after each successful response.
	 */
	private int pageNumber = 1;

	private OrderAdapter mAdapter;

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onInit(LayoutInflater inflater, ViewGroup container,
					   Bundle savedInstanceState) {
		getTitleBar().setTitleText(R.string.order_list);
		View view = inflaterView(inflater, R.layout.fragment_order_list);
		setContentView(view);

		// Pull-down refresh is off, so new data comes from footer loads, searches and the refresh
		// broadcast.
		abpull.setPullRefreshEnable(false);
		abpull.setOnFooterLoadListener(this);

		LayoutUtil.initListViewHiddenEnvent(lv_orders, v_search,
				(int) AbViewUtil.dip2px(getActivity(), 51));

		mAdapter = new OrderAdapter(null, getActivity());
		lv_orders.setAdapter(mAdapter);
		lv_orders.setOnItemClickListener(this);

		et_search.setOnEditorActionListener(this);
		et_search.setOnClearListenner(new ClearEditText.OnClearListenner() {

			@Override
			public void onClear() {
				search();
			}
		});
		// onLoading issues the first request with firstRequest set, which switches to the content
		// view on success.
		showLoadView();
		IntentFilter filter = new IntentFilter(ACTION_ORDER_FRESHEN);
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	public JSONObject getRequestJson() {
		JSONObject json = new JSONObject();
		JSONObject pageInfo = new JSONObject();

		try {
			pageInfo.put("pageNumber", pageNumber);
			pageInfo.put("pageSize", Constants.ORDER_PAGE_SIZE);
			json.put("pageInfo", pageInfo);
			json.put("queryName", et_search.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	private void requestData(boolean show, final boolean firstRequest) {
		JSONObject json =getRequestJson();
		HttpRequestUtil.getInstance(getActivity()).post(WskHttpUrls.WSK_ORDER_LIST, json,
				new BSHResponseListener(getActivity(), show) {

					@Override
					public void onResultOk(JSONObject result) {
						super.onResultOk(result);
						try {
							JSONArray data = result.getJSONArray("content");
							// Page 1 replaces the adapter data and later pages append, so a search
							// or refresh discards the earlier rows.
							if (pageNumber == 1)
								mAdapter.setData(data);
							else
								mAdapter.addData(data);

							if (pageNumber == 1) {
								// An empty first page shows the empty-state image as the list
								// background.
								if (data.length() == 0) {

									lv_orders.setBackgroundResource(R.drawable.img_empty);
								} else {
									lv_orders.setBackgroundResource(R.color.white);
								}
							}

							pageNumber++;

							abpull.onFooterLoadFinish();
							// Load-more is enabled only while the server reports more pages.
							abpull.setLoadMoreEnable(!result
									.getBoolean("lastPage"));

							// Only the initial load ends the loading state and reveals the
							// content.
							if (firstRequest) {
								loadFinish();
								showContentView();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
										  Throwable error) {
						super.onFailure(statusCode, content, error);
						abpull.onFooterLoadFinish();
						// A failed first page shows the retry view. A failed later page only stops
						// the footer spinner, and pageNumber is unchanged, so the next footer load
						// asks for the same page.
						if (pageNumber==1)
							showRefreshView();
					}
				});
	}

	@Override
	public void onLoading() {
		super.onLoading();
		requestData(false, true);
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		pageNumber = 1;
		requestData(false, false);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		requestData(false, false);
	}

	private void search() {
		pageNumber = 1;
		requestData(true, false);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			search();
		}
		// Returns false even after searching, so the IME still applies its default action.
		return false;
	}

	static final String ACTION_ORDER_FRESHEN = "com.com.torretro.bossfragment.order.freshen";
	final int requestCodeOrder = 11;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			pageNumber = 1;
			requestData(false, false);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Header views count as list positions: with one header, tapping position 3 reads adapter
		// item 2. Taps on headers or footers fall outside the range and are ignored.
		position = position - lv_orders.getHeaderViewsCount();
		if ((position >= 0) && (position < mAdapter.getCount())) {
			JSONObject json = mAdapter.getItem(position);
			try {
				// The last argument is true when the order's status is 4; if id or status is
				// missing, the error is logged and nothing opens.
				OrderActivity.toOrderDetail(getActivity(), json.getLong("id"),
						requestCodeOrder,
						(json.getInt("status") == 4));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Any screen can call this to make a live OrderListFragment reload from page 1 through its
	 * receiver.
	 */
	public static void freshen(Context context) {
		Intent intent = new Intent(ACTION_ORDER_FRESHEN);
		context.sendBroadcast(intent);
	}

}
