/*
 * Shows a grid of server images read from each JSON row under a caller-chosen key, with the server
 * prefix added by BsHttpUrls.appendServer. Tapping any cell opens the image viewer with the whole
 * data array, keyed on each row's "maxUrl", so every row needs both the display key and "maxUrl".
 */
package com.torretro.boss.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.ab.util.AbViewUtil;
import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.ui.activity.ShowImageActivity;
import com.torretro.boss.utils.ImageUtil;
import com.drasalin.adapter.JABaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridViewImgsAdapter extends JABaseAdapter {
	
	private GridView gv;
	/**
	 * Field in each row that holds the thumbnail path; it is separate from the "maxUrl" field read
	 * when a cell is tapped.
	 */
	private String key;

	public GridViewImgsAdapter(JSONArray data, Context context,String key) {
		super(data, context);
		this.key=key;
	}

	
	@Override
	public Object createViewHolder() {
		return new ViewHolder();
	}

	@Override
	public void showItemView(View convertView, Object viewHolder,
			JSONObject json) {
		ViewHolder holder=(ViewHolder) viewHolder;
		try {
			String imgURL=BsHttpUrls.appendServer(json.getString(key));
			ImageUtil.load(imgURL, holder.iv_image);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	@Override
	public void onItemClick(int position, Object holder, JSONObject t) {
		try {
			ShowImageActivity.showImages((Activity) getContext(), getData(),"maxUrl", t.getString("maxUrl"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private class ViewHolder{
		ImageView iv_image;
	}

	public void setGridView(GridView gv) {
		this.gv = gv;
	}
	@SuppressLint("NewApi")
	@Override
	public View createFirstItemView() {
		View v=inflaterView(R.layout.item_grid_img);
		if (gv!=null) {
			int screenWidth=AbViewUtil.getScreenWidth(getContext());
			ImageView iv=(ImageView) v.findViewById(R.id.iv_image);
			int sumW=screenWidth-((gv.getNumColumns()-1)*gv.getHorizontalSpacing())-gv.getPaddingLeft()-gv.getPaddingRight();
			int width=sumW/gv.getNumColumns();
			// Grids with one or two columns get a height of half the usable width instead of a
			// column width: with 1000 px usable, one column is 1000 wide by 500 high, while four
			// columns give 250 by 250.
			if (gv.getNumColumns()<3) {
				iv.getLayoutParams().height=sumW/2;
			}else{
				iv.getLayoutParams().height=sumW/gv.getNumColumns();
			}
			iv.getLayoutParams().width=width;
		}
		return v;
	}
	
	
	
}
