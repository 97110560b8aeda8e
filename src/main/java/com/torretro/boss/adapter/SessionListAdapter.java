/*
 * Binds chat session rows. Each row shows the last message text, the customer nickname with the
 * number in brackets, the time part of the last message date, an icon for the message origin and
 * an unread badge. Unread counts come from a map keyed by session id that the caller owns. The
 * adapter keeps that same map reference, so counts the caller updates appear after the next
 * redraw.
 */
package com.torretro.boss.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.SessionConstant;
import com.drasalin.adapter.JSONArrayBaseAdapter;
import com.drasalin.util.StrUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionListAdapter extends JSONArrayBaseAdapter {
	private Map<Long, Integer> mCounts;

	public SessionListAdapter(JSONArray data, Context context,
			Map<Long, Integer> counts) {
		super(data, context);
		mCounts = counts;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			JSONObject json) {
		ViewAndHolder vh = autoHolder(convertView, new ViewHolder(),
				R.layout.item_session_list);
		ViewHolder holder = (ViewHolder) vh.getHolder();
		try {
			holder.tv_from.setText(json.getString("newMessageContent"));
			holder.tv_name.setText(json.getString("customerNickname") + "["
					+ json.getString("customerNumber") + "]");
			String date = json.getString("newMessageDateStr");
			if (StrUtil.notNull(date)) {
				// Characters 11 to 15 give "HH:mm" when the string is laid out as "yyyy-MM-dd
				// HH:mm:ss"; a non-empty string shorter than 16 characters throws
				// StringIndexOutOfBoundsException, which this catch does not handle.
				holder.tv_time.setText(date.substring(11, 16));
			}

			int typeDId;
			int type = json.getInt("newMessageOrigin");
			switch (type) {
			case SessionConstant.NMO_WEICHAT:
				typeDId = R.drawable.session_from_weichat;
				break;

			case SessionConstant.NMO_SINA:
				typeDId = R.drawable.session_from_sina;
				break;

			case SessionConstant.NMO_WEB:
				typeDId = R.drawable.session_from_web;
				break;

			default:
				typeDId = R.drawable.session_from_def;
				break;
			}
			holder.iv_type.setImageResource(typeDId);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Read in its own try so a missing "id" still leaves the text above set; the value is
		// boxed to Long because the map's keys are Long.
		int count = 0;
		try {
			Long sessionId = json.getLong("id");
			Integer value = mCounts.get(sessionId);
			if (value != null) {
				count = value;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (count == 0) {// 无新消息
			holder.tv_count.setVisibility(View.GONE);
		} else {
			holder.tv_count.setVisibility(View.VISIBLE);
			// Counts above 99 show as "99+", so 150 displays as "99+" and 42 as "42".
			if (count <= 99) {
				holder.tv_count.setText(count + "");
			} else {
				holder.tv_count.setText("99" + "+");
			}
		}
		return vh.getView();
	}

	private class ViewHolder {
		private ImageView iv_type;
		private TextView tv_name;
		private TextView tv_from;
		private TextView tv_time;
		private TextView tv_count;
	}

}
