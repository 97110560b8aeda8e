/*
 * Form for publishing an activity with title, remark, start and end times, phone, place, cost,
 * member limit, teams and images. It fills in only the SendBaseActivity hooks. The base class's
 * confirm icon runs validate here, uploads any images, then calls submit. submit posts getJson to
 * BS_ACTION_SEND, and getJson reads the uploaded image ids back from the base class. The loading
 * dialog opened by the base class is dismissed when the request finishes.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.fragment.AbLoadDialogFragment;
import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.http.BasicResponseListenner;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.utils.CheckDateTimeClick;
import com.torretro.boss.utils.DateUtil;
import com.torretro.boss.utils.SPUtil;
import com.torretro.boss.utils.ToastUtil;
import com.torretro.boss.utils.Validator;
import com.drasalin.util.StrUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SendActionActivity extends SendBaseActivity {

	private long teamId;
	private TextView tv_end_date;
	private LinearLayout ll_end_date;
	private LinearLayout ll_start_date;
	private TextView tv_start_date;
	private EditText et_title;
	private EditText et_remark;
	private EditText et_phone_number;
	private EditText et_cost;
	private EditText et_num;
	private EditText et_place1;
	private EditText et_place2;
	private EditText et_place3;

	@Override
	public void initCommonLayout() {
		// The base setup runs first so the confirm icon is wired before this screen adds its own
		// layout.
		super.initCommonLayout();
		setToTeam(teamId);
		setAbContentView(R.layout.activity_send_action);
		getTitleBar().setTitleText(R.string.send_action);
		// Each date row opens a picker that writes the chosen value into its TextView;
		// validateDate later parses that text as "yyyy-MM-dd HH:mm".
		CheckDateTimeClick cdtc = new CheckDateTimeClick(this, tv_start_date, true, true);
		ll_start_date.setOnClickListener(cdtc);
		CheckDateTimeClick cdtc1 = new CheckDateTimeClick(this, tv_end_date, true, true);
		ll_end_date.setOnClickListener(cdtc1);
		try {
			// The phone field is pre-filled from the logged-in user's stored userInfo; if that
			// JSON is missing or malformed the error is printed and the field stays as it was.
			String phone = StrUtil.getNotNullStr(SPUtil.getLoginUserJson().getJSONObject("userInfo"), "phoneNumber");
			et_phone_number.setText(phone);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Both dates start as empty text, so validate asks for them until the user picks a value.
		tv_start_date.setText("");
		tv_end_date.setText("");
	}

	@Override
	public void submit(final AbLoadDialogFragment adf) {
		BasicResponseListenner brl = new BasicResponseListenner(this) {

			@Override
			public void onResultOk(JSONObject result) {
				super.onResultOk(result);
				try {
					ToastUtil.shortToast(result.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				finish();
			}

			// An empty onStart replaces the listener's default start behaviour; the base class's
			// dialog is already showing.
			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {
				adf.dismiss();
			}
		};
		try {
			HttpRequestUtil.getInstance(this).post(BsHttpUrls.BS_ACTION_SEND, getJson(), brl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * When no images were uploaded getImageList() is null, and org.json's put with a null value
	 * removes the key, so "imageList" is then left out of the body.
	 */
	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("titleName", et_title.getText());
		json.put("remark", et_remark.getText());
		json.put("imageList", getImageList());
		json.put("beginTime", tv_start_date.getText());
		json.put("endTime", tv_end_date.getText());
		json.put("teamList", getCheckedTeams());
		json.put("phoneNumber", et_phone_number.getText());

		json.put("city", et_place1.getText());
		json.put("region", et_place2.getText());
		json.put("street", et_place3.getText());
		json.put("cost", et_cost.getText());
		// The member limit is sent as the raw field text; validate has already checked that it
		// parses to a number above zero.
		json.put("memberLimit", et_num.getText());
		return json;
	}

	@Override
	public boolean validate() {
		boolean flag = false;
		// 验证非空
		if (StrUtil.canNotBeEmpty(getString(R.string.err_not_null), et_title, et_remark, et_place1, et_place2,
				et_place3, et_num)) {
			if (Validator.isNull(tv_start_date.getText().toString())) {
				ToastUtil.shortToast("请选择开始时间");
			} else if (Validator.isNull(tv_end_date.getText().toString())) {
				ToastUtil.shortToast("请选择结束时间");
			} else {
				// For example "0" or "-3" shows the member-count toast and leaves flag false.
				int num = Integer.parseInt(et_num.getText().toString());
				if (num <= 0) {
					ToastUtil.longToast("人数必须大于0");
				} else {
					flag = validateDate();
				}
			}
		}

		return flag;
	}

	/**
	 * Any result of zero or more from DateUtil.compareDate(start, end) is rejected with a toast; a
	 * smaller result passes.
	 */
	private boolean validateDate() {
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date start_date = df.parse(tv_start_date.getText().toString());
			Date end_date = df.parse(tv_end_date.getText().toString());
			int result = DateUtil.compareDate(start_date, end_date);
			if (result >= 0) {
				ToastUtil.longToast("结束时间必须大于开始时间！");
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Opens the form for the given team without waiting for a result; the form finishes itself
	 * after a successful submit.
	 */
	public static void sendAction(Activity activity, long teamId) {
		Intent intent = new Intent(activity, SendActionActivity.class);
		intent.putExtra("teamId", teamId);
		activity.startActivity(intent);
	}
}
