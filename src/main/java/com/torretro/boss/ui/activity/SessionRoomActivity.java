/*
 * Shows one conversation's messages and lets the agent reply, send a knowledge-base entry or run a
 * conversation action. The talk arrives as JSON text; initData parses it into jsonTalk and talkId,
 * which initCommonLayout and every request then use. requestData pages backwards through history
 * by beforeId and puts each older page in front, and the first load sets the activity result.
 * addChat and finishRoom build listeners that either append a returned message or close the room,
 * and the adapter's resume, pause and destroy follow the activity's lifecycle.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.torretro.boss.R;
import com.torretro.boss.adapter.ChatAdapter;
import com.torretro.boss.config.Constants;
import com.torretro.boss.config.SessionConstant;
import com.torretro.boss.config.WskHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.utils.AlertUtil;
import com.drasalin.fragment.ZAlertDialogFragment;
import com.drasalin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话室：会话的消息（下拉加载更早的），回复，发送知识库（WskKbActivity），标题栏右侧的会话操作。
 * 消息加载后结果为RESULT_OK，带"talkId"和"newMessageOrigin"，SessionFragment据此清除未读数；
 * 暂挂、拒绝、结束会话后关闭会话室，SessionFragment刷新列表。
 */
public class SessionRoomActivity extends WskCommonActivity implements XListView.IXListViewListener {
	private XListView mListView;
	private EditText et_msg;
	private Button bt_send, bt_kb_link;
	private ChatAdapter mAdapter;
	/**
	 * The talk as JSON text, the same form roomIntent puts in the "talk" extra.
	 */
	private String talk;
	private JSONObject jsonTalk;
	private long talkId;
	/**
	 * Request code for the knowledge-base picker, matched in onActivityResult.
	 */
	final int requestCodeKb = 12;
	/** R.array.session_opts的各项的地址；session_opts_pause少了第一项（暂挂） */
	private static final String[] OPT_URLS = { WskHttpUrls.WSK_SESSION_PAUSE, WskHttpUrls.WSK_SESSION_DELIVER,
			WskHttpUrls.WSK_SESSION_ClOSE, WskHttpUrls.WSK_SESSION_SCORE };
	/**
	 * Kept so the item click handler can dismiss the dialog it belongs to.
	 */
	private ZAlertDialogFragment optsDialog;

