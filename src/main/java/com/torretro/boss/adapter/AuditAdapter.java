/*
 * Lists approval requests for either a group chat or an activity. Each row has an agree button
 * that sends the approval to the server and, on success, marks the row approved in its own JSON.
 * Tapping a row opens chat member management for type C and the activity page otherwise, and both
 * are keyed by refId.
 */
package com.torretro.boss.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.ui.activity.ActionActivity;
import com.torretro.boss.ui.activity.ChatMembersManagersActivity;
import com.torretro.boss.utils.ImageUtil;
import com.drasalin.adapter.JABaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审核列表适配器
 */
public class AuditAdapter extends JABaseAdapter {
	
	/**
	 * @param data 审核列表数据
	 * @param context 上下文
	 */

	public AuditAdapter(JSONArray data, Context context) {
		super(data, context);
	}

	@Override
	public Object createViewHolder() {
		return new ViewHolder();
	}

	@Override
	public void showItemView(View convertView, Object viewHolder, JSONObject json) {
		ViewHolder holder = (ViewHolder)viewHolder;
		try {
			String imgUrl = json.getString("midUrl");
			imgUrl = BsHttpUrls.appendServer(imgUrl);
			ImageUtil.loadCustomerPhoto(imgUrl, holder.iv_photo);
			holder.tv_title.setText(json.getString("refName"));
			holder.tv_number.setText(json.getString("userSize"));
			holder.tv_name.setText(json.getString("createName"));
			// approveType is compared ignoring case, so c and C both count as group chat, and any
			// other value is shown as an activity.
			if ("C".equalsIgnoreCase(json.getString("approveType"))) {//群聊
				holder.tv_type_num.setText("群聊人数：");
			} else {//活动
				holder.tv_type_num.setText("活动人数：");
			}
			// Only an examine value of exactly A gets a live button; every other value, including
			// B after approval, shows the disabled agreed state.
			if ("A".equals(json.getString("examine"))) {
				holder.bt_agree.setText("同意");
				holder.bt_agree.setEnabled(true);
				// The listener captures this row's json, so it is set on every bind; the else
				// branch clears it so an approved row carries no earlier listener.
				holder.bt_agree.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// getContext() is cast to FragmentActivity, so the adapter must be built
						// with one, or a click throws ClassCastException.
						BSHResponseListener responseListener = new BSHResponseListener((FragmentActivity) getContext(),true) {
							
							public void onResultOk(JSONObject result) {
								super.onResultOk(result);
								try {
									// Writing B into the row's JSON and refreshing makes the row
									// rebind into the disabled branch without reloading the list.
									json.put("examine", "B");
									AuditAdapter.this.notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						};
						try {
							// The path is BS_CHAT_ACTION_AUDIT followed by the row id and /B; for
							// example, id 42 gives the prefix plus 42/B.
							HttpRequestUtil.getInstance(getContext()).get(BsHttpUrls.BS_CHAT_ACTION_AUDIT+json.getLong("id")+"/B", responseListener);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				holder.bt_agree.setOnClickListener(null);
				holder.bt_agree.setText("已同意");
				holder.bt_agree.setEnabled(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(int position, Object holder, JSONObject t) {
		try {
			// The same case-insensitive C test as in showItemView picks the target screen, and
			// refId, not id, is passed on.
			if("C".equalsIgnoreCase(t.getString("approveType"))){
				ChatMembersManagersActivity.toChatMembersManagers(getContext(),t.getLong("refId"));
			}else{
				ActionActivity.toAction(getContext(), t.getLong("refId"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public View createFirstItemView() {
		 return inflaterView(R.layout.item_audit);
	}
	
	
	private class ViewHolder{
		private ImageView iv_photo;//头像
		private TextView tv_title;//标题
		private TextView tv_number;//人数
		private TextView tv_name;//管理员姓名
		private TextView bt_agree;//同意
		private TextView tv_type_num;//人数类型
	}

}
