package com.torretro.boss.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torretro.boss.R;
import com.torretro.boss.adapter.ChatAdapter;
import com.torretro.boss.config.WskHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.drasalin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话室：会话的消息（下拉加载更早的），回复，发送知识库（WskKbActivity）。
 * 消息加载后结果为RESULT_OK，带"talkId"和"newMessageOrigin"，SessionFragment据此清除未读数。
 */
public class SessionRoomActivity extends WskCommonActivity implements XListView.IXListViewListener {
	private XListView mListView;
	private EditText et_msg;
	private Button bt_send;
	private ChatAdapter mAdapter;
	private String talk;
	private JSONObject jsonTalk;
	private long talkId;
	final int requestCodeKb = 12;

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
		setClick(getIvRight(), bt_send);
		mListView.setAdapter(mAdapter = new ChatAdapter(new JSONArray(), this, mListView));
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		requestData();
	}

	/** 一页更早的消息（服务器新的在前），倒过来放在已显示的之前 */
	private void requestData() {
		final boolean first = mAdapter.getCount() == 0;
		JSONObject json = new JSONObject();
		JSONObject pageInfo = new JSONObject();
		try {
			pageInfo.put("pageNumber", 1);
			pageInfo.put("pageSize", 20);
			json.put("pageInfo", pageInfo);
			json.put("talkId", talkId);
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
					for (int i = content.length() - 1; i >= 0; i--) {
						data.put(content.get(i));
					}
					for (int i = 0; i < mAdapter.getData().length(); i++) {
						data.put(mAdapter.getData().get(i));
					}
					mAdapter.setData(data);
					mListView.setPullRefreshEnable(!result.getBoolean("lastPage"));
					if (first) {
						mListView.setSelection(data.length() - 1);
						Intent it = new Intent();
						it.putExtra("talkId", talkId);
						it.putExtra("newMessageOrigin", jsonTalk.getInt("newMessageOrigin"));
						setResult(RESULT_OK, it);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mListView.stopRefresh();
			}
		});
	}

	/** 回复和发送的知识库由服务器存下并返回这条消息 */
	private BSHResponseListener addChat() {
		return new BSHResponseListener(this, true) {
			@Override
			public void onResultOk(JSONObject result) {
				super.onResultOk(result);
				mAdapter.addChat(result);
				mListView.setSelection(mAdapter.getCount() - 1);
			}
		};
	}

	@Override
	public void onClick(View v) {
		if (v == getIvRight()) {
			WskKbActivity.toKbActivity(this, requestCodeKb);
		} else if (v == bt_send) {
			JSONObject json = new JSONObject();
			try {
				json.put("talkId", talkId);
				json.put("messageContent", et_msg.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			et_msg.setText(null);
			HttpRequestUtil.getInstance(this).post(WskHttpUrls.WSK_CHAT_REPLY, json, addChat());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == requestCodeKb && resultCode == RESULT_OK) {
			try {
				JSONObject kb = new JSONObject(data.getStringExtra("kb"));
				// R.array.kb_opts：0 发送给客户，1 复制内容（到回复框）
				if (data.getIntExtra("opt", 0) == 0) {
					HttpRequestUtil.getInstance(this).get(WskHttpUrls.WSK_CHAT_SEND_KB + kb.getLong("id") + "/" + talkId, addChat());
				} else {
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
		Intent intent = new Intent(fragment.getActivity(), SessionRoomActivity.class);
		intent.putExtra("talk", talk.toString());
		fragment.startActivityForResult(intent, requestCode);
	}
}
