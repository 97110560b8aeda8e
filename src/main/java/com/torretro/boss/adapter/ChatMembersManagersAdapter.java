/*
 * Read-only list adapter that shows one photo-and-name row per JSON object. It expects each entry
 * to carry "userImgUrl" and "userName", the same keys ChatMembersAdapter writes into its jaSm
 * objects. There are no extra cells or click handling.
 */
package com.torretro.boss.adapter;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.utils.ImageUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChatMembersManagersAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private JSONArray jaArray;

	public ChatMembersManagersAdapter(JSONArray data, FragmentActivity ac) {
		this.jaArray = data;
		this.mInflater = ac.getLayoutInflater();
	}

	@Override
	public int getCount() {
		// The data array must be non-null. The count is exactly its length.
		return jaArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		JSONObject json = null;
		try {
			json = jaArray.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_chat_member_managers, parent, false);
			holder = new ViewHolder();
			holder.ivPhoto = (ImageView) convertView
					.findViewById(R.id.member_photo);
			holder.tvName = (TextView) convertView.findViewById(R.id.member_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// Both keys must exist. If either is missing, the exception is only logged and the row
			// keeps whatever a recycled view last showed.
			JSONObject member = jaArray.getJSONObject(position);
			ImageUtil.load(
					BsHttpUrls.appendServer(member.getString("userImgUrl")),
					holder.ivPhoto);
			holder.tvName.setText(member.getString("userName"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return convertView;
	}

	final class ViewHolder {
		ImageView ivPhoto;
		TextView tvName;
	}
}
