/*
 * Renders feed posts on top of BsDynamicBaseAdapter and decides for each post whether to show a
 * full-text/shrink toggle. It measures the content as a single line and compares that width with
 * screen width minus 16dp, times the maximum line count. Expanded posts are remembered by id in
 * openContents, which the toggle updates before refreshing the list.
 */
package com.torretro.boss.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import com.ab.util.AbViewUtil;
import com.torretro.boss.R;
import com.torretro.boss.model.Constans;
import com.torretro.boss.utils.DateUtil;
import com.drasalin.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态列表适配器
 */
@SuppressLint("NewApi")
public class BsDynamicAdapter extends BsDynamicBaseAdapter {
	
	/**
	 * Estimated pixel capacity of the collapsed text area, computed once together with paint.
	 */
	private float contentTvWidth;
	private Paint paint;
	public List<Long> openContents = new ArrayList<Long>();
	public int editState;

	public BsDynamicAdapter(JSONArray data, Context context, int editState) {
		super(data, context, editState, TYPE_DYNAMIC);
	}

	@Override
	public View createFirstItemView() {
		return inflaterView(R.layout.item_bs_trends);
	}

	public BsDynamicAdapter(JSONArray data, Context context) {
		this(data,context,EDIT_STATE_NORMAL);
	}

	private void validateShowOpen(DynamicViewHolder holder, JSONObject json) {
		// paint and contentTvWidth are built on the first bind, because the text size comes from a
		// row's TextView.
		if(paint==null){
			paint = new Paint();
			paint.setTextSize(holder.tv_content.getTextSize());
			// For example, a 1080px screen where 16dp is 48px, with MAX_CONTENT_LINES of 3, gives
			// (1080 - 48) * 3 = 3096px.
			contentTvWidth = (AbViewUtil.getScreenWidth(getContext())-AbViewUtil.dip2px(getContext(), 16)) * Constans.Dynamic.MAX_CONTENT_LINES;
		}
		try {
			float contentWidth = paint.measureText(json.getString("content"));
			// Only content wider than the collapsed capacity gets a toggle; shorter content hides
			// it with INVISIBLE, which keeps its space in the layout.
			if(contentWidth>contentTvWidth){
				holder.tv_open.setVisibility(View.VISIBLE);
				
				boolean opened = openContents.contains(json.getLong("id"));
				// Expanded posts get unlimited lines, and others are clipped to MAX_CONTENT_LINES.
				holder.tv_content.setMaxLines(opened? Integer.MAX_VALUE : Constans.Dynamic.MAX_CONTENT_LINES);
				holder.tv_open.setText(opened ? R.string.shrink : R.string.full_text);
				holder.tv_open.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// getLong's long is boxed to Long, so remove resolves to
							// remove(Object) and deletes by value, not by index.
							if (openContents.contains(json.getLong("id"))) {
								openContents.remove(json.getLong("id"));
							} else {
								openContents.add(json.getLong("id"));
							}
							notifyDataSetChanged();;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}else{
				holder.tv_open.setVisibility(View.INVISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initItemView(View convertView, DynamicViewHolder viewHolder, JSONObject json, int position) {
		// content is set before validateShowOpen measures it, so the text and the toggle decision
		// describe the same post.
		viewHolder.tv_content.setText(StrUtil.getNotNullStr(json, "content"));
		viewHolder.tv_org_name.setText(StrUtil.getNotNullStr(json, "orgName"));
		viewHolder.tv_user_title.setText(StrUtil.getNotNullStr(json, "title"));
		showImgs(viewHolder, json);
		validateShowOpen(viewHolder,json);
		try {
			// createDate is passed to the formatter as a long millisecond value and printed as
			// yyyy-MM-dd HH:mm.
			viewHolder.tv_publish_time.setText(DateUtil.getCnDateFormat("yyyy-MM-dd HH:mm").format(json.getLong("createDate")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
