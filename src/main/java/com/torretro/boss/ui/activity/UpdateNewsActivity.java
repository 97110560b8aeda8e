/*
 * Lets the user edit an existing news item, or publish a copy of one as new, and posts the result
 * to the server. initData parses the JSON string in the json field into news, and initCommonLayout
 * then fills the form from it, so the two must run in that order. submit sends the form to the
 * send or the update URL, chosen by the send flag. Picking other source material from
 * SelectNewsActivity reopens this screen in send mode for the chosen item and closes the current
 * one.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.http.BasicResponseListenner;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.ui.fragment.BsDynamicFragment;
import com.torretro.boss.utils.ToastUtil;
import com.drasalin.util.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNewsActivity extends UpdateBaseActivity {
	/**
	 * Because this final field has a constant initializer, it is a compile-time constant, which is
	 * what lets onActivityResult use it as a case label.
	 */
	final int	requestCodeSelectNews	= 111;
	private String	json;
	private JSONObject	news;
	private EditText et_remark;
	private Button bt_select_news;
	private EditText et_title;
	private EditText et_summary;
	/**
	 * When true, the screen publishes a new item linked to the loaded one instead of updating it;
	 * this changes the URL, the id key, the added teamId field and the success toast.
	 */
	private boolean send;
	private long teamId;
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == bt_select_news) {
			SelectNewsActivity.toSelectNews(this,requestCodeSelectNews);
		}
	}
	
	@Override
	public void initCommonLayout() {
		super.initCommonLayout();
		setAbContentView(R.layout.activity_send_news);
		getTitleBar().setTitleText("修改资讯");
		showData(news);
		setClick(bt_select_news);
	}
	
	@Override
	public void submit() {
		// On success the dynamic news list is asked to refresh before this screen closes, so the
		// change shows up when the user returns to it.
		BasicResponseListenner listener=new BasicResponseListenner(this){
			@Override
			public void onResultOk(JSONObject result) {
				super.onResultOk(result);
				ToastUtil.shortToast(send?"发布成功！":"修改成功！");
				BsDynamicFragment.frensh(UpdateNewsActivity.this, BsDynamicFragment.frenshNews);
				finish();
			}

			// onStart and onFinish are overridden without calling super, so the base listener's
			// start and finish steps do not run for this request.
			@Override
			public void onStart() {
				
			}

			@Override
			public void onFinish() {
			}
		};
		try {
			HttpRequestUtil.getInstance(this).post(send?BsHttpUrls.BS_NEWS_SEND:BsHttpUrls.BS_NEWS_UPDATE, getJson(), listener );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * In send mode the loaded item's id goes out as parentId and teamId is added; in update mode
	 * the same id goes out as id. For example, with id 42 and send true the body has parentId 42
	 * and a teamId, but no id key.
	 */
	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(send?"parentId":"id", news.getLong("id"));
		json.put("imageList", getImageList());
		json.put("summary", et_summary.getText());
		json.put("content", et_remark.getText());
		json.put("titleName", et_title.getText());
		if(send)
			json.put("teamId", teamId);
		return json;
	}
	
	/**
	 * Any missing key throws a JSONException, which stops the remaining fields from being filled,
	 * so a partly filled form is possible. The button label repeats the title to show which item
	 * the form is based on.
	 */
	private void showData(JSONObject news) {
		try {
			et_summary.setText(news.getString("summary"));
			et_remark.setText(news.getString("content"));
			et_title.setText(news.getString("titleName"));
			showImages(news.getJSONArray("imageList"));
			bt_select_news.setText("素材:"+news.getString("titleName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean validate() {
		// The three text fields are checked first; only if none is empty are the image rules
		// tested. An empty image list and a list that fails hasOneImage get different toasts.
		if (StrUtil.canNotBeEmpty(getString(R.string.err_not_null), et_title,et_remark,et_summary)) {
			if (hasImages()) {
				if(hasOneImage()){
					return true;
				}else {
					ToastUtil.longToast( "请添加一张图片！");
				}
			}else {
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
			if (resultCode == RESULT_OK) {
				try {
					// The picker returns the chosen item as a JSON string under "news". A new
					// instance is opened in send mode with the same teamId, and this one finishes
					// so that only one editor stays on the stack.
					JSONObject json=new JSONObject(data.getStringExtra("news"));
					sendNews(this, json, teamId);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void initData() {
		try {
			news = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the editor in update mode; only the JSON extra is set, so send stays at its default.
	 */
	public static void updateNews(Activity activity,JSONObject json) {
		Intent it = new Intent(activity, UpdateNewsActivity.class);
		it.putExtra("json", json.toString());
		activity.startActivity(it);
	}
	
	/**
	 * Opens the editor in publish mode; the teamId passed here is sent with the new item.
	 */
	public static void sendNews(Activity activity,JSONObject json,long teamId) {
		Intent it = new Intent(activity, UpdateNewsActivity.class);
		it.putExtra("json", json.toString());
		it.putExtra("send", true);
		it.putExtra("teamId", teamId);
		activity.startActivity(it);
	}
}
