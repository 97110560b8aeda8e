/*
 * Binds rows of question entries, each with a title, a text body, an optional picture and a link
 * button, and lets at most one row at a time show its detail panel. The expanded index lives in
 * showOpt. Tapping a row's toggle calls setShowOpt, which either moves the expansion to that row
 * or collapses it, then redraws the list.
 */
package com.torretro.boss.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torretro.boss.R;
import com.torretro.boss.config.WskHttpUrls;
import com.torretro.boss.ui.activity.WebViewActivity;
import com.torretro.boss.utils.ImageUtil;
import com.drasalin.adapter.JSONArrayBaseAdapter;
import com.drasalin.util.StrUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KbAdapter extends JSONArrayBaseAdapter {
	
	/**
	 * 当前展开的item
	 */
	private int showOpt=-1;

	public KbAdapter(JSONArray data, Context context) {
		super(data, context);
	}
	

	/**
	 * 展开、收起某一位置的item
	 * @param position
	 */
	public void setShowOpt(int position) {
		// Tapping the open row again resets to -1 and closes it; tapping any other row moves the
		// expansion there, and the earlier row closes on the redraw.
		if (showOpt==position) {
			showOpt=-1;
		}else {
			showOpt=position;
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent,final JSONObject json) {
		ViewAndHolder vah=autoHolder(convertView, new ViewHolder(),R.layout.item_kb);
		ViewHolder viewHolder=(ViewHolder) vah.getHolder();
		// Both the toggle state and the panel visibility are set from showOpt on every bind,
		// because a reused row may still carry the state of the position it last showed.
		viewHolder.tb_show_detail.setChecked(position==showOpt);
		viewHolder.ll_kb_detail.setVisibility(position==showOpt?View.VISIBLE:View.GONE);
		viewHolder.tb_show_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setShowOpt(position);
			}
		});
		viewHolder.bt_kb_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Opens the row's jumpUrl in a web view titled with the question text; both
					// keys are read at click time from the bound row object.
					WebViewActivity.toWebViewActivity(getContext(), json.getString("jumpUrl"), json.getString("question"),false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		try {
			viewHolder.tv_kb_title.setText(json.getString("question"));
			viewHolder.tv_kb_desc.setText(json.getString("textContent"));
			String imgUrl=json.getString("picUrl");
			// An empty picUrl hides the image; a non-empty one is appended to
			// WskHttpUrls.WSK_SERVER before loading.
			if (StrUtil.notNull(imgUrl)) {
				viewHolder.iv_kb_img.setVisibility(View.VISIBLE);
				imgUrl=WskHttpUrls.WSK_SERVER+imgUrl;
				ImageUtil.load(imgUrl, viewHolder.iv_kb_img);
			}else {
				viewHolder.iv_kb_img.setVisibility(View.GONE);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return vah.getView();
	}
	
	private class ViewHolder{
		TextView tv_kb_title;
		TextView tv_kb_desc;
		ImageView iv_kb_img;
		ToggleButton tb_show_detail;
		Button bt_kb_link;
		LinearLayout ll_kb_detail;
	}
	
	
}
