/*
 * Shows the members of a group chat in a grid and lets members be added. initCommonLayout sets the
 * layout and title and calls requestData, which posts the team-detail request and builds a
 * ChatMembersAdapter from the response. A members result under request 100 is posted with chatId
 * and then triggers requestData again. finish always reports RESULT_OK to the opener.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.torretro.boss.R;
import com.torretro.boss.adapter.ChatMembersAdapter;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMembersActivity extends WskCommonActivity {
	private GridView gv_members;
	private ChatMembersAdapter mAdapter;
	private String chatId;
	private String to;
	private int orgId;
	private long id;

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initData() {

	}

	@Override
	public void initCommonLayout() {
		setAbContentView(R.layout.activity_chat_members);
		getTitleBar().setTitleText("全部成员");
		requestData();
	}
	/**
	 * Posts the orgId, to and id fields as orgId, id and refId. The adapter allows editing only
	 * for the founder of a discussion, and its last argument is false here, unlike on the detail
	 * screen.
	 */
	public void requestData() {
		JSONObject param= new JSONObject();
		try {
			param.put("orgId",orgId);
			param.put("id", to);
			param.put("refId", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequestUtil.getInstance(this).post(BsHttpUrls.BS_NODE_CHAT_TEAM_DETAIL, param, new BSHResponseListener(this,true){
			@Override
			public void onResultOk(JSONObject result) {
				super.onResultOk(result);
				try {
					gv_members.setAdapter(mAdapter=new ChatMembersAdapter(result.getJSONArray("members"), ChatMembersActivity.this, result.getBoolean("isDiscussion")&&SPUtil.getLoginId()==result.getLong("founderRefId"), result.getLong("extraInt1"),chatId,false));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==100) {
			if (resultCode == Activity.RESULT_OK && data!=null) {
				JSONObject json= new JSONObject();
				try {
					json.put("id", chatId);
					String members  = data.getStringExtra("members");
					// The members extra holds a JSON array as a string; bad JSON is caught and
					// nothing is sent.
					JSONArray ja= new JSONArray(members);
					json.put("members", ja);
					BSHResponseListener bshr=	new BSHResponseListener(
							ChatMembersActivity.this, true){
							@Override
							public void onResultOk(JSONObject result) {
								super.onResultOk(result);
								requestData();
							}
						};
					HttpRequestUtil.getInstance(this).post(BsHttpUrls.BS_NODE_CHAT_TEAM, json,bshr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}
	}
	/**
	 * Every exit through finish, including the default back key, reports RESULT_OK, which makes
	 * ChatDetailActivity reload under request 103.
	 */
	@Override
	public void finish() {
		setResult(RESULT_OK);
		super.finish();
	}
	/**
	 * Puts chatId, to, orgId and id in extras and starts the screen for a result under the given
	 * request code.
	 */
	public static void toChatMembers(Activity activity,String chatId,String to,int orgId,long id,int requestCode) {
		Intent intent=new Intent(activity,ChatMembersActivity.class);
		intent.putExtra("chatId", chatId);
		intent.putExtra("to", to);
		intent.putExtra("orgId", orgId);
		intent.putExtra("id", id);
		activity.startActivityForResult(intent, requestCode);
	}
}
