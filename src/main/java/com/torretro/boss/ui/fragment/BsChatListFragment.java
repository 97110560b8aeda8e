/*
 * Shows the user's chat sessions in a pull-to-refresh list, loading them from the session-list
 * endpoint and turning each JSON record into a Chat row. A row's preview text and counterpart
 * depend on the message type and on whether the current user sent the last message. requestData is
 * the only refresh path: it runs on start, on each chat broadcast received while started, and
 * whenever a chat room launched from here returns. Clicking a row opens the chat room and posts a
 * request to zero that session's unread count; long-pressing offers deletion.
 */
package com.torretro.boss.ui.fragment;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import com.torretro.boss.R;
import com.torretro.boss.adapter.ChatListAdatpter;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.fragment.PullListFragment;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.model.Chat;
import com.torretro.boss.receiver.PushReceiver;
import com.torretro.boss.ui.activity.BsMainActivity;
import com.torretro.boss.ui.activity.ChatRoomActivity;
import com.torretro.boss.utils.AlertUtil;
import com.torretro.boss.utils.DateTimeUtil;
import com.torretro.boss.utils.SPUtil;
import com.torretro.boss.utils.ToastUtil;
import com.drasalin.adapter.ZBaseAdapter;
import com.drasalin.fragment.ZAlertDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BsChatListFragment extends PullListFragment {

	/**
	 * Assigned only in createAdapter, yet dereferenced throughout initView, so createAdapter must
	 * run before initView.
	 */
	private ChatListAdatpter mAdapter;
	/**
	 * A new receiver is created in every onStart and unregistered in onStop, so registration stays
	 * paired per start/stop cycle.
	 */
	private BroadcastReceiver receiver;
	private NotificationManager mNotficManager;
	public final static String REQUEST_INTENT_CHAT = "REQUEST_INTENT_CHAT";
	/**
	 * Used for every chat room launch; onActivityResult refetches the list on this code whatever
	 * the result code.
	 */
	final int requestCodeRoom = 22;
	/**
	 * Read from the saved login in initView; optChat compares it with fromRefId to tell which side
	 * of a one-to-one chat is the other party.
	 */
	private long selfId;
	/**
	 * Static, so these per-id counts are shared by all instances and outlive the fragment; addCc
	 * and addGc are the only writers here.
	 */
	public static Map<Long, Integer> ccc = new HashMap<Long, Integer>();
	public static Map<String, Integer> gcc = new HashMap<String, Integer>();
	JSONObject requestParams = new JSONObject();
	private HttpRequestUtil requestUtil;

	public BsChatListFragment() {

	}

	@Override
	public void initView(View view) {
		mNotficManager = (NotificationManager) getActivity().getSystemService(
				Context.NOTIFICATION_SERVICE);
		selfId = SPUtil.getLoginId();
		requestUtil = HttpRequestUtil.getInstance(getActivity());
		try {
			requestParams.put("lastId", -1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		xlv.setDivider(new ColorDrawable(getResources()
				.getColor(R.color.gray)));
		xlv.setDividerHeight(1);
		xlv.setFooterDividersEnabled(false);
		xlv.isAutoPullRefrensh(true);
		v_search.setVisibility(View.VISIBLE);

		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit and passes the whole current text, so the adapter filters
				// from scratch each time.
				mAdapter.search(et_search.getText().toString());
			}
		});

		mAdapter.setOnItemClickListener(new ZBaseAdapter.OnItemClickListener<Chat>() {
			@Override
			public void onItemClick(int position, final Chat chat) {
				Intent intent = new Intent(getActivity(),
						ChatRoomActivity.class);
				intent.putExtra("KEY_IS_REJECT", chat.isReject());
				intent.putExtra("KEY_TITLE", chat.getName());
				// Group rows pass the group id and defer the launch to validateJy, which may wait
				// on two requests; one-to-one rows launch immediately.
				if (chat.isGroup()) {
					intent.putExtra("KEY_ID", chat.getGroupId());
					intent.putExtra("KEY_TYPE", true);
					intent.putExtra("KEY_TO", chat.getToss());

					validateJy(chat, intent);

					JSONObject param = new JSONObject();
					try {
						param.put("id", chat.getToss());
						param.put("type", "G");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Fired without waiting for the chat room; the type is "G" for groups and "U"
					// for users.
					HttpRequestUtil
							.getInstance(getActivity())
							.post(BsHttpUrls.BS_NODE_CHAT_HISTORYSESSIONCLEARZERO,param,new BSHResponseListener(getActivity(),false){});
				} else {

					intent.putExtra("KEY_TO", chat.getToss());
					intent.putExtra("KEY_ID", chat.getUserId());
					startActivityForResult(intent, requestCodeRoom);
					JSONObject param = new JSONObject();
					try {
						param.put("id", chat.getToss());
						param.put("type", "U");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					HttpRequestUtil
							.getInstance(getActivity())
							.post(BsHttpUrls.BS_NODE_CHAT_HISTORYSESSIONCLEARZERO,param,new BSHResponseListener(getActivity(),false){});
				}

			}
		});

		mAdapter.setOnItemLongClicListener(new ZBaseAdapter.OnItemLongClickListener<Chat>() {

			ZAlertDialogFragment zdf;

			@Override
			public void onItemLongClickListener(final int position,
					final Chat chat) {

				zdf = AlertUtil.alert(getActivity(), null,
						new String[] { "删除" },
						new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View itemView, int pos, long id) {

								switch (pos) {
								case 0:
									JSONObject json = new JSONObject();
									try {
										json.put("id", chat.getToss());
										json.put("isGroup", chat.isGroup());

										// The row leaves the adapter before the delete is posted,
										// and nothing restores it if the request fails.
										mAdapter.remove(chat);
										requestUtil.post(
												BsHttpUrls.BS_NODE＿SESSION_DEL,
												json, new BSHResponseListener(
														getActivity(), false) {
												});

										// Reached only if both JSON puts succeed; otherwise the
										// dialog stays open.
										zdf.dismiss();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									break;

								default:
									break;
								}
							}
						});
			}

		});
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void addParameter(JSONObject json) throws JSONException {

	}

	@Override
	public void optResult(boolean firstPage, JSONArray data) {
		// Replaces the adapter data wholesale and ignores firstPage. A record that fails to parse
		// is skipped and adds nothing to the badge. Example: parsed unread counts 2, 0 and 5 give
		// setChatCount(7).
		List<Chat> chats = new ArrayList<Chat>();
		int count = 0;
		for (int i = 0, l = data.length(); i < l; i++) {
			try {
				JSONObject jo = data.getJSONObject(i);
				Chat chat = optChat(jo);
				count += chat.getUnreadCount();
				chats.add(chat);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		((BsMainActivity) getActivity()).setChatCount(count);
		mAdapter.setData(chats);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Throws on any missing key, so one malformed record is dropped by optResult. Types 1–3
	 * replace the preview with a bracketed label; other types keep contentText.
	 */
	private Chat optChat(JSONObject json) throws JSONException {
		Chat chat = new Chat();
		int type = json.getInt("type");
		String content = json.getString("contentText");
		chat.setType(type);
		if (type == 1)
			content = "[图片]";
		else if (type == 2)
			content = "[文件]";
		else if (type == 3)
			content = "[语音]";

		boolean isGroup = json.getBoolean("isGroup");
		chat.setStick(json.getBoolean("stick"));
		chat.setReject(json.getBoolean("reject"));
		if (isGroup) {
			chat.setName(json.getString("toNickName"));
			chat.setGroup(isGroup);
			chat.setToss(json.getString("to"));
			chat.setUserImageUrl(json.getString("toProfilePhoto"));
			// Type 4 keeps its text without the sender-nickname prefix that other group previews
			// get.
			if (type != 4) {
				content = json.getString("fromNickName") + "：" + content;
			}
		} else {

			long fromUserId = json.getLong("fromRefId");
			// If the current user sent the last message, the counterpart is the "to" side; e.g.
			// fromRefId equal to selfId takes name and photo from toNickName and toProfilePhoto.
			if (fromUserId == selfId) {
				chat.setToss(json.getString("to"));
				chat.setUserId(json.getLong("toRefId"));
				chat.setUserImageUrl(json.getString("toProfilePhoto"));
				chat.setName(json.getString("toNickName"));
			} else {
				chat.setToss(json.getString("from"));
				chat.setUserImageUrl(json.getString("fromProfilePhoto"));
				chat.setUserId(fromUserId);
				chat.setName(json.getString("fromNickName"));
			}
		}
		chat.setUnreadCount(json.getInt("unreadCount"));
		chat.setCreateDate(json.getLong("date"));
		// The same timestamp is stored raw and as a formatted string for display.
		chat.setCreateDateFmt(DateTimeUtil.getDateTimeString(json.getLong(
				"date"), getActivity()));
		chat.setContent(content);

		return chat;
	}

	@Override
	public void requestData() {
		// Each call always hands the full result to optResult as a first page.
		HttpRequestUtil.getInstance(getActivity()).get(getUrl(),
				new BSHResponseListener(getActivity(), false) {

					@Override
					public void onResultOk(JSONArray result) {
						super.onResultOk(result);
						// The callback can arrive after the fragment detaches, when getActivity()
						// is null and optResult would fail on it.
						if (getActivity() != null) optResult(true, result);
					}

					@Override
					public void onFinish() {
						// Stops both indicators whatever the outcome, since either a pull or a
						// load-more may have started this request.
						xlv.stopRefresh();
						xlv.stopLoadMore();
					}

				});
	}

	@Override
	public ZBaseAdapter createAdapter() {
		// Starts with null data; rows arrive only through optResult.
		mAdapter = new ChatListAdatpter(getActivity(), null);

		return mAdapter;
	}

	/**
	 * Any matching broadcast triggers a full refetch rather than an incremental update.
	 */
	class ChatReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			requestData();

		}

	}

	@Override
	public void onStart() {
		super.onStart();

		receiver = new ChatReceiver();
		// Listens only between onStart and onStop, so broadcasts sent while stopped are missed;
		// the refetch below covers that gap.
		IntentFilter filter = new IntentFilter("con.torretro.boss.ui.chat");
		getActivity().registerReceiver(receiver, filter);
		// The chat notification is cleared because the list is now visible.
		mNotficManager.cancel(PushReceiver.chatNid);
		mAdapter.notifyDataSetChanged();
		requestData();
	}

	@Override
	public void onStop() {

		getActivity().unregisterReceiver(receiver);
		// Reset on stop alongside unregistering, while the list is no longer visible.
		PushReceiver.chatCount = 0;
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == requestCodeRoom) {
			requestData();
		}
	}

	@Override
	public String getUrl() {
		return BsHttpUrls.BS_NODE_SESSION_LIST;
	}

	/**
	 * The first call for an id stores 1 and later calls add 1; three calls for id 7 leave ccc
	 * mapping 7 to 3.
	 */
	public static void addCc(long id) {
		Integer idc = ccc.get(id);

		if (idc == null) {
			ccc.put(id, 1);
		} else {
			ccc.put(id, idc + 1);
		}

	}

	/**
	 * Same counting as addCc, keyed by a String id in gcc.
	 */
	public static void addGc(String id) {
		Integer idc = gcc.get(id);
		if (idc == null) {
			gcc.put(id, 1);
		} else {
			gcc.put(id, idc + 1);
		}
	}

	// Opens the group chat; unless the chat is rejected, first looks up the
	// group's team and passes on the remaining days the user is muted there.
	private void validateJy(final Chat chat, final Intent intent) {
		// Rejected chats skip the team lookup and mute check and open at once.
		if (chat.isReject()) {
			startActivityForResult(intent, requestCodeRoom);
		} else {
			JSONObject param = new JSONObject();
			try {
				param.put("orgId", 1);
				param.put("id", chat.getToss());
				param.put("refId", chat.getGroupId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpRequestUtil
					.getInstance(getActivity())
					.post(BsHttpUrls.BS_NODE_CHAT_TEAM_DETAIL,
							param, new BSHResponseListener(getActivity(), true) {

								@Override
								public void onResultOk(JSONObject result) {
									super.onResultOk(result);
									try {
										// The team id from extraInt1 goes into the intent and is
										// appended to the mute-check URL.
										long teamId = result.getLong("extraInt1");
										intent.putExtra("teamId", teamId);
										HttpRequestUtil
												.getInstance(getActivity())
												.get(BsHttpUrls.BS_ISJY
														+ teamId,
														new BSHResponseListener(
																getActivity(),
																true) {

															@Override
															public void onResultOk(
																	JSONObject result) {
																super.onResultOk(result);
																try {
																	// Read as remaining mute days; the room still opens
																	// when it is 0, with jyd passed either way. If
																	// either lookup fails to parse, the room never
																	// opens.
																	int d = result.getInt("message");
																	if (d > 0)
																		ToastUtil
																				.longToast("您在该社群已经被禁言，剩余"
																						+ d
																						+ "天");
																	intent.putExtra("jyd", d);
																	startActivityForResult(
																			intent,
																			requestCodeRoom);
																} catch (JSONException e) {
																	e.printStackTrace();
																}
															}
														});
									} catch (JSONException e1) {
										e1.printStackTrace();
									}

								}
							});
		}
	}

}
