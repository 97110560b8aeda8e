/*
 * Shows a pull-to-refresh list of needs whose rows open NeedActivity, with an optional search
 * header. When the showSearch argument is set, initView inserts a spinner and a search box above
 * the list. A spinner change, the search key or clearing the box then refreshes the list, and
 * addParameter adds the chosen filter and the search text to the request. setArgs must run before
 * initView and addParameter, because both read showSearch back from the arguments.
 */
package com.torretro.boss.ui.fragment;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.adapter.BsNeedsAdapter;
import com.torretro.boss.ui.activity.NeedActivity;
import com.torretro.boss.ui.fragment.base.DynamicPullListFragment;
import com.torretro.boss.view.ClearEditText;
import com.drasalin.adapter.ZBaseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class NeedsFragment extends DynamicPullListFragment {

	private ClearEditText et_search;
	private Spinner sp_type;
	/**
	 * Spinner position last selected; addParameter maps it to the request's sdType value, and
	 * position 0 adds no filter.
	 */
	private int sdType;

	public NeedsFragment(String url, long teamId) {
		this(url, teamId, 0);
	}

	public NeedsFragment() {

	}

	@Override
	public void onClick(View v) {

	}

	public NeedsFragment(String url, long teamId, long userId) {
		super(url, teamId, userId);
	}

	/**
	 * Call before the views are built; initView and addParameter both read showSearch back from
	 * the arguments bundle.
	 */
	public void setArgs(String url, long teamId, boolean showSearch) {
		super.setArgs(url, teamId);
		getArguments().putBoolean("showSearch", showSearch);
	}

	@Override
	public void initView(View view) {
		if(getArguments().getBoolean("showSearch")) {
			// The root is cast to LinearLayout so the header can go in at index 0, above the list;
			// a root of any other type throws ClassCastException.
			LinearLayout ll = (LinearLayout) view;
			View v= getActivity().getLayoutInflater().inflate(R.layout.need_seach_header, null);
			ll.addView(v, 0);

			sp_type = (Spinner) v.findViewById(R.id.sp_type);
			sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Recorded before refreshing, so a request built afterwards through
					// addParameter carries the new position.
					sdType = position;
					xlv.pullRefrensh();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			et_search = (ClearEditText) v.findViewById(R.id.et_search);
			et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean  r = false;
					// Only the search key refreshes and consumes the event; other actions return
					// false so their default handling still runs.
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

		mAdapter.setOnItemClickListener(new ZBaseAdapter.OnItemClickListener<JSONObject>() {

			@Override
			public void onItemClick(int position, JSONObject data) {

				NeedActivity.toNeed(getActivity(), data);

			}
		});
	}

	@Override
	public void addParameter(JSONObject json) throws JSONException {
		if(getArguments().getBoolean("showSearch")) {
			// Position 1 sends sdType 0 and position 2 sends sdType 1, so selecting the third
			// entry adds sdType=1; position 0 sends no sdType key at all.
			switch (sdType) {
			case 1:
				json.put("sdType", 0);
				break;
			case 2:
				json.put("sdType", 1);
				break;
			}
			json.put("remark", et_search.getText());
		}
	}

	@Override
	public ZBaseAdapter createBDBAdapter() {
		return new BsNeedsAdapter(null, getActivity());
	}

}
