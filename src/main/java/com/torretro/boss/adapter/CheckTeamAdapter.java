/*
 * Shows teams as checkbox rows and keeps the ids of checked teams in cts. showItemView derives
 * each box from cts, and onItemClick toggles both the id and the box. attch renders every item
 * straight into a LinearLayout instead of through a list view.
 */
package com.torretro.boss.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.torretro.boss.R;
import com.drasalin.adapter.JABaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckTeamAdapter extends JABaseAdapter {
	private class ViewHolder {
		CheckBox	cb;
	}

	/**
	 * setCheckedTeams appends without checking for duplicates, while a tap removes only one
	 * occurrence.
	 */
	private List<Long>	cts	= new ArrayList<Long>();

	public List<Long> getCts() {
		return this.cts;
	}

	public void setCheckedTeams(long... ctids) {
		for (long id : ctids)
			cts.add(id);
	}

	public CheckTeamAdapter(JSONArray data, Context context) {
		super(data, context);
	}

	@Override
	public Object createViewHolder() {
		return new ViewHolder();
	}

	@Override
	public void showItemView(View convertView, Object viewHolder, JSONObject t) {
		ViewHolder holder = (ViewHolder) viewHolder;
		try {
			holder.cb.setChecked(cts.contains(t.getLong("id")));
			holder.cb.setText(t.getString("teamName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(int position, Object holder, JSONObject t) {
		ViewHolder vh = (ViewHolder) holder;
		try {
			long tid = t.getLong("id");
			if (cts.contains(tid)) {
				// The Long cast makes this a removal by value, which drops the first matching id.
				cts.remove((Long) tid);
				vh.cb.setChecked(false);
			} else {
				cts.add(tid);
				vh.cb.setChecked(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View createFirstItemView() {
		return inflaterView(R.layout.item_check_team);
	}

	public void attch(LinearLayout ll) {
		if (ll != null) {
			// Clearing first and passing a null convertView builds fresh rows on every call, so
			// repeated calls do not stack duplicate rows.
			ll.removeAllViews();
			int count = getCount();
			for (int i = 0; i < count; i++) {
				ll.addView(getView(i, null, ll));
			}
		}
	}

}