	@Override
	public void initData() {
		try {
			jsonTalk = new JSONObject(talk);
			talkId = jsonTalk.getLong("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initCommonLayout() {
		setAbContentView(R.layout.activity_session__room);
		getTitleBar().setTitleText(jsonTalk.optString("customerNickname"));
		getTitleBar().getRightLayout().setVisibility(View.VISIBLE);
		setClick(getIvRight(), bt_send, bt_kb_link);
		mListView.setAdapter(mAdapter = new ChatAdapter(new JSONArray(), this, mListView));
		// Loading more at the bottom is off. Older messages come from pulling down, which calls
		// onRefresh.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		requestData();
	}

	/** 一页更早的消息（服务器新的在前），倒过来放在已显示的之前 */
	private void requestData() {
		// An empty adapter means the first load, which sends beforeId 0.
		final boolean first = mAdapter.getCount() == 0;
		JSONObject json = new JSONObject();
		JSONObject pageInfo = new JSONObject();
		try {
			pageInfo.put("pageNumber", 1);
			pageInfo.put("pageSize", Constants.SESSION_CHAT_PAGE_SIZE);
			json.put("pageInfo", pageInfo);
			json.put("talkId", talkId);
			// Later loads ask for messages older than the oldest one shown, which sits at index 0.
			json.put("beforeId", first ? 0 : mAdapter.getItem(0).getLong("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequestUtil.getInstance(this).post(WskHttpUrls.WSK_CHAT_HISTORYS, json, new BSHResponseListener(this, first) {
			@Override
			public void onResultOk(JSONObject result) {
				super.onResultOk(result);
				try {
					JSONArray content = result.getJSONArray("content");
					JSONArray data = new JSONArray();
					// The server's page is newest first, so walking it backwards puts it oldest
					// first (ids 30, 29, 28 become 28, 29, 30). The messages already shown are
					// appended after them, keeping the whole list oldest to newest.
					for (int i = content.length() - 1; i >= 0; i--) {
						data.put(content.get(i));
					}
					for (int i = 0; i < mAdapter.getData().length(); i++) {
						data.put(mAdapter.getData().get(i));
					}
					mAdapter.setData(data);
					// Pulling down stays enabled until the server reports the last page.
					mListView.setPullRefreshEnable(!result.getBoolean("lastPage"));
					if (first) {
						// Only the first load jumps to the bottom, where the newest message is.
						mListView.setSelection(data.length() - 1);
						Intent it = new Intent();
						it.putExtra("talkId", talkId);
						// getInt throws if newMessageOrigin is missing; the exception is only
						// logged, no result is set, and stopRefresh below still runs.
						it.putExtra("newMessageOrigin", jsonTalk.getInt("newMessageOrigin"));
						setResult(RESULT_OK, it);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Outside the try, so the pull indicator stops even when the response cannot be
				// parsed.
				mListView.stopRefresh();
			}
		});
	}

	/** 回复、发送的知识库和评分请求由服务器存下并返回这条消息；回复存下后才清空回复框 */
	private BSHResponseListener addChat(final boolean reply) {
		return new BSHResponseListener(this, true) {
			@Override
			public void onResultOk(JSONObject result) {
				super.onResultOk(result);
				// The server returns the stored reply, knowledge-base message or score message,
				// and it is appended at the end, the newest position.
				mAdapter.addChat(result);
				mListView.setSelection(mAdapter.getCount() - 1);
				if (reply) {
					// Only replies clear the input, and only after the server accepted them, so
					// the typed text stays if the request fails.
					et_msg.setText(null);
				}
			}
		};
	}

	/** 会话的操作：暂挂的会话没有“暂挂” */
	private void showOpts() {
		// A paused talk gets the shorter option array, which lacks the first entry of OPT_URLS.
		final boolean paused = jsonTalk.optInt("status") == SessionConstant.STATUS_PAUSE;
		String[] opts = getResources().getStringArray(paused ? R.array.session_opts_pause : R.array.session_opts);
		optsDialog = AlertUtil.alert(this, null, opts, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				optsDialog.dismiss();
				// Adding one maps the shorter list onto OPT_URLS. For example, position 0 in a
				// paused talk picks OPT_URLS[1], the deliver address.
				String url = OPT_URLS[paused ? position + 1 : position];
				// The talk id is appended to the address. Scoring adds its returned message to the
				// chat and keeps the room open; every other action closes the room on success.
				HttpRequestUtil.getInstance(SessionRoomActivity.this).get(url + talkId,
						url.equals(WskHttpUrls.WSK_SESSION_SCORE) ? addChat(false) : finishRoom());
			}
		});
	}

	/** 暂挂、拒绝和结束会话后关闭会话室，结果仍是消息加载后的RESULT_OK */
	private BSHResponseListener finishRoom() {
		return new BSHResponseListener(this, true) {
			@Override
			public void onResultOk(JSONObject result) {
				super.onResultOk(result);
				finish();
			}
		};
	}

	@Override
	public void onClick(View v) {
		if (v == getIvRight()) {
			showOpts();
		} else if (v == bt_kb_link) {
			WskKbActivity.toKbActivity(this, requestCodeKb);
		} else if (v == bt_send) {
			JSONObject json = new JSONObject();
			try {
				json.put("talkId", talkId);
				json.put("messageContent", et_msg.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The input box is cleared by addChat only once the server has stored the reply.
			HttpRequestUtil.getInstance(this).post(WskHttpUrls.WSK_CHAT_REPLY, json, addChat(true));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == requestCodeKb && resultCode == RESULT_OK) {
			try {
				// The picker returns the entry as JSON text in "kb" and the chosen action in
				// "opt".
				JSONObject kb = new JSONObject(data.getStringExtra("kb"));
				// R.array.kb_opts：0 发送给客户，1 复制内容（到回复框）
				if (data.getIntExtra("opt", 0) == 0) {
					// The server stores and returns the sent entry for addChat. The address ends
					// with the entry id, then the talk id.
					HttpRequestUtil.getInstance(this).get(WskHttpUrls.WSK_CHAT_SEND_KB + kb.getLong("id") + "/" + talkId, addChat(false));
				} else {
					// Copying only fills the reply box; nothing is sent until the user taps send.
					et_msg.setText(kb.getString("textContent"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh() {
		requestData();
	}

	/**
	 * Left empty because pull-load is switched off in initCommonLayout.
	 */
	@Override
	public void onLoadMore() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdapter.onResume();
	}

	@Override
	protected void onPause() {
		mAdapter.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mAdapter.destory();
		super.onDestroy();
	}

	/**
	 * 打开会话室，结果回到fragment的onActivityResult
	 */
	public static void toSessionRoom(Fragment fragment, JSONObject talk, int requestCode) {
		fragment.startActivityForResult(roomIntent(fragment.getActivity(), talk), requestCode);
	}

	/**
	 * 打开会话室，结果回到activity的onActivityResult
	 */
	public static void toSessionRoom(Activity activity, JSONObject talk, int requestCode) {
		activity.startActivityForResult(roomIntent(activity, talk), requestCode);
	}

	/**
	 * Shared by both launchers, so the fragment and activity paths pass the talk the same way, as
	 * its JSON string.
	 */
	private static Intent roomIntent(Context context, JSONObject talk) {
		Intent intent = new Intent(context, SessionRoomActivity.class);
		intent.putExtra("talk", talk.toString());
		return intent;
	}
}
