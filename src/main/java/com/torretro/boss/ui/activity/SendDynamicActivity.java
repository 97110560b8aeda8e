/*
 * Form for posting a text update, with optional images, to the checked teams. It fills in the
 * SendBaseActivity hooks. The base flow validates, uploads any images, then calls submit, which
 * posts requestJson to BS_DYNAMIC_SEND. On success it shows a toast, calls
 * BsDynamicFragment.frensh, and closes. The base class's loading dialog is dismissed when the
 * request finishes.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ab.fragment.AbLoadDialogFragment;
import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.http.BasicResponseListenner;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.ui.fragment.BsDynamicFragment;
import com.torretro.boss.utils.ToastUtil;
import com.drasalin.util.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SendDynamicActivity extends SendBaseActivity {

	private long teamId;

	@Override
	public void submit(final AbLoadDialogFragment adf) {
		// validate is run again here although the base class already ran it; if it fails, no
		// request is sent.
		if (validate()) {
			BasicResponseListenner responseListener = new BasicResponseListenner(this) {

				@Override
				public void onResultOk(JSONObject result) {
					super.onResultOk(result);
					ToastUtil.shortToast("发布成功！");
					// Calls BsDynamicFragment.frensh with frenshDynamic before this screen closes.
					BsDynamicFragment.frensh(SendDynamicActivity.this, BsDynamicFragment.frenshDynamic);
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
				HttpRequestUtil.getInstance(this).post(BsHttpUrls.BS_DYNAMIC_SEND, requestJson(), responseListener);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private TextView et_content;

	@Override
	public void initCommonLayout() {
		// The team id is stored before the base setup and the content view; the base class reads
		// it when it builds the team list.
		setToTeam(teamId);
		getTitleBar().setTitleText(R.string.send_dynamic);
		super.initCommonLayout();
		setAbContentView(R.layout.activity_send_dynamic);
	}

	private JSONObject requestJson() throws JSONException {
		JSONObject json = new JSONObject();
		// When no images were uploaded getImageList() is null, and org.json drops a key put with
		// null, so the body then has only "content" and "teamList".
		json.put("imageList", getImageList());
		json.put("content", et_content.getText());
		json.put("teamList", getCheckedTeams());
		return json;
	}

	@Override
	public boolean validate() {
		// The only required field is the content text; StrUtil.canNotBeEmpty is given the
		// err_not_null message for a blank field.
		return StrUtil.canNotBeEmpty(getString(R.string.err_not_null), et_content);
	}

	/**
	 * Opens the form for the given team without waiting for a result.
	 */
	public static void SendDynamic(Activity activity, long teamId) {
		Intent intent = new Intent(activity, SendDynamicActivity.class);
		intent.putExtra("teamId", teamId);
		activity.startActivity(intent);
	}
}
