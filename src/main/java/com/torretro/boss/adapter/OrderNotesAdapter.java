/*
 * Binds a list of order notes, each showing its creation time and content, and lets callers append
 * a new note to the end.
 */
package com.torretro.boss.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torretro.boss.R;
import com.drasalin.adapter.JSONArrayBaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderNotesAdapter extends JSONArrayBaseAdapter {

	public OrderNotesAdapter(JSONArray data, Context context) {
		super(data, context);
	}

	public void addNote(JSONObject json) {
		// Appends to the adapter's own JSONArray, so the note shows last; the redraw is what makes
		// it visible.
		getData().put(json);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,final JSONObject json) {
		ViewHolder holder=new ViewHolder();
		ViewAndHolder vh=autoHolder(convertView, holder, R.layout.item_order_note);
		// The holder returned by autoHolder is the one tied to the returned view, so fields are
		// set on it rather than on the fresh instance passed in.
		holder=(ViewHolder) vh.getHolder();
		try {
			holder.tv_date_time.setText(json.getString("createDate"));
			holder.tv_content.setText(json.getString("trackContent"));
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return vh.getView();
	}
	
	private class ViewHolder{
		TextView tv_date_time;
		TextView tv_content;
	}

}
