/*
 * Lists rows that each wrap a nested "team" object and a "memberRole" object, and shows the team's
 * image, name and description. A tap passes both nested objects to AssociationManageActivity. A
 * row lacking either object fails the JSON read, and the tap opens nothing.
 */
package com.torretro.boss.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.ui.activity.AssociationManageActivity;
import com.torretro.boss.utils.ImageUtil;
import com.drasalin.adapter.JABaseAdapter;
import com.drasalin.fragment.ZAlertDialogFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageAssocitionsAdapter extends JABaseAdapter {
	
	private ZAlertDialogFragment zdf;

	public ManageAssocitionsAdapter(JSONArray data, Context context) {
		super(data, context);
	}

	@Override
	public Object createViewHolder() {
		return new ViewHolder();
	}

	@Override
	public void showItemView(View convertView,final Object viewHolder, final JSONObject js) {
		final ViewHolder holder=(ViewHolder) viewHolder;
		try {
			JSONObject json=js.getJSONObject("team");
			String imgurl=BsHttpUrls.appendServer(json.getString("teamImgUrl"));
			// A failed image load falls back to the default association drawable; a missing
			// "teamImgUrl" throws before name and description are set.
			ImageUtil.load(imgurl, holder.iv_photo, R.drawable.img_association_def);
			holder.tv_name.setText(json.getString("teamName"));
			holder.tv_remark.setText(json.getString("teamDesc"));
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onItemClick(int position, Object holder, JSONObject t) {
		try {
			AssociationManageActivity.toAssociationMange(getContext(), t.getJSONObject("team"),t.getJSONObject("memberRole"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	private class ViewHolder{
		ImageView iv_photo;
		TextView tv_name;
		TextView tv_remark;
	}
	
	@Override
	public View createFirstItemView() {
		return inflaterView(R.layout.item_manage_association);
	}
}
