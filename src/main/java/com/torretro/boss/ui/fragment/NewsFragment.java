/*
 * Plain pull-to-refresh list of news items backed by BsNewsAdapter, with no extra view setup and
 * no extra request parameters; the constructors only forward url, team id and optional user id to
 * the base class.
 */
package com.torretro.boss.ui.fragment;

import android.annotation.SuppressLint;
import android.view.View;

import com.torretro.boss.adapter.BsNewsAdapter;
import com.torretro.boss.ui.fragment.base.DynamicPullListFragment;
import com.drasalin.adapter.JABaseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class NewsFragment extends DynamicPullListFragment {

	public NewsFragment(String url, long teamId) {
		// The two-argument form passes userId 0.
		this(url, teamId, 0);
	}

	public NewsFragment() {
	
	}
	
	@Override
	public void onClick(View v) {

	}

	public NewsFragment(String url, long teamId, long userId) {
		super(url, teamId, userId);
	}

	@Override
	public void initView(View view) {
	}

	@Override
	public void addParameter(JSONObject json) throws JSONException {

	}

	@Override
	public JABaseAdapter createBDBAdapter() {
		return new BsNewsAdapter(null, getActivity());
	}

}
