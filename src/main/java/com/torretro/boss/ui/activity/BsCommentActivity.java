/*
 * Shows a full-screen text input for writing a comment or reply, with no transition animation. The
 * caller passes a hint and a callback through toReply. Tapping send hands the text to the
 * callback, and finishing the activity clears it.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torretro.boss.R;
import com.torretro.boss.core.activity.WskBaseActivity;
import com.torretro.boss.core.http.HttpRequestUtil;

import org.json.JSONObject;

/**
 * 评论类的活动，例如动态的评论、回复等。
 */
public class BsCommentActivity extends WskBaseActivity {

	private HttpRequestUtil bru;
	private EditText et_text;
	private Button bt_send;
	private View v_back;
	/**
	 * Static, so the callback reaches the activity without going through the Intent; toReply sets
	 * it and finish clears it, so a second toReply replaces any pending one.
	 */
	public static CommentOkCallBak commentOkCallBack;
	private String hint;
	private String text;
	private TextWatcher watcher = new TextWatcher() {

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
			// Trimming keeps a whitespace-only entry from enabling send.
			bt_send.setEnabled(s.toString().trim().length() > 0);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_send:
			if (commentOkCallBack!=null){
				// The activity neither posts nor closes here; the callback gets this activity so
				// it can do both.
				commentOkCallBack.onCallBack(this, et_text.getText().toString());
			}
			break;
		}
	}

	@Override
	public void initData() {
		bru = HttpRequestUtil.getInstance(this);
	}

	@Override
	public void finish() {
		super.finish();
		// Cleared so the static field no longer holds the caller's callback after the screen
		// closes.
		commentOkCallBack = null;
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void initLayout() {
		View view = getLayoutInflater().inflate(R.layout.activity_reply, null);
		setContentView(view);
		setStatusBgColor(getResources().getColor(R.color.mcolor), view);
		setClick(bt_send);
		// Any touch on v_back closes the screen; returning false leaves the event unconsumed.
		v_back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return false;
			}
		});
		et_text.setHint(hint);
		et_text.addTextChangedListener(watcher);
		et_text.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key on the editor closes the screen, and returning true consumes it.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
					return true;
				} else
					return false;
			}
		});
	}

	/**
	 * 去回复评论到某条具体内容
	 */
	public static void toReply(Activity context, String hint, String text, JSONObject requestJson, CommentOkCallBak cocb) {
		// The callback is stored before the activity starts, so it is in place by the time send is
		// tapped.
		commentOkCallBack = cocb;
		Intent intent = new Intent(context, BsCommentActivity.class);
		intent.putExtra("hint", hint);
		context.startActivity(intent);
		context.overridePendingTransition(0, 0);
	}
	
	
	public interface CommentOkCallBak {
		public void onCallBack(FragmentActivity ac, String content);
	}
	
}
