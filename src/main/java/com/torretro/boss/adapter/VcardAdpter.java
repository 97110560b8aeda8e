/*
 * Lists member cards showing avatar, company, name and title, and opens VcardActivity with the
 * tapped row object and the team id given at construction.
 */
package com.torretro.boss.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.ui.activity.VcardActivity;
import com.torretro.boss.utils.ImageUtil;
import com.drasalin.adapter.JABaseAdapter;
import com.drasalin.util.StrUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VcardAdpter extends JABaseAdapter {
	/**
	 * Not used for binding; it is only passed along with each tap to VcardActivity.
	 */
	private long teamId;
	public VcardAdpter(JSONArray data, Context context,long teamId) {
		super(data, context);
		this.teamId=teamId;
	}

	@Override
	public void onItemClick(int position, Object holder, JSONObject t) {
		VcardActivity.toVcard(getContext(), t,teamId);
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
			// The avatar key is read first, so a row without "userImgUrl" throws before company,
			// name and title are set, leaving those views as the layout or a reused row had them.
			String uri=BsHttpUrls.appendServer(json.getString("userImgUrl"));
			ImageUtil.load(uri, holder.iv_photo,R.drawable.icon_user);
			holder.tv_company.setText(StrUtil.getNotNullStr(json, "company"));
			holder.tv_name.setText(StrUtil.getNotNullStr(json, "userName"));
			holder.tv_title.setText(StrUtil.getNotNullStr(json, "title"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private class ViewHolder{
		ImageView iv_photo;
		TextView tv_company;
		TextView tv_name;
		TextView tv_title;
	}
	@Override
	public View createFirstItemView() {
		return inflaterView(R.layout.item_vcard);
	}


}
