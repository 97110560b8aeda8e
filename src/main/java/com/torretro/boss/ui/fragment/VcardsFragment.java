/*
 * Searchable, paged list of a team's member cards from BS_VCARD, with a footer that shows the
 * total member count. addParameter sends the team id, the search text and a page size of 20. The
 * search key or clearing the box refreshes the list. onResult lets the base class handle the page,
 * then updates the footer from totalElements.
 */
package com.torretro.boss.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.adapter.VcardAdpter;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.fragment.PullListFragment;
import com.torretro.boss.view.ClearEditText;
import com.drasalin.adapter.ZBaseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class VcardsFragment extends PullListFragment {

	/**
	 * Footer row holding the total; it stays hidden until the last page arrives.
	 */
	private View total;

	@Override
	public void onClick(View v) {

	}

	public VcardsFragment(long teamId) {
		Bundle args = new Bundle();
		args.putLong("teamId", teamId);
		setArguments(args);


	}

	@Override
	public void addParameter(JSONObject json) throws JSONException {

		if(getArguments()!=null)
			json.put("teamId", getArguments().getLong("teamId"));
		json.put("queryName", et_search.getText());
		// Expects pageInfo to already exist in json, or getJSONObject throws JSONException.
		json.getJSONObject("pageInfo").put("pageSize", 20);
	}

	@Override
	public String getUrl() {
		return  BsHttpUrls.BS_VCARD;
	}

	@Override
	public void initView(View view) {
		xlv.setDivider(new ColorDrawable(getResources().getColor(R.color.gray)));
		xlv.setHeaderDividersEnabled(false);
		xlv.setFooterDividersEnabled(false);
		xlv.setDividerHeight(1);

		total=getActivity().getLayoutInflater().inflate(R.layout.vcards_member_count, null);
		total.setVisibility(View.GONE);
		xlv.addFooterView(total);

		v_search.setVisibility(View.VISIBLE);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean r = false;
				// Only the search key triggers a refresh and consumes the event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					xlv.pullRefrensh();
					r = true;
				}
				return r;
			}
		});
		et_search.setOnClearListenner(new ClearEditText.OnClearListenner() {

			@Override
			public void onClear() {
				xlv.pullRefrensh();
			}
		});

	}

	@Override
	public ZBaseAdapter createAdapter() {

		long teamId = 0L;
		if (getArguments() != null)
			teamId = getArguments().getLong("teamId");
		return new VcardAdpter(null, getActivity(), teamId);

	}

	@Override
	public void onResult(JSONObject result) {
		super.onResult(result);
		try {
			long totalElements = result.getLong("totalElements");
			TextView tv_total = (TextView) total
					.findViewById(R.id.tv_total_count);
			// For totalElements 35 the footer reads 35位成员.
			tv_total.setText(new StringBuilder(totalElements + "").append("位成员")
					.toString());

			// Shown only on the last page, so the total sits below the complete list.
			total.setVisibility((result.getBoolean("lastPage")) ? View.VISIBLE
					: View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
