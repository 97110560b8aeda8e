/*
 * Shows in a grid the approveMemberList returned for a chat team. initCommonLayout sets the layout
 * and title, then requestData issues a GET and feeds that array to a ChatMembersManagersAdapter.
 */
package com.torretro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.torretro.boss.R;
import com.torretro.boss.adapter.ChatMembersManagersAdapter;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMembersManagersActivity extends WskCommonActivity {
	private GridView gv_members;
	private ChatMembersManagersAdapter mAdapter;
	private long id;

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initData() {

	}

	@Override
	public void initCommonLayout() {
		setAbContentView(R.layout.activity_chat_members_managers);
		getTitleBar().setTitleText("全部成员");
		requestData();
	}
	public void requestData() {
		// The id is appended straight to the base URL, so id 7 requests the base address followed
		// by 7. A response without approveMemberList is caught, and no adapter is set.
		HttpRequestUtil.getInstance(this).get(BsHttpUrls.BS_SERVER_CHAT_TEAM_MANAGER+id, new BSHResponseListener(this,true){
			@Override
			public void onResultOk(JSONObject result) {
				super.onResultOk(result);
				try {
					gv_members.setAdapter(mAdapter=new ChatMembersManagersAdapter(result.getJSONArray("approveMemberList"), ChatMembersManagersActivity.this));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Opened with startActivity, so no result comes back; the id travels in the id extra.
	 */
	public static void toChatMembersManagers(Context context,long id) {
		Intent intent=new Intent(context,ChatMembersManagersActivity.class);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}
}
