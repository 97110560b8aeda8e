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
import com.torretro.boss.adapter.CustomerAdapter;
import com.torretro.boss.config.Constants;
import com.torretro.boss.config.WskHttpUrls;
import com.torretro.boss.core.fragment.WskIndexFragment;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.ui.activity.CustomerDetailActivity;
import com.torretro.boss.utils.LayoutUtil;
import com.torretro.boss.view.ClearEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户列表
 * 
 */
public class WskCustomerIndexFragment extends WskIndexFragment implements AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener, TextView.OnEditorActionListener,
        AdapterView.OnItemClickListener {
	private ListView lv_customers;
	private CustomerAdapter mAdapter;
	private AbPullToRefreshView abpull;
	private ClearEditText et_search;
	private View v_search;
	private int pageNumber = 1;
	/** How many requests were sent; only the answer to the last one is shown. */
	private int requests;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			pageNumber = 1;
			requestData(false,false);
		}
	};

	@Override
	public void onInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getTitleBar().setTitleText(R.string.customer_list);
		View view = inflaterView(inflater, R.layout.fragment_customer_list);
		setContentView(view);
		abpull.setPullRefreshEnable(false);
		abpull.setOnFooterLoadListener(this);
		LayoutUtil.initListViewHiddenEnvent(lv_customers, v_search, (int) AbViewUtil.dip2px(getActivity(), 51));
		mAdapter = new CustomerAdapter(getActivity(), new JSONArray());
		lv_customers.setAdapter(mAdapter);
		lv_customers.setOnItemClickListener(this);
		et_search.setOnEditorActionListener(this);
		et_search.setOnClearListenner(new ClearEditText.OnClearListenner() {
			@Override
			public void onClear() {
				search();
			}
		});
		showLoadView();
		IntentFilter filter = new IntentFilter(ACTION_CUSTOMER_FRESHEN);
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View view) {}

	@Override
	public void onLoading() {
		super.onLoading();
		requestData(false,true);
	}

	public JSONObject getRequestJson() {
		JSONObject json = new JSONObject();
		JSONObject pageInfo = new JSONObject();
		try {
			pageInfo.put("pageNumber", pageNumber);
			pageInfo.put("pageSize", Constants.CUSTOMER_PAGE_SIZE);
			json.put("pageInfo", pageInfo);
			json.put("queryName", et_search.getText());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	private void requestData(boolean show,final boolean firstRequest) {
		JSONObject json = getRequestJson();
		final int request = ++requests;
		HttpRequestUtil.getInstance(getActivity()).post(WskHttpUrls.WSK_CUSTOMER_LIST, json, new BSHResponseListener(getActivity(),show) {
			@Override
			public void onResultOk(JSONObject result) {
				super.onResultOk(result);
				// a search or a new first page sent since then has replaced this request
				if (request != requests)
					return;
				try {
					JSONArray data = result.getJSONArray("content");
					if (pageNumber == 1) {
						mAdapter.setData(data);
						if (data.length() == 0) {
							lv_customers.setBackgroundResource(R.drawable.img_empty);
						} else {
							lv_customers.setBackgroundResource(R.color.white);
						}
					} else {
						mAdapter.addData(data);
					}
					pageNumber++;
					abpull.onFooterLoadFinish();
					abpull.setLoadMoreEnable(!result.getBoolean("lastPage"));
					if(firstRequest){
						loadFinish();
						showContentView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				abpull.onFooterLoadFinish();
				if(pageNumber == 1){
					showRefreshView();
				}
			}
		});
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		pageNumber = 1;
		requestData(false,false);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		requestData(false,false);
	}

	private void search() {
		pageNumber = 1;
		requestData(true,false);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			search();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		position -= lv_customers.getHeaderViewsCount();
		if (position >= 0 && position < mAdapter.getCount()) {
			JSONObject json = mAdapter.getItem(position);
			CustomerDetailActivity.toCustomerDetail(getActivity(),json.toString());
		}
	}
	
	static final String ACTION_CUSTOMER_FRESHEN = "com.vicom.torretro.bossagment.customer.freshen";
	public static void freshen(Context context) {
		Intent intent = new Intent(ACTION_CUSTOMER_FRESHEN);
		context.sendBroadcast(intent);
	}
}
