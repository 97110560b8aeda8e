/*
 * Binds each JSON object of a club list to a row inflated from item_association, showing an image,
 * a name and a description. It supplies the holder, the row layout and the per-row binding that
 * JABaseAdapter calls.
 */
package com.torretro.boss.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.utils.ImageUtil;
import com.drasalin.adapter.JABaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 俱乐部列表适配器
 */
public class AssociationAdapter extends JABaseAdapter {
	
	/**
	 * @param data 俱乐部列表数据
	 * @param context 上下文
	 */
	public AssociationAdapter(JSONArray data, Context context) {
		super(data, context);
	}

	@Override
	public Object createViewHolder() {
		return new ViewHolder();
	}

	@Override
	public void showItemView(View convertView, Object viewHolder, JSONObject json) {
		ViewHolder holder = (ViewHolder)viewHolder;
		// getString throws JSONException on a missing key, which ends binding at that key, so the
		// views set after it keep their earlier text.
		try {
			// teamImgUrl goes through BsHttpUrls.appendServer before loading, and
			// img_association_def is the fallback image.
			String imgurl = BsHttpUrls.appendServer(json.getString("teamImgUrl"));
			ImageUtil.load(imgurl, holder.iv_photo, R.drawable.img_association_def);
			holder.tv_name.setText(json.getString("teamName"));
			holder.tv_remark.setText(json.getString("teamDesc"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View createFirstItemView() {
		 return inflaterView(R.layout.item_association);
	}
	
	
	private class ViewHolder{
		ImageView iv_photo;//头像
		TextView tv_name;//俱乐部名称
		TextView tv_remark;//描述
	}
}
