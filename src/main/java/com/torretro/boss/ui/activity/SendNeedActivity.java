/*
 * Builds the form for publishing a need: title, price, quantity, remark, phone, a type picked from
 * a string array, and a start date with an optional end date. It overrides SendBaseActivity hooks:
 * initCommonLayout sets up the views, validate checks the input, and submit posts the JSON from
 * getJson. On success it refreshes the need list of BsDynamicFragment and closes the screen. The
 * type index is shared state: setType stores it and shows its label, and getJson sends it as
 * sdType. An empty end date is left out of the request, which makes the need open-ended.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.fragment.AbLoadDialogFragment;
import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.http.BasicResponseListenner;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.ui.fragment.BsDynamicFragment;
import com.torretro.boss.utils.AlertUtil;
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

public class SendNeedActivity extends SendBaseActivity {

	private long teamId;// 所属圈子
	/**
	 * Index into selections. It starts at 0, so the first need_types entry is preselected and sent
	 * as sdType unless the user picks another.
	 */
	private int type;

	private EditText et_title, et_price, et_num, et_remark ,et_phone_number;
	private LinearLayout ll_type, ll_start_date, ll_end_date;
	private TextView tv_type, tv_start_date, tv_end_date;
	
	/**
	 * Labels from R.array.need_types; a label's position is the value stored in type.
	 */
	private String[] selections;
	/**
	 * Held so the item listener can close the list dialog after a pick; replaced on each tap of
	 * ll_type.
	 */
	private DialogFragment df;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_type:
			// The tapped row position becomes the type index directly; for example, tapping the
			// third label stores 2.
			df = AlertUtil.alert(SendNeedActivity.this, null, selections,
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							setType(position);
							if (df != null) {
								df.dismiss();
							}
						}
					});
			break;

		default:
			break;
		}
	}

	/**
	 * Precondition: selections is loaded and t is within its bounds, otherwise the array access
	 * throws.
	 */
	private void setType(int t) {
		type = t;
		tv_type.setText(selections[t]);
	}

	@Override
	public void initCommonLayout() {
		super.initCommonLayout();

		setCheckAll(true);

		setAbContentView(R.layout.activity_send_need);
		getTitleBar().setTitleText(R.string.send_need);

		// Must run before setType(type), which reads selections[type].
		selections = getResources().getStringArray(R.array.need_types);
		setType(type);
		setClick(ll_type, ll_start_date, ll_end_date);

		CheckDateTimeClick cdtc = new CheckDateTimeClick(this, tv_start_date,
				true, false);
		ll_start_date.setOnClickListener(cdtc);
		CheckDateTimeClick cdtc1 = new CheckDateTimeClick(this, tv_end_date,
				true, false);
		ll_end_date.setOnClickListener(cdtc1);
		// The end-date picker's cancel button is relabelled with the "always" text and clears the
		// field instead of cancelling, so the need gets no end time.
		cdtc1.setCancelString(getString(R.string.allway));
		cdtc1.setCancel(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initEndDate();
			}
		});

		initEndDate();
        
		try {
			// Prefills the phone field from the stored login user; a missing userInfo object
			// throws JSONException, which is only logged, and the field stays empty.
			String phone = StrUtil.getNotNullStr(SPUtil.getLoginUserJson().getJSONObject("userInfo"), "phoneNumber");
			et_phone_number.setText(phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        // Both dates start empty, so validate makes the user choose a start date; the end field
        // keeps the hint set by initEndDate.
        tv_start_date.setText("");
        tv_end_date.setText("");
	}

	private void initEndDate() {
		tv_end_date.setText("");
		tv_end_date.setHint(R.string.allway);
	}

	@Override
	public void submit(final AbLoadDialogFragment adf) {
		// On success: toast, refresh the need list, finish. onStart is overridden empty, and
		// onFinish dismisses the loading dialog passed in by the caller.
		BasicResponseListenner brl = new BasicResponseListenner(this) {
			@Override
			public void onResultOk(JSONObject result) {
				super.onResultOk(result);
				ToastUtil.shortToast("发布成功！");
				BsDynamicFragment.frensh(SendNeedActivity.this, BsDynamicFragment.frenshNeed);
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
			HttpRequestUtil.getInstance(this).post(BsHttpUrls.BS_NEED_SEND, 
					getJson(), brl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each field is put as the view's text; endTime is added only when non-empty, so a blank end
	 * date means no end time.
	 */
	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("imageList", getImageList());
		json.put("remark", et_remark.getText());
		json.put("price", et_price.getText());
		json.put("number", et_num.getText());
		json.put("titleName", et_title.getText());
		json.put("beginTime", tv_start_date.getText());
		json.put("teamList", getCheckedTeams());
		json.put("phoneNumber", et_phone_number.getText());
		json.put("sdType", type);
		if (!TextUtils.isEmpty(tv_end_date.getText())) {
			json.put("endTime", tv_end_date.getText());
		}

		return json;
	}

	@Override
	public boolean validate() {
		// The start date is checked only when canNotBeEmpty passes for title and remark; a missing
		// start date shows a toast and falls through to false.
		if (StrUtil.canNotBeEmpty(getString(R.string.err_not_null), et_title,
				et_remark)) {
			if (Validator.isNull(tv_start_date.getText().toString())) {
				ToastUtil.shortToast("请选择开始时间");
			}else{
				return validateDate();
			}
		}
		return false;
	}

	/** 验证时间参数 */
	private boolean validateDate() {
		// The comparison runs only when an end date is present. Both texts are parsed as
		// yyyy-MM-dd, and a compareDate result of zero or more is rejected, so equal start and end
		// dates fail. Text that fails to parse is only logged, and the check returns true.
		if (StrUtil.notNull(tv_end_date)) {
			try {

				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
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
		}
		return true;
	}

	/**
	 * Opens the form, passing the circle id in the teamId extra.
	 */
	public static void sendNeed(Activity activity, long teamId) {
		Intent intent = new Intent(activity, SendNeedActivity.class);
		intent.putExtra("teamId", teamId);
		activity.startActivity(intent);
	}

}
