/*
 * Shows and edits the settings of one chat. initData reads the extras and the login id, and
 * initCommonLayout binds the views and wires the push, stick and clear rows before getData loads
 * the chat detail. Group chats use the team-detail endpoint and show every member, while single
 * chats use the contact-detail endpoint and show one member built from the response. The chat id
 * from either response is kept in chatId and sent by the later actions. Editor and member screens
 * report back through onActivityResult by request code, and changes reach the caller through the
 * shared resultData intent.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ab.fragment.AbAlertDialogFragment;
import com.torretro.boss.R;
import com.torretro.boss.adapter.ChatMembersAdapter;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.utils.AlertUtil;
import com.torretro.boss.utils.SPUtil;
import com.torretro.boss.utils.ToastUtil;
import com.drasalin.util.StrUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatDetailActivity extends WskCommonActivity {
	/**
	 * Intent extra keys read in initData: a missing KEY_IS_GROUP means a single chat, and a
	 * missing KEY_ID gives -1.
	 */
	public static final String KEY_ID = "KEY_ID";
	public static final String KEY_IS_GROUP = "KEY_IS_GROUP";
	public static final String KEY_TO = "KEY_TO";
	private TextView tvTitle, tvRight,tv_member_count;
	private ToggleButton tbPush, tbStick;
	/**
	 * Server id of the chat, filled only by the detail responses in getData. The toggles, clear,
	 * exit, rename, notice and add-member requests all post this value.
	 */
	public String chatId;
	private boolean isGroup;
	private LinearLayout llName, llRename,ll_notice;

	private LinearLayout llStick, llPush, llClear;

	private GridView gvMembers;

	/**
	 * Ref id from KEY_ID. It is sent as refId in both detail requests and passed on to the members
	 * screen.
	 */
	private long id;
	/**
	 * Holds the login id, which is sent as orgId in group requests.
	 */
	private long orgId;
	private ChatMembersAdapter mAdapter;
	private Button btDel;
	private String to;
	private TextView tvName,tv_notice;

	public static final String flagChatSingle = "flagChatSingle";
	public static final String flagChatTeam = "flagChatTeam";
	public static final String flagChatGroup = "flagChatGroup";

	@Override
	public void initData() {
		isGroup = getIntent().getBooleanExtra(KEY_IS_GROUP, false);
		id = getIntent().getLongExtra(KEY_ID, -1);
		to = getIntent().getStringExtra(KEY_TO);
		orgId = SPUtil.getLoginId();
		// Every request in this class goes through hru, including those in getData and the click
		// handlers.
		hru = HttpRequestUtil.getInstance(this);
	}
	/**
	 * Reloads the whole detail screen. It is called at startup, after members are added (request
	 * 100) and when the members screen returns (request 103). Each call builds a new adapter
	 * instead of updating the old one.
	 */
	public void getData() {
		JSONObject param = new JSONObject();
		// Group chats send orgId, the KEY_TO value as id, and the ref id; single chats send only
		// refId.
		if (isGroup) {
			try {
				param.put("orgId", orgId);
				param.put("id", to);
				param.put("refId", id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			hru.post(BsHttpUrls.BS_NODE_CHAT_TEAM_DETAIL, param, 
					new BSHResponseListener(this, true) {
				@Override
				public void onResultOk(final JSONObject result) {
					super.onResultOk(result);
					try {
						chatId=result.getString("_id");
						tbPush
								.setChecked(result.getBoolean("enablePush"));
						tbStick.setChecked(result.getBoolean("stick"));
						// Members can be edited only when the chat is a discussion and the
						// logged-in user founded it. For example, login id 42 with founderRefId 42
						// and isDiscussion true enables editing, while the same founder of a
						// non-discussion group gets false.
						gvMembers
								.setAdapter(mAdapter = new ChatMembersAdapter(
										result.getJSONArray("members"),
										ChatDetailActivity.this,result.getBoolean("isDiscussion")&&SPUtil.getLoginId()==result.getLong("founderRefId"),
										result.getLong("extraInt1"),chatId,true));
						
						// Shows the member total in the label, so three members give 全部成员（3）.
						// Tapping this label opens the full member list.
						tv_member_count.setText("全部成员（"+result.getJSONArray("members").length()+"）");
						if (!result.getBoolean("isDiscussion")) {// 是否是讨论组
							// Non-discussion groups hand their refId to the adapter as the group
							// id; discussions skip this step.
							mAdapter.setGroupId(result.getLong("refId"));
						}
						if (result.getBoolean("isDiscussion")) {// 是否是讨论组
							// The exit button and the name row appear only for discussions.
							btDel.setVisibility(View.VISIBLE);
							llName.setVisibility(View.VISIBLE);
							// An unnamed discussion keeps the layout's default title and leaves
							// name untouched.
							if(!result.getBoolean("unnamed")){
								tvName.setText(result.getString("name"));
								name=result.getString("name");
							}
							// The final copy of the notice is captured by the notice click
							// listener below and given to the editor as its initial text.
							final String notice=StrUtil.getNotNullStr(result, "extraString1");
							tv_notice.setText(notice);
							// Rename (request 101) and notice editing (request 102) are wired only
							// for the founder; other members see the rows, but tapping them does
							// nothing.
							if(SPUtil.getLoginId()==result.getLong("founderRefId")){
								llRename.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										BsTextUpdateActivity.toText(ChatDetailActivity.this,"名称修改",name,101);
									}
								});
								
								ll_notice.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										BsTextUpdateActivity.toText(ChatDetailActivity.this,"编辑公告",notice,102);
									}
								});
							}
							// Registers the exit button with onClick only for discussions, so
							// other chats never reach its branch.
							setClick(btDel);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			try {
				param.put("refId", id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			hru.post(BsHttpUrls.BS_NODE_CHATT_DETAIL, param, 
					new BSHResponseListener(this, true) {
				@Override
				public void onResultOk(final JSONObject result) {
					super.onResultOk(result);
					try {
						tbPush
								.setChecked(result.getBoolean("enablePush"));
						tbStick.setChecked(result.getBoolean("stick"));
						chatId=result.getString("_id");
						// Single chats have no member list, so one member object is built from the
						// detail's own refId, nickName, profilePhoto and _id. This lets the group
						// adapter be reused, with editing always off.
						JSONArray ja=new JSONArray();
						JSONObject jo= new JSONObject();
						jo.put("refId", result.getString("refId"));
						jo.put("nickName", result.getString("nickName"));
						jo.put("profilePhoto", result.getString("profilePhoto"));
						jo.put("_id", result.getString("_id"));
						ja.put(jo);
						long teamId= result.getLong("extraInt1");
						gvMembers
								.setAdapter(mAdapter = new ChatMembersAdapter(
										ja,
										ChatDetailActivity.this,false,teamId,chatId,true));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		
	}
	
	/**
	 * Dispatches on the request code: 100 adds members, 101 renames, 102 edits the notice and 103
	 * reloads after the members screen. For 100 to 102, results without RESULT_OK or data are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==100) {
			if (resultCode == Activity.RESULT_OK && data!=null) {
				JSONObject json= new JSONObject();
				try {
					json.put("id", chatId);
					// The members extra is a JSON array in string form; if it fails to parse, the
					// broad catch takes it and nothing is posted.
					String members  = data.getStringExtra("members");
					JSONArray ja= new JSONArray(members);
					json.put("members", ja);
					hru.post(BsHttpUrls.BS_NODE_CHAT_TEAM, json,new BSHResponseListener(this,true){
						@Override
						public void onResultOk(JSONObject result) {
							super.onResultOk(result);
							// Reloads so the grid and the member count include the new members.
							getData();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}else if (requestCode==101) {
			if (resultCode == Activity.RESULT_OK && data!=null) {
				// The edited text replaces name right away, while the title extra and the screen
				// label change only once the server accepts the rename.
				name=data.getStringExtra("text");
				JSONObject param=new JSONObject();
				try {
					param.put("name", name);
					param.put("id", chatId);
					hru.post(BsHttpUrls.BS_NODE_TEAM_RENAME, param,new BSHResponseListener(this,true){
						@Override
						public void onResultOk(
								JSONObject result) {
							super.onResultOk(result);
							ToastUtil
									.longToast(R.string.update_ok);
							// The new title goes into resultData with RESULT_OK, so the caller can
							// update its title when this screen closes.
							resultData.putExtra("title", name);
							setResult(RESULT_OK,resultData);
							tvName.setText(name);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		}else if (requestCode==102) {
			if (resultCode == Activity.RESULT_OK && data!=null) {
				// The notice label changes only after the server confirms the edit.
				final String notice=data.getStringExtra("text");
				JSONObject param=new JSONObject();
				try {
					param.put("extraString1", notice);
					param.put("id", chatId);
					hru.post(BsHttpUrls.BS_NODE_TEAM_EDITE_NOTICE, param,new BSHResponseListener(this,true){
						@Override
						public void onResultOk(
								JSONObject result) {
							super.onResultOk(result);
							ToastUtil
									.longToast(R.string.update_ok);
							tv_notice.setText(notice);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}else if (requestCode==103&&resultCode==Activity.RESULT_OK) {
			// The members screen always finishes with RESULT_OK, so returning from it reloads the
			// detail.
			getData();
		}
	}

	HttpRequestUtil hru;
    final String signTeamDetail="signTeamDetail";
    final String signContactDetail="signContactDetail";
    final String signDelHistory="signDelHistory";
    final String signPush="signPush";
    final String signStick="signStick";
    final String signDel="signDel";
    final String signAdd="signAdd";
    final String signRename="signRename";
	@Override
	public void onClick(View v) {
		// The exit button is only reachable for discussions, and it asks for confirmation first.
		if (v==btDel) {
			AlertUtil.alert(this, "确定退出该聊天群？", new AbAlertDialogFragment.AbDialogOnClickListener() {
				@Override
				public void onPositiveClick() {
					// Two requests go out together: one leaves the chat team, using the user's
					// name from the stored login JSON, and one deletes the session. Only the first
					// one's success closes the screen.
					JSONObject param = new JSONObject();
					try {
						param.put("id", chatId);
						param.put("nickName", SPUtil.getLoginUserJson().getJSONObject("userInfo").getString("userName"));
						hru.post(BsHttpUrls.BS_NODE_EXIT_CHAT_TEAM, param, 
								new BSHResponseListener(ChatDetailActivity.this, true) {
									@Override
									public void onResultOk(
											JSONObject result) {
										super.onResultOk(result);
										// finish=true in resultData tells the caller that the chat
										// was left.
										resultData.putExtra("finish", true);
										setResult(RESULT_OK,resultData);
										finish();
									}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
					JSONObject json = new JSONObject();
					try {
						json.put("id", chatId);
						json.put("isGroup", isGroup);
						hru.post(BsHttpUrls.BS_NODE＿SESSION_DEL, json, new BSHResponseListener(ChatDetailActivity.this, false) {
							@Override
							public void onResultOk(
									JSONObject result) {
								super.onResultOk(result);
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onNegativeClick() {
					
				}
			});
		}else if (v==tv_member_count) {
			// Opens the full member list with request code 103, so its return triggers a reload.
			ChatMembersActivity.toChatMembers(this,chatId,to,1,id,103);
		}
	}
	@Override
	public void initCommonLayout() {
		
		setAbContentView(R.layout.activity_chat_detail);
		btDel = (Button) findViewById(R.id.bt_chat_out);
		llName= (LinearLayout) findViewById(R.id.ll_chat_name);
		tvName= (TextView) findViewById(R.id.tv_chat_name);
		tv_notice= (TextView) findViewById(R.id.tv_notice);
		tv_member_count= (TextView) findViewById(R.id.tv_member_count);
		llStick= (LinearLayout) findViewById(R.id.ll_chat_stick);
		llRename= (LinearLayout) findViewById(R.id.ll_rename);
		ll_notice= (LinearLayout) findViewById(R.id.ll_notice);
		llPush=(LinearLayout) findViewById(R.id.ll_chat_push);
		llPush.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JSONObject param = new JSONObject();
				try {
					param.put("id", chatId);
					// The set value is taken from the toggle's state before it is flipped: a
					// checked toggle sends add. The toggle is then flipped locally without waiting
					// for the server.
					param.put("set", tbPush.isChecked() ? "add" : "remove");
					// Group requests carry type G and the org id; single chats carry type U.
					if (isGroup) {
						param.put("type", "G");
						param.put("orgId", orgId);
					} else {
						param.put("type", "U");
					}
					tbPush.setChecked(tbPush.isChecked() ? false : true);
					hru.post(BsHttpUrls.BS_NODE_CHAT_PUSH, param, 
						new BSHResponseListener(ChatDetailActivity.this, true) {

					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		llStick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JSONObject param = new JSONObject();
				try {
					param.put("id", chatId);
					// As with push, the state is read first and then flipped at once, but here a
					// checked toggle sends remove.
					param.put("set", 
							tbStick.isChecked() ? "remove" : "add");
					if (isGroup) {
						param.put("type", "G");
						param.put("orgId", orgId);
					} else {
						param.put("type", "U");
					}
					tbStick.setChecked(tbStick.isChecked() ? false : true);
					hru.post(BsHttpUrls.BS_NODE_CHAT_STICK, param, 
							new BSHResponseListener(ChatDetailActivity.this, false) {

					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		getTitleBar().setTitleText("详情");
		tbPush = (ToggleButton) findViewById(R.id.tb_chat_push);
		tbStick = (ToggleButton) findViewById(R.id.tb_chat_stick);
		llClear = (LinearLayout) findViewById(R.id.ll_chat_clear);
		llClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertUtil.alert(ChatDetailActivity.this,
						"确认清除所有聊天记录？", new AbAlertDialogFragment.AbDialogOnClickListener() {
							@Override
							public void onPositiveClick() {
								JSONObject param = new JSONObject();
								try {
									param.put("id", chatId);
									// Clearing history uses the same type and orgId pairing as the
									// toggles.
									param.put("type", isGroup?"G":"U");
									if (isGroup) {
										param.put("orgId", orgId);
									}
									hru.post(BsHttpUrls.BS_NODE_HISTORY_CLEAR, param, 
											new BSHResponseListener(ChatDetailActivity.this, true) {
										@Override
										public void onResultOk(
												JSONObject result) {
											super.onResultOk(result);
											// Keeps the result data (a rename's title) with
											// RESULT_OK, so the caller knows the records were cleared.
											setResult(RESULT_OK, resultData);
											ToastUtil.longToast("清除成功！");
										}
									});
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onNegativeClick() {

							}
						});
			}
		});
		// gvMembers is looked up just before getData, whose responses set its adapter.
		gvMembers = (GridView) findViewById(R.id.chat_members);
		getData();
		setClick(tv_member_count);
	}

	/**
	 * Serializable holder for one contact chat's fields: server id, login and nick names, photo,
	 * ref id, and the push and stick flags.
	 */
	static class ChatContactDetail implements Serializable {
		private static final long serialVersionUID = -8585617063139930138L;
		private String _id;
		private String loginName;
		private String nickName;
		private String profilePhoto;
		private long refId;
		private boolean enablePush;
		private boolean stick;

		public String get_id() {
			return _id;
		}

		public void set_id(String _id) {
			this._id = _id;
		}

		public String getLoginName() {
			return loginName;
		}

		public void setLoginName(String loginName) {
			this.loginName = loginName;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getProfilePhoto() {
			return profilePhoto;
		}

		public void setProfilePhoto(String profilePhoto) {
			this.profilePhoto = profilePhoto;
		}

		public long getRefId() {
			return refId;
		}

		public void setRefId(long refId) {
			this.refId = refId;
		}

		public boolean getEnablePush() {
			return enablePush;
		}

		public void setEnablePush(boolean enablePush) {
			this.enablePush = enablePush;
		}

		public boolean getStick() {
			return stick;
		}

		public void setStick(boolean stick) {
			this.stick = stick;
		}
	}

	/**
	 * One intent shared by all actions: rename adds title, exit adds finish, and each setResult
	 * sends whatever extras it holds so far.
	 */
	Intent resultData = new Intent();
	/**
	 * Current discussion name. It is set from the server when the chat is named, or from the
	 * rename editor, and given to that editor as its initial text.
	 */
	String name;
}
