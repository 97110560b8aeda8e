/*
 * Lists who has read a news item by loading pages of member cards from BS_NEWS_READS, and reports
 * read totals through an optional OnResult listener. The constructor stores the item id, its type
 * and the team id in the arguments. addParameter sends the first two with each request, and
 * createAdapter passes the team id to VcardAdpter. onResult reports the counts first, then feeds
 * the page to optResult and advances pageNumber.
 */
package com.torretro.boss.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.torretro.boss.R;
import com.torretro.boss.adapter.VcardAdpter;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.fragment.PullListFragment;
import com.drasalin.adapter.ZBaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class NewsReadsFragment extends PullListFragment {
	public NewsReadsFragment(long informationId, int type, long teamId) {
		Bundle args = new Bundle();
		args.putLong("informationId", informationId);
		args.putInt("infoType", type);
		args.putLong("teamId", teamId);
		
		setArguments(args);

	}

	public static interface OnResult {
		public void onResult(int memberCount, int readCount, int noReadCount);
	}

	private OnResult onResult;

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onResult(JSONObject result) {

		try {
			// The counts are read before the list, so a response missing any of the three fields
			// throws, and that page is never added to the list.
			if (onResult != null)
				onResult.onResult(result.getInt("memberCount"),
						result.getInt("readCount"),
						result.getInt("noReadCount"));

			JSONObject list = result.getJSONObject("list");
			JSONArray content = list.getJSONArray("content");
			// Load-more stays enabled until the server marks the last page.
			xlv.setPullLoadEnable(!list.getBoolean("lastPage"));
			optResult(list.getBoolean("firstPage"), content);

			pageNumber++;
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void addParameter(JSONObject json) throws JSONException {
		if(getArguments()!=null) {
			json.put("id", getArguments().getLong("informationId"));
			json.put("infoType", getArguments().getInt("infoType"));

		}

		// json must already contain a pageInfo object, or getJSONObject throws JSONException; the
		// page size is fixed at 20.
		json.getJSONObject("pageInfo").put("pageSize", 20);
	}

	@Override
	public String getUrl() {
		return  BsHttpUrls.BS_NEWS_READS;
	}
	
	@Override
	public void initView(View view) {
		xlv.setDivider(new ColorDrawable(getResources().getColor(R.color.gray)));
		xlv.setHeaderDividersEnabled(false);
		xlv.setFooterDividersEnabled(false);
		xlv.setDividerHeight(1);
		v_search.setVisibility(View.GONE);
	}

	@Override
	public ZBaseAdapter createAdapter() {
		long teamId=0L;
		if(getArguments()!=null)
			teamId=getArguments().getLong("teamId");
		return new VcardAdpter(null, getActivity(), teamId);
	}

	public void setOnResult(OnResult onResult) {
		this.onResult = onResult;
	}
}
