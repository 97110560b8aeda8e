/*
 * Renders activity rows on top of BsDynamicBaseAdapter with a title, a description, a status text
 * and colour, a place and a begin-to-end time line. Taps inside the row's image grid are passed on
 * as a tap on the whole row.
 */
package com.torretro.boss.adapter;

import android.content.Context;
import android.view.View;

import com.torretro.boss.R;
import com.drasalin.adapter.ZBaseAdapter;
import com.drasalin.util.StrUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动列表适配器
 */
public class BsActionAdapter extends BsDynamicBaseAdapter {

	/**
	 * Passes TYPE_ACION as the last base argument, where BsDynamicAdapter passes TYPE_DYNAMIC.
	 */
	public BsActionAdapter(JSONArray data, Context context, int editState) {
		super(data, context, editState,TYPE_ACION);
	}
	
	public BsActionAdapter(JSONArray data, Context context, long teamId) {
		this(data, context, EDIT_STATE_NORMAL);
	}

	@Override
	public View createFirstItemView() {
		return inflaterView(R.layout.item_bs_action);
	}

	@Override
	public void initItemView(View convertView, DynamicViewHolder viewHolder, JSONObject json, final int position) {
		try {
			viewHolder.tv_title.setText(json.getString("titleName"));
			viewHolder.tv_content.setText(json.getString("remark"));
			String status = json.getString("activityStatus");
			// Only status B shows as begun in status_begin colour; any other value, including an
			// empty one, shows as ended.
			if ("B".equals(status)) {
				viewHolder.tv_status.setText(R.string.begin);
				viewHolder.tv_status.setTextColor(getContext().getResources().getColor(R.color.status_begin));
			} else {
				viewHolder.tv_status.setText(R.string.end);
				viewHolder.tv_status.setTextColor(getContext().getResources().getColor(R.color.icon_color));
			}
			viewHolder.tv_place.setText(json.getString("region"));
			String beginTime = json.getString("beginTime");
			// A time of 16 or more characters keeps its first 16; for example, a 19-character
			// value loses its last 3. A shorter begin time is shown unchanged.
			if(StrUtil.notNull(beginTime) && beginTime.length()>=16){
				beginTime = beginTime.substring(0, 16);
			}
			String endTime = json.getString("endTime");
			// Unlike beginTime, an empty or short endTime is replaced with the allway string, so
			// the line reads as begin time to that text.
			if(StrUtil.notNull(endTime) && endTime.length()>=16){
				endTime = endTime.substring(0, 16);
			}else{
				endTime = getContext().getString(R.string.allway);
			}
			String date = beginTime+"　至　"+endTime;
			viewHolder.tv_date.setText("活动时间："+date);
			showImgs(viewHolder, json);
			viewHolder.ngv_imgs.setEnabled(false);
			viewHolder.ngv_imgs.setClickable(false);
			GridViewImgsAdapter adapter = (GridViewImgsAdapter) viewHolder.ngv_imgs.getAdapter();
			// A tap on any grid image reports the captured row position and json, not the image
			// index p, and getOnItemClickListener() must be set by then or the tap throws.
			if (adapter != null) adapter.setOnItemClickListener(new ZBaseAdapter.OnItemClickListener<JSONObject>(){

				@Override
				public void onItemClick(int p, JSONObject t) {
					getOnItemClickListener().onItemClick(position, json);
				}
				
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
