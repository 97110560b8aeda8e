/*
 * Lists system messages in a pull-to-refresh list paged ten at a time. onRefresh resets pageNumber
 * to 1, and onLoadMore keeps it. requestData replaces the adapter data for page 1 or appends
 * otherwise, then advances pageNumber and enables load-more while the response's lastPage is
 * false. A title-bar button marks all messages read, then refreshes the list and the message
 * count. Tapping an unread item marks it read on the server and locally, and chat action and
 * member types open their audit screens.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.drasalin.adapter.JABaseAdapter;
import com.drasalin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息
 */
public class SystemMsgActivity extends WskCommonActivity implements XListView.IXListViewListener{
	
	private XListView xlv;
	private SystemMsgAdapter mAdapter;
	
	/**
	 * 1-based number of the next page to request; advanced only after a successful response.
	 */
	private int pageNumber = 1;

	@Override
	public void onClick(View v) {}

	@Override
	public void initCommonLayout() {
		setAbContentView(R.layout.activity_system_msg);
		getTitleBar().setTitleText("系统消息");
		getTitleBar().getRightLayout().setVisibility(View.VISIBLE);
		// Cleared first so this button is the only view in the right layout.
		getTitleBar().getRightLayout().removeAllViews();
		Button bt = createRightButton("全部已读");
		bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HttpRequestUtil.getInstance(SystemMsgActivity.this)
				.get(BsHttpUrls.BS_SYSTEM_MSG_YD, new BSHResponseListener(SystemMsgActivity.this, true) {
					
					@Override
					public void onResultOk(JSONObject result) {
						super.onResultOk(result);
						// After the server marks all read, the list is pulled again from page 1 to
						// show the new state.
						xlv.pullRefrensh();
						BsMainActivity.frenshMsgCount(SystemMsgActivity.this);
					}
				});
			}
		});
		getTitleBar().getRightLayout().addView(bt);
		
		xlv.setXListViewListener(this);
		xlv.isAutoPullRefrensh(true);
		// Load-more stays off until a response reports that more pages exist.
		xlv.setPullLoadEnable(false);
		xlv.setAdapter(mAdapter = new SystemMsgAdapter(null, this));
	}	

	@Override
	public void initData() {}


	public JSONObject getRequestJson(){
		JSONObject json = new JSONObject();
		try {
			JSONObject pageInfo = new JSONObject();
			pageInfo.put("pageNumber", pageNumber);
			// Fixed page size of 10.
			pageInfo.put("pageSize", 10);
			json.put("pageInfo", pageInfo);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}
	
	public void requestData(){
		HttpRequestUtil.getInstance(this)
		.post(BsHttpUrls.BS_SYSTEM_MSG, getRequestJson(), 
				new BSHResponseListener(this, false) {

					@Override
					public void onResultOk(JSONObject result) {
						super.onResultOk(result);
						try {
							JSONArray content = result.getJSONArray("content");
							xlv.setPullLoadEnable(!result.getBoolean("lastPage"));
							
							// Example: after a refresh, page 1 replaces the data and pageNumber
							// becomes 2; the next load-more fetches page 2, appends it, and
							// pageNumber becomes 3.
							if(pageNumber==1){
								mAdapter.setData(content);
							}else{
								mAdapter.addData(content);
							}
							pageNumber++;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFinish() {
						// Both stop calls run, so whichever spinner a refresh or a load-more
						// started is stopped.
						xlv.stopLoadMore();
						xlv.stopRefresh();
					}
		});
	}
	
	@Override
	public void onRefresh() {
		pageNumber = 1;
		requestData();
	}

	
	@Override
	public void onLoadMore() {
		requestData();
	}
	
	public static void toSystemMsg(Activity context){
		Intent intent = new Intent(context, SystemMsgActivity.class);
		context.startActivity(intent);
	}

	private class SystemMsgAdapter extends JABaseAdapter {

		public SystemMsgAdapter(JSONArray data, Context context) {
			super(data, context);
		}

		@Override
		public Object createViewHolder() {
			return new ViewHolder();
		}

		@Override
		public void showItemView(View convertView, Object viewHolder, JSONObject t) {
			ViewHolder holder = (ViewHolder) viewHolder;
			try {
				holder.tv_date_time.setText(t.getString("createDate"));
				holder.tv_content.setText(t.getString("description"));
				
				// The unread marker is shown only when unread is 1.
				holder.v_read.setVisibility(t.getInt("unread")==1?View.VISIBLE:View.GONE);
				
				int type = t.getInt("type");
				// Only these two types have an audit screen, so only they show the audit icon and
				// divider.
				boolean audit = type == typeChatAction || type==typeMember;
				holder.iv_audit.setVisibility(audit?View.VISIBLE:View.GONE);
				holder.v_line.setVisibility(audit?View.VISIBLE:View.GONE);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public View createFirstItemView() {return inflaterView(R.layout.item_system_msg);}
		
		private class ViewHolder {
			TextView tv_date_time, tv_content;
			View v_read,iv_audit,v_line;
		}

		/**
		 * Codes from the type field; only typeChatAction and typeMember select a screen in
		 * onItemClick.
		 */
		private final int typeComment = 12;
		private final int typeChatAction = 13;
		private final int typeCost = 14;
		private final int typeTeamMsg = 15;
		private final int typeMember = 16;
		@Override
		public void onItemClick(int position, Object holder, final JSONObject t) {
			try {
				// Only unread items send the read request. On success, the item is set to 0 in
				// place, the count is refreshed and the list is redrawn, with no reload.
				if(t.getInt("unread")==1){
					HttpRequestUtil.getInstance(SystemMsgActivity.this)
					.get(BsHttpUrls.BS_SYSTEM_MSG_READ+t.getLong("id"), new BSHResponseListener(SystemMsgActivity.this, false) {
						
						@Override
						public void onResultOk(JSONObject result) {
							super.onResultOk(result);
							try {
								t.put("unread", 0);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							BsMainActivity.frenshMsgCount(getContext());
							notifyDataSetChanged();
						}
					});
				}
				// Navigation runs at once without waiting for the read request; refId is passed as
				// the target id.
				int type = t.getInt("type");
				switch (type) {
				case typeChatAction:
					ChatActionAuditActivity.toChatActionAudit(SystemMsgActivity.this, t.getLong("refId"));
					break;
				case typeMember:
					TeamMemberApproveActivity.toTeamMemberApprove(SystemMsgActivity.this, t.getLong("refId"));
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void finish() {
		// When BsMainActivity is not running, the login screen is opened before this one closes.
		if(!BsMainActivity.isRun){
			BsLoginActivity.toLogin(this, true);
		}
		super.finish();
	}

}
