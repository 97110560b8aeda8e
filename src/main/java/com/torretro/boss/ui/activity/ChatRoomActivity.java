/*
 * Hosts a one-to-one or group chat screen: it loads message history in pages, shows sent and
 * received messages through ChatsAdatpter, and posts new text, image and voice messages to the
 * server. The launch intent is read in initData, so initData must run before initCommonLayout,
 * which builds the views and starts the first history request. Sent messages are added to the list
 * locally before the server post (text) or after the upload (image, voice). Incoming push
 * broadcasts go through ChatReceiver, which turns them into Chat rows for this conversation. On
 * pause and destroy the unread counters and server session count are reset.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ab.fragment.AbProgressDialogFragment;
import com.torretro.boss.R;
import com.torretro.boss.adapter.ChatsAdatpter;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.config.Constants;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.model.Chat;
import com.torretro.boss.receiver.PushReceiver;
import com.torretro.boss.ui.fragment.BsChatListFragment;
import com.torretro.boss.utils.SPUtil;
import com.torretro.boss.utils.ToastUtil;
import com.torretro.boss.utils.UploadDowloadUtil;
import com.torretro.boss.view.FaceRelativeLayout;
import com.drasalin.util.DateUtil;
import com.drasalin.util.FileUtils;
import com.drasalin.util.SystemUtil;
import com.drasalin.view.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomActivity extends WskCommonActivity implements XListView.IXListViewListener, FaceRelativeLayout.FRLListener{
	
	/**键 接收人id*/
	public final static String KEY_ID = "KEY_ID";
	
	/**键 接收人名称*/
	public final static String KEY_TITLE = "KEY_TITLE";
	
	/**键 接收人ids*/
	public final static String KEY_TO = "KEY_TO";
	/** 是被拒绝状态 */
	public final static String KEY_IS_REJECT = "KEY_IS_REJECT";
	
	/**消息类型 true为群消息 false为单发消息*/
	public final static String KEY_TYPE = "KEY_TYPE";
	/**
	 * Intent flag: the chat is a team chat built from a member list rather than an existing group
	 * or user.
	 */
	public final static String KEY_ISTEAM = "KEY_ISTEAM";
	/**
	 * Intent extra holding the team member list as a JSON array string.
	 */
	public final static String KEY_MEMBERS = "KEY_MEMBERS";
	
	private XListView xlv;
	
	private FaceRelativeLayout frl;
	
	private ProgressDialog pd;
	
	/**
	 * True for group and team chats; it selects which send and history endpoints are used and how
	 * the request body is keyed.
	 */
	private boolean isGroup;
	
	private HttpRequestUtil hru;
	
	private ChatsAdatpter mAdatpter;
	
	/**
	 * Target user id for a single chat, or the group's numeric id; -1 when the intent has no
	 * KEY_ID.
	 */
	private long id;
	
	/**
	 * Group id string sent as "to"; for a team chat it is null until the team request returns its
	 * "_id".
	 */
	private String to;
	
	private String title;
	
	/**
	 * Shared history callback used by both getUserChats and getGroupChats, so every page ends in
	 * optHistory.
	 */
	private BSHResponseListener hsrHistory;
	
	/**
	 * Request codes that onActivityResult uses to route the album, camera and chat-detail results.
	 */
	final int requestCodePhoto = 101;
	final int requestCodeCamera = 102;
	final int requestCodeDetail = 103;
	
	int selection;
	
	private long selfId;
	
	/**
	 * When greater than 0, initCommonLayout hides the input panel so the screen is read-only.
	 */
	int jyd = 0;
	
	private String meImageUrl;
	
	private BroadcastReceiver receiver;
	
	private NotificationManager mNotficManager;
	
	private AbProgressDialogFragment mpd;
	
	private boolean isTeam;
	
	private JSONArray jaMembers;
	
	/**
	 * Id passed as extraInt1 when a team chat is requested; 0 if the intent has none.
	 */
	private long scId;
	
	/**被拒绝标识*/
	private boolean isReject;

	/**
	 * Reads jyd, isGroup, isReject, isTeam, title and hru, so initData must already have run. Team
	 * chats post the member list and update to and the title from the reply without loading
	 * history in that call; other group chats and single chats load the first page with index 1.
	 */
	@Override
	public void initCommonLayout() {
		
		setAbContentView(R.layout.activity_chat_room);
		frl = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
		// Checked after setAbContentView so frl already exists.
		if(jyd > 0) {
			frl.setVisibility(View.GONE);
		}
		
		frl.setSendListener(this);
		getTitleBar().getRightLayout().setVisibility(View.VISIBLE);
		if(isGroup) {
			getIvRight().setImageResource(R.drawable.chat_group_info);
			
			// A rejected member keeps the group screen but gets a different right-hand icon;
			// onClick then blocks opening the detail screen.
			if (isReject) {
				getIvRight().setImageResource(R.drawable.chat_info_not_push);
			}
		} else {
			getIvRight().setImageResource(R.drawable.chat_single_info);
		}
		setClick(getIvRight());
		getTitleBar().setTitleText(title);
		xlv.setPullLoadEnable(false);
		xlv.setXListViewListener(this);
		mAdatpter = new ChatsAdatpter(this, null);
		xlv.setAdapter(mAdatpter);
		xlv.setXListViewListener(this);
		xlv.setPullRefreshEnable(false);
		if(isGroup) {
			if(isTeam) {
				JSONObject json = new JSONObject();
				try {
					json.put("members", jaMembers);
					json.put("extraInt1", scId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The reply's "_id" becomes the group id for later sends, so messages sent before
				// this reply arrives go out with to still null.
				hru.post(BsHttpUrls.BS_NODE_CHAT_TEAM, json, new BSHResponseListener(this, true) {
					@Override
					public void onResultOk(JSONObject result) {
						super.onResultOk(result);
						try {
							ChatRoomActivity.this.to = result.getString("_id");
							getTitleBar().setTitleText(result.getString("name"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				getGroupChats(true);
			}
		} else {
			getUserChats(true);
		}
		// Live pushes for open chats arrive through this receiver; onDestroy unregisters it.
		receiver = new ChatReceiver();
		IntentFilter filter = new IntentFilter("con.torretro.boss.ui.chat");
		registerReceiver(receiver, filter);
	}
	
	/**
	 * Opens ChatDetailActivity with the same extras as the right icon in onClick; the result comes
	 * back under requestCodeDetail.
	 */
	public void toChatDetail(View v) {
		if(isReject) {
			ToastUtil.longToast("您已经不在该群组中，无法查看群组信息！");
		} else {
			Intent intent = new Intent(this, ChatDetailActivity.class);
			intent.putExtra("KEY_IS_GROUP", isGroup);
			if(isGroup) {
				intent.putExtra("KEY_TO", to);
				intent.putExtra("KEY_ID", id);
			} else {
				intent.putExtra("KEY_ID", id);
			}
			startActivityForResult(intent, requestCodeDetail);
		}
		
	}
	
	/**
	 * The input box is cleared before the empty check, so an empty send only shows the toast. A
	 * non-empty message is shown at once as the user's own bubble and then posted with type 0.
	 */
	@Override
	public void sendText(TextView etMsg) {
		if(isReject) {//被拒绝标识
			ToastUtil.longToast("您已经不在该群组中，无法向此群发送消息！");
		} else {
			String msg = etMsg.getText().toString();
			etMsg.setText("");
			if(msg.length() > 0) {
				addTextMsg(msg, true, meImageUrl, null, selfId);
				sendMsg(msg, 0, null, null, null);
			} else {
				ToastUtil.longToast("消息内容不能为空！");
			}
		}
	}
	
	/**
	 * Uploads the voice file; only after the upload succeeds is the message sent with type 3, the
	 * duration as content and the server path as filePath.
	 */
	@Override
	public void sendRecord(final String path, final int time) {
		UploadDowloadUtil.uploadFile(path, new BSHResponseListener(this, true) {
			@Override
			public void onResultOk(JSONArray result) {
				super.onResultOk(result);
				try {
					JSONObject json = result.getJSONObject(0);
					if(pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					String rPath = json.getString("filePath");
					// The upload reply's "msg" field is the file id passed on as fileId.
					long id = json.getLong("msg");
					// Moves the local recording into bs_record under the server's file name, so
					// the local copy is named after the server file.
					File f = new File(path);
					f.renameTo(new File(Environment.
							getExternalStorageDirectory() + "/bs_record/" +
							FileUtils.getFileName(rPath)));
					sendMsg(time + "", 3, null, rPath, id);
					addRecordMsg(BsHttpUrls.appendServer(rPath), true, meImageUrl, null, selfId, time + "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onResultError(int code, JSONObject result) {
				super.onResultError(code, result);
				ToastUtil.longToast("语音上传失败！");
				if(pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			}
			
		});
	}

	/**
	 * Builds a type 0 Chat stamped with the current time and appends it to the list; ChatReceiver
	 * reuses it for incoming text and overrides the type.
	 */
	private Chat addTextMsg(String text, boolean isMe, String userImg,
			String uName, long userId) {
		Chat chat = new Chat();
		chat.setMe(isMe);
		chat.setUserId(userId);
		chat.setGroup(isGroup);
		chat.setName(uName);
		chat.setContent(text);
		chat.setCreateDate(System.currentTimeMillis());
		chat.setCreateDateFmt(DateUtil.convertToStr(System.currentTimeMillis()));
		chat.setType(0);
		chat.setUserImageUrl(userImg);
		addMsg(chat);
		return chat;
	}
	
	
	/**
	 * Only failures are handled: they close mpd when present and show a toast matching type 0, 1
	 * or 3; success needs no action because the bubble was already added.
	 */
	private void sendMsg(String msg, final int type, final JSONArray imgs, String path, Long fid) {
		JSONObject json = getSendJson(msg, type, imgs, path);
		if(fid != null) {
			try {
				json.put("fileId", fid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		BSHResponseListener brl = new BSHResponseListener(this, false) {
			@Override
			public void onResultError(int code, JSONObject result) {
				super.onResultError(code, result);
				if(mpd != null) {
					mpd.dismiss();
				}
				if(type == 0) {
					ToastUtil.longToast("消息发送失败！");
				} else if(type == 1) {
					ToastUtil.longToast("图片发送失败！");
				} else if(type == 3) {
					ToastUtil.longToast("语音发送失败！");
				}
			}
			
		};
		// Group and single chats use different send endpoints; the body comes from getSendJson.
		hru.post(isGroup ? BsHttpUrls.BS_NODE_SEND_CHAT_GROUP : BsHttpUrls.BS_NODE_SEND_CHAT, json, brl);
	}
	
	/**
	 * Builds the send body. A single text to user 42 gives
	 * {"toUserId":42,"type":0,"content":"hi"}. A group uses "to" with the group id, and adds
	 * "toTeamId" with id when that group id is still null.
	 */
	private JSONObject getSendJson(String msg, int type, JSONArray imgs, String recordPath) {
		JSONObject json = new JSONObject();
		try {
			json.put(isGroup ? "to" : "toUserId", isGroup ? to : id);
			if(isGroup && to == null) {
				json.put("toTeamId", id);
			}
			json.put("type", type);
			// Types 1 and 2 carry the path array in filePath and no content; type 3 carries both
			// content (the duration) and the single path.
			if(type == 1 || type == 2) {
				json.put("filePath", imgs);
			} else {
				json.put("content", msg);
				if(type == 3) {
					json.put("filePath", recordPath);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Every new bubble switches to always-scroll so the list jumps to the newest message.
	 */
	private void addMsg(Chat chat) {
		mAdatpter.addChat(chat);
		xlv.setTranscriptMode(xlv.TRANSCRIPT_MODE_ALWAYS_SCROLL); 
	}
	
	/**
	 * Must run before initCommonLayout, because that method reads every field set here.
	 */
	@Override
	public void initData() {
		jyd = getIntent().getIntExtra("jyd", 0);
		hru = HttpRequestUtil.getInstance(this);
		
		// Runs optHistory on each page, then prints the page's last element; on an empty page
		// getJSONObject(-1) throws and only the stack trace is printed.
		hsrHistory = new BSHResponseListener(this, false) {
			@Override
			public void onResultOk(JSONArray result) {
				super.onResultOk(result);
				optHistory(result);
				try {
					System.out.println(result.getJSONObject(result.length() - 1));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		isReject = getIntent().getBooleanExtra(KEY_IS_REJECT, false);
		
		isGroup = getIntent().getBooleanExtra(KEY_TYPE, false);
		isTeam = getIntent().getBooleanExtra(KEY_ISTEAM, false);
		// A team chat takes its members and scId from the intent; id and to keep their defaults
		// until the team request fills in to.
		if(isTeam) {
			try {
				jaMembers = new JSONArray(getIntent().getStringExtra(KEY_MEMBERS));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			scId = getIntent().getLongExtra("scId", 0);
		} else {
			id = getIntent().getLongExtra(KEY_ID, -1);
			to = getIntent().getStringExtra(KEY_TO);
		}
		mNotficManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
		
		title = getIntent().getStringExtra(KEY_TITLE);
		try {
			selfId = SPUtil.getLoginId();
			meImageUrl = SPUtil.getLoginUserJson().getJSONObject("userInfo").getString("userImgUrl");
			// A single chat opened with the user's own login id shows a toast and closes. Any
			// failure reading the login data is only printed, leaving meImageUrl null.
			if(id == selfId) {
				ToastUtil.longToast("不允许和自己聊天！");
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the face panel; the activity's normal back handling runs only when
		// hideFaceView returns false.
		if(keyCode == KeyEvent.KEYCODE_BACK && frl.hideFaceView()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Requests one history page for a single chat by refId. After the first non-empty page,
	 * startDate pins later pages to the same starting point while pageNum advances.
	 */
	public void getUserChats(boolean toButtom) {
		JSONObject json = new JSONObject();
		try {
			json.put("refId", id);
			if(startDate != -1) {
				json.put("startDate", startDate);
			}
			json.put("pageNum", index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		hru.post(BsHttpUrls.BS_NODE_CHAT_HISTORY, json, hsrHistory);
	}
	/**
	 * Group history is keyed by the group id string when known, else by the numeric id sent as a
	 * string.
	 */
	private void getGroupChats(boolean toButtom) {
		JSONObject json = new JSONObject();
		try {
			if(to != null) {
				json.put("id", to);
			} else {
				json.put("refId", id + "");
			}
			if(startDate != -1) {
				json.put("startDate", startDate);
			}
			json.put("orgId", 1);
			json.put("pageNum", index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		hru.post(BsHttpUrls.BS_NODE_CHAT_GROUP_HISTORY, json, hsrHistory);
	}
	
	/**
	 * 总加载次数
	 */
	int index = 1;
	/**
	 * Cache of sender photo URLs by user id, filled by the photo lookups in ChatReceiver.
	 */
	private Map<Long, String> userImgsMap = new HashMap<Long, String>();
	
	/**
	 * A page of exactly 10 messages enables pull-to-refresh for another page; 9 or fewer disables
	 * it. Page 1 replaces the adapter data and scrolls to the bottom; later pages go through
	 * addData with normal scrolling. index then moves to the next page number.
	 */
	private void optHistory(JSONArray result) {
		List<Chat> chats = new ArrayList<Chat>();
		optResult(chats, result, isGroup);
		if(chats.size() == 10) {
			xlv.setPullRefreshEnable(true);
		} else {
			xlv.setPullRefreshEnable(false);
		}
		xlv.stopRefresh();
		if(index == 1) {
			mAdatpter.setData(chats, isGroup);
			xlv.setTranscriptMode(xlv.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		} else {
			mAdatpter.addData(chats, isGroup);
			xlv.setTranscriptMode(xlv.TRANSCRIPT_MODE_NORMAL);
		}
		// Selects the position equal to the page's size, e.g. row 10 after a 10-item page.
		xlv.setSelection(chats.size() );
		index ++;
	}
	
	
	/**
	 * -1 means no anchor yet; optResult sets it once and it is then sent with every history
	 * request.
	 */
	private long startDate = -1L;

	/**
	 * 解析所有数据
	 * @param chats
	 * @param result
	 * @param isGroup
	 */
	public void optResult(List<Chat> chats, JSONArray result, boolean isGroup) {
		// A malformed element is skipped with a printed trace, so chats can end up shorter than
		// the page.
		int l = result.length();
		for (int i = 0; i < l; i++) {
			JSONObject jo;
			try {
				jo = result.getJSONObject(i);
				//根据数据填充
				addChat(chats, jo, isGroup, i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Takes the createDate of the last parsed message of the first non-empty page and keeps it
		// from then on.
		if(chats != null && chats.size() > 0) {
			if(startDate == -1L) {
				startDate = chats.get(chats.size() - 1).getCreateDate();
			}
		}
	}
	
	/**
	 * Maps one history record to a Chat. Any missing field throws, which drops the record in
	 * optResult.
	 */
	private void addChat(List<Chat> chats, JSONObject json, boolean isGroup, int i) throws JSONException {
		Chat chat = new Chat();
		//读取类型
		int type = json.getInt("type");
		String content = json.getString("contentText");
		chat.setType(type);
		// Image and file records show placeholder text instead of contentText, and their paths get
		// the server prefix.
		if(type == 1) {//如果是图片
			content = "[图片]";
			chat.setFilePathUri(BsHttpUrls.appendServer(json.getString("filePathUri")));
			chat.setFilePathMidUri(BsHttpUrls.appendServer(json.getString("filePathMidUri")));
		} else if(type == 2) {//如果是文件
			content = "[文件]";
			chat.setFileName(json.getString("fileName"));
			chat.setFilePathUri(BsHttpUrls.appendServer(json.getString("filePathUri")));
			chat.setFileId(json.getLong("fileId"));
			chat.setFileLength(json.getLong("fileLength"));
		} else if(type == 3) {
			content = json.getString("content");
			// The voice path arrives as escaped JSON text: backslashes are removed, then two
			// characters are cut from each end, so ["/r/a.amr"] becomes /r/a.amr.
			String fp = json.getString("filePath").replace("\\", "");
			chat.setFilePathUri(BsHttpUrls.appendServer(fp.substring(2, fp.length() - 2)));//un-json
		} 
		// Both branches set the same sender fields; only the group branch marks the chat as a
		// group message.
		if(isGroup) {
			chat.setGroup(isGroup);
			chat.setUserImageUrl(json.getString("fromUserPhoto"));
			chat.setMe(json.getLong("fromUserId") == selfId);
			chat.setName(json.getString("fromUserName"));
		} else {
			long fromUserId = json.getLong("fromUserId");
			chat.setUserImageUrl(json.getString("fromUserPhoto"));
			chat.setName(json.getString("fromUserName"));
			chat.setMe(fromUserId == selfId);
		}
		chat.setCreateDate(json.getLong("createDate"));
		chat.setUserId(json.getLong("fromUserId"));
		chat.setCreateDateFmt(json.getString("createDateFmt"));
		chat.setContent(content);
		chats.add(chat);
	}
	
	/**
	 * Builds an incoming type 2 file bubble; the same URL serves as full and middle path.
	 */
	private Chat addFileMsg(String filePath, boolean isMe, String userImageUrl,
			String uName, long userId, String fName, long fid, long len) {
		Chat chat = new Chat();
		chat.setMe(isMe);
		chat.setUserId(userId);
		chat.setGroup(isGroup);
		chat.setType(2);
		chat.setName(uName);
		chat.setCreateDate(System.currentTimeMillis());
		try {
			chat.setUserImageUrl(userImageUrl);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		chat.setCreateDateFmt(DateUtil.convertToStr(System.currentTimeMillis()));
		chat.setFilePathUri(filePath);
		chat.setFileName(fName);
		chat.setFileLength(len);
		chat.setFileId(fid);
		chat.setFilePathMidUri(filePath);
		addMsg(chat);
		return chat;
	}
	/**
	 * Builds a type 1 image bubble; one URL serves as both full and middle image, since only one
	 * is known here.
	 */
	private Chat addImageMsg(String filePath, boolean isMe, String userImageUrl,
			String uName, long userId) {
		Chat chat = new Chat();
		chat.setMe(isMe);
		chat.setUserId(userId);
		chat.setGroup(isGroup);
		chat.setType(1);
		chat.setName(uName);
		chat.setCreateDate(System.currentTimeMillis());
		try {
			chat.setUserImageUrl(userImageUrl);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		chat.setCreateDateFmt(DateUtil.convertToStr(System.currentTimeMillis()));
		chat.setFilePathUri(filePath);
		chat.setFilePathMidUri(filePath);
		addMsg(chat);
		return chat;
	}
	
	/**
	 * After the upload, the full image is shown locally and the message is sent with the full,
	 * middle and small image paths in that order and the upload id as fileId.
	 */
	private void sendImage(String filePath) {
		ToastUtil.longToast("正在发送图片");
		UploadDowloadUtil.uploadFile(filePath, new BSHResponseListener(this, true) {
			@Override
			public void onResultOk(JSONArray result) {
				super.onResultOk(result);
				try {
					JSONObject json = result.getJSONObject(0);
					// The upload id is read as an int and widened to long.
					long fid = json.getInt("msg");
					String img = json.getString("img");
					String imgmid = json.getString("img-mid");
					String imgmin = json.getString("img-min");
					addImageMsg(BsHttpUrls.appendServer(img), true, meImageUrl, null, selfId);
					JSONArray ja = new JSONArray();
					ja.put(img);
					ja.put(imgmid);
					ja.put(imgmin);
					sendMsg(null, 1, ja, null, fid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onResultError(int code, JSONObject result) {
				super.onResultError(code, result);
				ToastUtil.longToast("图片上传失败");
			}
			
		});
	}
	
	private Chat addRecordMsg(String filePath, boolean isMe, String userImageUrl,
			String uName, long userId, String time) {
		Chat chat = new Chat();
		chat.setMe(isMe);
		chat.setUserId(userId);
		chat.setGroup(isGroup);
		chat.setType(3);
		chat.setName(uName);
		chat.setContent(time);
		chat.setCreateDate(System.currentTimeMillis());
		try {
			chat.setUserImageUrl(userImageUrl);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		chat.setCreateDateFmt(DateUtil.convertToStr(System.currentTimeMillis()));
		chat.setFilePathUri(filePath);
		chat.setFilePathMidUri(filePath);
		addMsg(chat);
		return chat;
	}
	
	/**
	 * Album and camera results both go to sendImage; the camera writes to Constants.TEMP_IMG_PATH,
	 * so no data intent is read for it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case requestCodePhoto:
			if(resultCode == Activity.RESULT_OK) {
				if(data != null) {
					String filePath = getAbsoluteImagePath(data.getData());
					sendImage(filePath);//发送消息
				}
			}
			break;
		case requestCodeCamera:
			if(resultCode == Activity.RESULT_OK) {
				sendImage(Constants.TEMP_IMG_PATH);
			}
			break;
		// The detail screen can rename the chat or ask this screen to close; otherwise history
		// reloads from page 1, so optHistory replaces the list.
		case requestCodeDetail:
			if(resultCode == Activity.RESULT_OK) {
				if(data != null && data.hasExtra("title")) {
					getTitleBar().setTitleText(data.getStringExtra("title"));
				}
				if(data != null && data.getBooleanExtra("finish", false)) {
					finish();
				} else {
					index = 1;
					onRefresh();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Used both for pull-to-refresh and the reload after the detail screen; each call requests
	 * page index.
	 */
	@Override
	public void onRefresh() {
		if(isGroup) {
			getGroupChats(false);
		} else {
			getUserChats(false);
		}
	}

	/**
	 * Turns a gallery URI into a file path by reading the MediaStore DATA column of the first row.
	 */
	private String getAbsoluteImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	public void onLoadMore() {
		
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdatpter.onResume();
	}
	
	/**
	 * Resets this chat's unread count in the chat list maps, keyed by group id or user id, and
	 * clears the server session count only when the screen is closing.
	 */
	@Override
	protected void onPause() {
		mAdatpter.onPause();
		if(isGroup) {
			BsChatListFragment.gcc.put(to, 0);
		} else {
			BsChatListFragment.ccc.put(id, 0);
		}
		if(this.isFinishing()) {
			clearHistorySession();
		}
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mAdatpter.stop();
	}
	
	/**
	 * Posts the chat id with type "G" or "U" to reset the server-side session count; the reply is
	 * not used.
	 */
	public void clearHistorySession() {
		if(this.isGroup) {
			JSONObject param = new JSONObject();
			try {
				param.put("id", to);
				param.put("type", "G");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpRequestUtil.getInstance(ChatRoomActivity.this).post(BsHttpUrls.BS_NODE_CHAT_HISTORYSESSIONCLEARZERO, param, new BSHResponseListener(ChatRoomActivity.this, false) {
				
			});
			
		} else {
			JSONObject param = new JSONObject();
			try {
				param.put("id", to);
				param.put("type", "U");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpRequestUtil.getInstance(ChatRoomActivity.this).post(BsHttpUrls.BS_NODE_CHAT_HISTORYSESSIONCLEARZERO, param, new BSHResponseListener(ChatRoomActivity.this, false) {
				
			});
		}
	}
	
	/**
	 * Unregisters the push receiver before the adapter is released.
	 */
	@Override
	protected void onDestroy() {
		if(receiver != null) {
			unregisterReceiver(receiver);
		}
		mAdatpter.destory();
		super.onDestroy();
		clearHistorySession();
	}

	@Override
	public void toSelectImg() {//前往选择相册
		SystemUtil.getImageFromAlbum(this, requestCodePhoto);
	}

	/**
	 * The camera is opened only when external storage is mounted, since the photo is written to
	 * Constants.TEMP_IMG_PATH.
	 */
	@Override
	public void toCamera() {//前往照相机
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			SystemUtil.getImageFromCamera(this, Constants.TEMP_IMG_PATH, requestCodeCamera);
		} else {
			Toast.makeText(this, "未找到存储卡无法保存照片！", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == getIvRight()) {
			if(isReject) {
				ToastUtil.longToast("您已经不在该群组中，无法查看群组信息！");
			} else {
				Intent intent = new Intent(this, ChatDetailActivity.class);
				intent.putExtra("KEY_IS_GROUP", isGroup);
				if(isGroup) {
					intent.putExtra("KEY_TO", to);
					intent.putExtra("KEY_ID", id);
				} else {
					intent.putExtra("KEY_ID", id);
				}
				startActivityForResult(intent, requestCodeDetail);
			}
		}
	}
	
	/**
	 * Starts a team chat: sets both the team and group flags, passes members as a JSON string and
	 * id as scId.
	 */
	public static void toChatRoom(Activity activity, JSONArray members, long id) {
		Intent intent = new Intent(activity, ChatRoomActivity.class);
		intent.putExtra(ChatRoomActivity.KEY_ISTEAM, true);
		intent.putExtra(ChatRoomActivity.KEY_MEMBERS, members.toString());
		intent.putExtra(ChatRoomActivity.KEY_TYPE, true);
		intent.putExtra("scId", id);
		activity.startActivity(intent);
	}
	
	/**
	 * Starts a single chat; KEY_TYPE is not set, so isGroup is false.
	 */
	public static void toChatRoom(Activity activity, long uid, String uName) {
		Intent intent = new Intent(activity, ChatRoomActivity.class);
		intent.putExtra(ChatRoomActivity.KEY_ID, uid);
		intent.putExtra(ChatRoomActivity.KEY_TITLE, uName);
		activity.startActivity(intent);
	}
	
	/**
	 * Handles chat push broadcasts while the screen is open and adds the ones for this
	 * conversation to the list.
	 */
	class ChatReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int nid = PushReceiver.chatNid;
			String content = bundle.getString(JPushInterface.EXTRA_ALERT);
			try {
				JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
				int type = json.getInt("type");
				int ct = json.getInt("ct");
				
				String path = null;
				long uid = json.getLong("uid");
				String uName = null;
				String userImage = null;
				Chat chat = null;
				// The alert is split at the first colon into sender name and text, e.g. "Ann:hi"
				// gives "Ann" and "hi"; with no colon the name stays null and the whole alert is
				// the text.
				int end = content.indexOf(":");
				if(end > -1) {
					uName = content.substring(0, end);
					content = content.substring(end + 1);//读取消息
				}
				if(userImgsMap.containsKey(uid)) {
					userImage = userImgsMap.get(uid);
				}
				if(json.has("path")) {
					path = BsHttpUrls.appendServer(json.getString("path"));
				}
				boolean isThisChat = false;
				// Group pushes match on the "team" id against to; single pushes need type 0 and
				// the sender uid equal to id. Others are ignored.
				if(isGroup) {
					String teamId = json.getString("team");
					if(teamId.equals(to)) {//是此回话
						isThisChat = true;
						chat = reserverChat(ct, content, path, userImage, uName, nid, uid, json);
					}
				} else {
					if(type == 0 && uid == id) {//单人消息
						isThisChat = true;
						chat = reserverChat(ct, content, path, userImage, uName, nid, uid, json);
					}
				}
				// When the sender's photo is not cached, it is fetched, stored on the chat and in
				// userImgsMap, and the list is refreshed.
				if(userImage == null && chat != null && isThisChat) {
					final Chat c = chat;
					final long userId = uid;
					hru.get(BsHttpUrls.BS_USER_PHOTO + uid, new BSHResponseListener(ChatRoomActivity.this, false) {
						@Override
						public void onResultOk(JSONObject result) {
							super.onResultOk(result);
							try {
								String userImgUrl = result.getString("userImgUrl");
								c.setUserImageUrl(userImgUrl);
								userImgsMap.put(userId, userImgUrl);
								mAdatpter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Cancels the chat notification and lowers the pending chat count, then builds a bubble by
		 * ct: 3 voice with duration "t", 2 file with "fn", "fid" and "len", 1 image, anything else
		 * text with its type set to ct. A JSON error in the voice or file case returns null.
		 */
		private Chat reserverChat(int ct, String content, String url,
				String userImageurl, String uName, int nid, long uid, JSONObject json) {
			mNotficManager.cancel(nid);
			PushReceiver.chatCount --;
			Chat chat = null;
			if(ct == 3) {
				try {
					chat = addRecordMsg(url, false, userImageurl, uName, uid, json.getString("t"));
				} catch (JSONException e) {
					e.printStackTrace();
				}//语音
			} else if(ct == 2) {
				try {
					chat = addFileMsg(url, false, userImageurl, uName, uid, json.getString("fn"), json.getLong("fid"), json.getLong("len"));
				} catch (JSONException e) {
					e.printStackTrace();
				}//文件
			} else if(ct == 1) {
				chat = addImageMsg(url, false, userImageurl, uName, uid);
			} else {
				chat = addTextMsg(content , false, userImageurl, uName, uid);
				chat.setType(ct);
			}
			return chat;
		}
		
	}
	
}
