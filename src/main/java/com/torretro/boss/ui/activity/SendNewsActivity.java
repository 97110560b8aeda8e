/*
 * Form for publishing news with a title, summary, content and images to the checked teams, or for
 * picking an existing news item to send instead. submit posts getJson to the news endpoint. On
 * success it broadcasts add_one_new_count, refreshes the news list of BsDynamicFragment and
 * finishes. The select button opens SelectNewsActivity for a result; a picked item is handed to
 * UpdateNewsActivity with teamId, and this screen closes. A nonzero parentId skips every
 * validation check and is added to the request.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ab.fragment.AbLoadDialogFragment;
import com.torretro.boss.BsApplication;
import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.http.BasicResponseListenner;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.ui.fragment.BsDynamicFragment;
import com.torretro.boss.utils.ToastUtil;
import com.drasalin.util.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SendNewsActivity extends SendBaseActivity {

	private long teamId;// 所属圈子id
	private long parentId;// 父类id

	private EditText et_summary,et_title, et_remark;
	private Button bt_select_news;
	
	/**
	 * Matched in onActivityResult to recognise the reply from the news picker.
	 */
	final int requestCodeSelectNews = 111;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == bt_select_news) {
			SelectNewsActivity.toSelectNews(this, requestCodeSelectNews);
		}
	}

	@Override
	public void initCommonLayout() {
		super.initCommonLayout();
		
		setToTeam(teamId);

		setAbContentView(R.layout.activity_send_news);
		getTitleBar().setTitleText(R.string.send_news);

		setClick(bt_select_news);
	}

	@Override
	public void submit(final AbLoadDialogFragment adf) {
		BasicResponseListenner brl = new BasicResponseListenner(this) {
			@Override
			public void onResultOk(JSONObject result) {
				super.onResultOk(result);
				ToastUtil.shortToast("发布成功！");
				BsApplication.context.sendBroadcast(new Intent("add_one_new_count"));
				BsDynamicFragment.frensh(SendNewsActivity.this, BsDynamicFragment.frenshNews);
				finish();
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				adf.dismiss();
			}
		};
		try {
			HttpRequestUtil.getInstance(this).post(BsHttpUrls.BS_NEWS_SEND,
					getJson(), brl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("imageList", getImageList());
		json.put("summary", et_summary.getText());
        json.put("content", et_remark.getText());
        json.put("titleName", et_title.getText());
		json.put("teamId", teamId);
		json.put("teamList", getCheckedTeams());
		// A parentId of 0 means no parent, and the key is left out.
		if (parentId != 0) {
			json.put("parentId", parentId);
		}

		return json;
	}

	@Override
	public boolean validate() {
		// A nonzero parentId passes validation with no field or image check.
		if (parentId != 0) {
			return true;
		}
		if (StrUtil.canNotBeEmpty(getString(R.string.err_not_null),
				 et_title, et_remark)) {
			// Title and remark must be filled, then hasImages and hasOneImage must both hold; each
			// failure shows its own toast and returns false.
			if (hasImages()) {
				if (hasOneImage()) {
					return true;
				} else {
					ToastUtil.longToast("请添加一张图片！");
				}
			} else {
				ToastUtil.longToast("请添加至少一张图片！");
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case requestCodeSelectNews:
			if(resultCode == Activity.RESULT_OK){
				try {
					// The picked item comes back as JSON text in the news extra; a parse error is
					// only logged, and the screen stays open.
					JSONObject json = new JSONObject(data.getStringExtra("news"));
					UpdateNewsActivity.sendNews(this, json,teamId);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * Opens the form with the circle id in the teamId extra.
	 */
	public static void sedNews(Activity activity, long teamId) {
		Intent intent = new Intent(activity, SendNewsActivity.class);
		intent.putExtra("teamId", teamId);
		activity.startActivity(intent);
	}
}
