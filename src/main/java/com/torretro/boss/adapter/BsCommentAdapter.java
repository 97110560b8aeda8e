/*
 * Lists comments with an avatar, an author line, a time and the text, and can cap how many rows it
 * reports. attachLinear builds those rows straight into a LinearLayout and appends an empty
 * centred TextView in the blue_link colour, which it returns for the caller to fill.
 */
package com.torretro.boss.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.utils.DateTimeUtil;
import com.torretro.boss.utils.ImageUtil;
import com.drasalin.adapter.JABaseAdapter;
import com.drasalin.util.StrUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表适配器
 */
@SuppressLint("NewApi")
public class BsCommentAdapter extends JABaseAdapter {
	
	/**
	 * Row cap read by getCount; 0, the default, means no cap.
	 */
	private int maxtCount;
	
	public BsCommentAdapter(JSONArray data, Context context) {
		super(data, context);
	}
	
	public void setMaxCount(int maxtCount){
		this.maxtCount = maxtCount;
	}
	
	@Override
	public int getCount() {
		int count = super.getCount();
		// For example, 25 comments with maxtCount 10 report 10, and with maxtCount 0 they report
		// 25.
		if(maxtCount!=0 && count>maxtCount){
			count = maxtCount;
		}
		return count;
	}
	
	/**
	 * This removes from the backing array only, without notifyDataSetChanged, so the caller must
	 * refresh. JSONArray.remove needs API 19, which the class-level NewApi suppression keeps lint
	 * from reporting.
	 */
	public void remove(int index){
		getData().remove(index);
	}
	
	public TextView attachLinear(LinearLayout ll,int maxCount){
		ll.removeAllViews();
		// The row count is the smaller of getCount, already capped by maxtCount, and maxCount; for
		// example, 25 items, maxtCount 10 and maxCount 3 give 3 rows.
		int count = getCount();
		if(count>maxCount){
			count=maxCount;
		}
		for (int i = 0; i <count; i++) {
			// Each child comes from getView with a null convertView, so every call builds its own
			// row.
			View child = getView(i, null, null);
			ll.addView(child);
		}
		TextView tv = new TextView(getContext());
		// The footer height is 45dp converted to pixels by dip2px.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) AbViewUtil.dip2px(getContext(), 45));
		tv.setLayoutParams(lp);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.BLACK);
		tv.setTextColor(getContext().getResources().getColorStateList(R.color.blue_link));
		ll.addView(tv);
		return tv;
	}

	@Override
	public Object createViewHolder() {
		return new ViewHolder();
	}

	@Override
	public void showItemView(View convertView, Object viewHolder, JSONObject json) {
		ViewHolder holder = (ViewHolder)viewHolder;
		try {
			holder.tv_comment_content.setText(json.getString("comment"));
			holder.tv_comment_time.setText(DateTimeUtil.getDateTimeString(json.getLong("createDate"), getContext()));
			String text = json.getString("replyName");
			String byName = json.getString("byReplyName");
			// When byReplyName is non-empty the author line joins replyName, the reply string and
			// byReplyName with spaces; otherwise it is replyName alone.
			if(StrUtil.notNull(byName)){
				text+=" "+getContext().getString(R.string.reply)+" "+byName;
			}
			holder.tv_comment_name.setText(text);
			ImageUtil.load(BsHttpUrls.appendServer(json.getString("replyImageUrl")), holder.iv_comment_photo, R.drawable.icon_user);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public View createFirstItemView() {
		return inflaterView(R.layout.item_bs_comment);
	}

	private class ViewHolder{
		ImageView iv_comment_photo;
		TextView tv_comment_name;
		TextView tv_comment_time;
		TextView tv_comment_content;
	}
	
}
