/*
 * Lists pending join requests for one team and lets the user approve each one from its row. The
 * agree button posts teamId, the row's "id" as userId and status 1 to the approval endpoint. On a
 * success callback the row is dropped from the data and a toast confirms the approval.
 */
package com.torretro.boss.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.utils.ImageUtil;
import com.torretro.boss.utils.ToastUtil;
import com.drasalin.adapter.JABaseAdapter;
import com.drasalin.util.StrUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamMemberApproveAdapter extends JABaseAdapter {
	private long teamId;

	public TeamMemberApproveAdapter(JSONArray data, Context context,
			long teamId) {
		super(data, context);
		this.teamId = teamId;
	}

	@Override
	public Object createViewHolder() {
		return new ViewHolder();
	}

	@Override
	public void showItemView(View convertView, Object viewHolder,
			final JSONObject json, final int position) {
		ViewHolder holder = (ViewHolder) viewHolder;
		try {
			holder.tv_company.setText(StrUtil.getNotNullStr(json, "company"));
			holder.tv_name.setText(StrUtil.getNotNullStr(json, "userName"));
			holder.tv_title.setText(StrUtil.getNotNullStr(json, "title"));
			holder.bt_agree.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// The context must be a FragmentActivity for this cast to succeed.
					BSHResponseListener responseListener = new BSHResponseListener(
							(FragmentActivity) getContext(), true) {
						
						@Override
						public void onResultOk(JSONObject result) {
							super.onResultOk(result);
							// Removes by the position captured when the row was bound, so the
							// index refers to the list as it stood at that bind.
							getData().remove(position);
							notifyDataSetChanged();
							ToastUtil.shortToast("操作成功！用户已加入社群");
						}
					};
					try {
						JSONObject js = new JSONObject();
						js.put("teamId", teamId);
						// A missing "id" throws before the request is built, so nothing is posted
						// for that row.
						js.put("userId", json.getLong("id"));
						js.put("status", 1);
						HttpRequestUtil
								.getInstance(getContext())
								.post(BsHttpUrls.BS_TEAM_MERBER_APPROVE,
										js, responseListener);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			// Last, so a missing "userImgUrl" throws only after the text fields and bt_agree are set.
			String uri = BsHttpUrls.appendServer(json.getString("userImgUrl"));
			// A failed avatar load falls back to the user icon drawable.
			ImageUtil.load(uri, holder.iv_photo, R.drawable.icon_user);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class ViewHolder {
		ImageView iv_photo;
		TextView tv_company;
		TextView tv_name;
		TextView tv_title;
		TextView bt_agree;
	}


	@Override
	public View createFirstItemView() {
	    return inflaterView(R.layout.item_team_member_approve);
	}

	@Override
	public void showItemView(View convertView, Object viewHolder,JSONObject t) {
	    
	}
}
