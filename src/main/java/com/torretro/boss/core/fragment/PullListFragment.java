/*
 * Paged list fragment that inflates a pull-to-refresh list and posts a JSON page request to the
 * subclass URL. It replaces or appends rows depending on whether the reply is marked as the first
 * page. pageNumber holds the next page to ask for: onRefresh resets it to 1 and each parsed reply
 * advances it. Subclasses supply the adapter, the URL, extra request fields and any view setup.
 */
package com.torretro.boss.core.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torretro.boss.R;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.view.ClearEditText;
import com.drasalin.adapter.ZBaseAdapter;
import com.drasalin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PullListFragment extends WskBaseFragment implements XListView.IXListViewListener {

	/**
	 * Next page to request, 0 until onRefresh sets it. Example: a refresh asks for page 1, the
	 * reply sets the data and moves the counter to 2, then load-more asks for page 2 and appends.
	 */
	public int pageNumber;

	private ZBaseAdapter.OnItemClickListener onItemClickListener;

	public ZBaseAdapter mAdapter;

	public XListView xlv;

	public View v_search;

	public ClearEditText et_search;

	private OnCreateRequestJson onCreateRequestJson;

	@Override
	public void onInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_pull_list, null);
		setContentView(view);
		xlv = (XListView) view.findViewById(R.id.xlv);
		v_search = view.findViewById(R.id.v_search);
		et_search = (ClearEditText) view.findViewById(R.id.et_search);
		xlv.setXListViewListener(this);
		xlv.isAutoPullRefrensh(true);
		// Load-more stays off until a reply reports lastPage as false.
		xlv.setPullLoadEnable(false);
		mAdapter = createAdapter();
		// The listener only reaches the adapter here, so setOnItemClickListener must be called
		// before onInit runs.
		if (onItemClickListener != null) {
			mAdapter.setOnItemClickListener(onItemClickListener);
		}
		initView(view);
		xlv.setAdapter(mAdapter);
	}

	public abstract ZBaseAdapter createAdapter();

	public abstract void initView(View view);

	public abstract String getUrl();

	public void setOnItemClickListener(ZBaseAdapter.OnItemClickListener mOnItemClickListener) {
		this.onItemClickListener = mOnItemClickListener;
	}

	public JSONObject getRequestJson() {
		JSONObject json = new JSONObject();
		try {
			JSONObject pageInfo = new JSONObject();
			pageInfo.put("pageNumber", pageNumber);
			pageInfo.put("pageSize", 10);
			json.put("pageInfo", pageInfo);
			// Subclass fields are added after pageInfo, and the optional callback runs last so it
			// can overwrite any key. A JSONException stops the build, and the partly built object
			// is still returned.
			addParameter(json);
			if (onCreateRequestJson != null) {
				onCreateRequestJson.onCreateJson(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public abstract void addParameter(JSONObject json) throws JSONException;

	public void requestData() {
		HttpRequestUtil.getInstance(getActivity()).post(getUrl(), getRequestJson(),
				new BSHResponseListener(getActivity(), false) {

					@Override
					public void onFinish() {
					}

					@Override
					public void onResultOk(JSONObject result) {
						super.onResultOk(result);
						xlv.stopLoadMore();
						xlv.stopRefresh();
						PullListFragment.this.onResult(result);
					}

				});
	}

	public void onResult(JSONObject result) {
		try {
			JSONArray content = result.getJSONArray("content");
			xlv.setPullLoadEnable(!result.getBoolean("lastPage"));
			optResult(result.getBoolean("firstPage"), content);
			// Reached only when content, lastPage and firstPage all parse; otherwise the page
			// counter stays where it was.
			pageNumber++;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void optResult(boolean firstPage, JSONArray data) {
		if (firstPage) {
			mAdapter.setData(data);
		} else {
			mAdapter.addData(data);
		}
	}

	@Override
	public void onRefresh() {
		pageNumber = 1;
		requestData();
	}

	@Override
	public void onLoadMore() {
		requestData();
	}

	public void setOnCreateRequestJson(OnCreateRequestJson onCreateRequestJson) {
		this.onCreateRequestJson = onCreateRequestJson;
	}

	public interface OnCreateRequestJson {

		public void onCreateJson(JSONObject json);

	}
}
