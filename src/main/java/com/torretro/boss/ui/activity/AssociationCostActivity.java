/*
 * Shows a team's fee-reminder settings and lets a manager change them or confirm that a single
 * member has paid. At layout time it fetches the team's cost detail. It then fills in the
 * reminder-days label, the switch and the member list, and only after that makes the two setting
 * rows clickable. The days dialog and the switch row both send the whole setting (days plus switch
 * state) through updateCost. Each one changes its own widget only when the server reports success.
 * Confirming a member's payment sends a request and, on success, reloads everything through
 * requestData.
 */
package com.torretro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.fragment.AbSampleFragment;
import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.utils.AlertUtil;
import com.torretro.boss.utils.ImageUtil;
import com.torretro.boss.utils.ToastUtil;
import com.drasalin.adapter.JABaseAdapter;
import com.drasalin.util.StrUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssociationCostActivity extends WskCommonActivity {

	/**
	 * Team identifier put into every request URL and body; the launcher passes it as the "teamId"
	 * extra.
	 */
	private long teamId;
	private LinearLayout ll_days, ll_cost_swich;
	private TextView tv_days;
	private CheckBox cb_cost_swich;
	private ListView lv;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_days:
			final View view = getLayoutInflater().inflate(
					R.layout.alert_cost_days_confirm, null);
			// The dialog fragment is kept so that both buttons can dismiss it.
			final AbSampleFragment asf = AlertUtil.alert(this, view);
			view.findViewById(R.id.bt_confirm).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The dialog closes before the request is sent. The label changes only
							// in the success callback, so a failed request leaves the old value
							// showing.
							asf.dismiss();
							EditText et_days = (EditText) view
									.findViewById(R.id.et_days);
							final CharSequence d = et_days.getText();
							// A checked switch means costAlert 0 (see requestData), so the
							// switch's negation is passed as off to keep its current state
							// unchanged. Checked gives off=false, which sends costAlert 0. The
							// typed days text is sent as it is.
							updateCost(d, !cb_cost_swich.isChecked(),
									new BSHResponseListener(
											AssociationCostActivity.this, true) {
										@Override
										public void onResultOk(
												JSONObject result) {
											super.onResultOk(result);
											// Adds the day unit to the typed number, for example
											// "7" becomes "7天".
											tv_days.setText(d + "天");
										}
									});
						}
					});
			view.findViewById(R.id.bt_cancel).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							asf.dismiss();
						}
					});
			break;
		case R.id.ll_cost_swich:
			// Takes the unit off the label to get the number back, for example "7天" becomes "7".
			CharSequence days = tv_days.getText().toString().replace("天", "");
			// Passing the current checked state as off asks for the opposite state: checked
			// (costAlert 0) sends costAlert 1. The checkbox flips only after the server confirms.
			updateCost(days, cb_cost_swich.isChecked(),
					new BSHResponseListener(this, true) {
						@Override
						public void onResultOk(JSONObject result) {
							super.onResultOk(result);
							cb_cost_swich.setChecked(!cb_cost_swich
									.isChecked());
						}
					});
			break;
		}
	}

	@Override
	public void initCommonLayout() {
		setAbContentView(R.layout.activity_association_cost);
		getTitleBar().setTitleText("费用设置");
		// Click handlers for the setting rows are attached in requestData's success callback, so
		// they can't fire before the label and switch hold server values.
		requestData();
	}

	@Override
	public void initData() {
	}

	/**
	 * off=true is sent as costAlert 1. A JSONException is only printed, and the post still goes
	 * out with whatever fields were put.
	 */
	private void updateCost(CharSequence days, boolean off,
			BSHResponseListener bshr) {
		JSONObject json = new JSONObject();
		try {
			json.put("teamId", teamId);
			json.put("costAlert", off ? 1 : 0);
			json.put("dayAlert", days);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequestUtil.getInstance(this).post(
				BsHttpUrls.BS_ASSOCIATION_COST_SETTING, json,
				bshr);
	}

	/**
	 * Loads the cost detail by appending teamId to the detail URL. A new adapter is built on each
	 * call, so a reload replaces the whole member list.
	 */
	private void requestData() {
		HttpRequestUtil.getInstance(this).get(
				BsHttpUrls.BS_ASSOCIATION_COST_DETAIL + teamId,
				new BSHResponseListener(this, true) {
					@Override
					public void onResultOk(JSONObject result) {
						super.onResultOk(result);
						try {
							tv_days.setText(result.getInt("dayAlert") + "天");
							// the switch is checked when costAlert is 0
							boolean costAlert = result.getInt("costAlert") == 0;
							cb_cost_swich.setChecked(costAlert);
							lv.setAdapter(new CostMemberAdapter(result
									.getJSONArray("teamMemberCostList"),
									AssociationCostActivity.this));
							// Clicks are wired only here. If any earlier field fails to parse, the
							// exception skips this line and the rows stay inactive.
							setClick(ll_cost_swich, ll_days);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Binds each entry of teamMemberCostList to a row showing photo, company, name, title,
	 * remaining days and a pay-confirm button.
	 */
	private class CostMemberAdapter extends JABaseAdapter {
		private class ViewHolder {
			TextView tv_title, tv_company, tv_name, tv_days;
			ImageView iv_photo;
			TextView bt_cost;
		}

		/**
		 * One request helper, fetched once for the adapter's context and reused by every row's
		 * confirm action.
		 */
		private HttpRequestUtil hru;

		public CostMemberAdapter(JSONArray data, Context context) {
			super(data, context);
			hru = HttpRequestUtil.getInstance(context);
		}

		@Override
		public Object createViewHolder() {
			return new ViewHolder();
		}

		@Override
		public void showItemView(View convertView, Object viewHolder,
				final JSONObject json) {
			ViewHolder holder = (ViewHolder) viewHolder;
			try {
				String uri = BsHttpUrls.appendServer(json
						.getString("userImageUrl"));
				ImageUtil.load(uri, holder.iv_photo, R.drawable.icon_user);
				holder.tv_company.setText(StrUtil.getNotNullStr(json, "company"));
				holder.tv_name.setText(StrUtil.getNotNullStr(json, "userName"));
				holder.tv_title.setText(StrUtil.getNotNullStr(json, "title"));
				// dundate counts days: zero or more means days left, negative means overdue. For
				// example 3 shows "剩余3天" in gray, 0 shows "剩余0天" in red, and -5 shows "过期5天" in
				// red.
				int dundate = json.getInt("dundate");
				if (dundate >= 0) {
					holder.tv_days.setText("剩余" + dundate + "天");
					holder.tv_days.setTextColor(Color.GRAY);
					if (dundate == 0) {
						holder.tv_days.setTextColor(Color.RED);
					}
				} else {
					holder.tv_days.setTextColor(Color.RED);
					holder.tv_days.setText("过期" +-dundate + "天");
				}
				// The listener is set again on every bind because row views are reused. Each
				// closure captures this row's json, so the confirmation goes to the right user.
				holder.bt_cost.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertUtil
								.alert(AssociationCostActivity.this,
										"确认该用户缴费",
										new AbAlertDialogFragment.AbDialogOnClickListener() {

											@Override
											public void onPositiveClick() {
												try {
													// The URL is BS_ASSOCIATION_COST + teamId + "/" +
													// userId, sent as a GET once the dialog is
													// confirmed.
													hru.get(
															BsHttpUrls.BS_ASSOCIATION_COST
																	+ teamId
																	+ "/"
																	+ json.getLong("userId"),
															new BSHResponseListener(
																	AssociationCostActivity.this,
																	true) {

																@Override
																public void onResultOk(
																		JSONObject result) {
																	super.onResultOk(result);
																	ToastUtil
																			.shortToast("该用户缴费成功!");
																	// Reloads the whole detail so this member's dundate
																	// and the settings show the server's new state.
																	requestData();
																}
															});
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}

											@Override
											public void onNegativeClick() {

											}
										});
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public View createFirstItemView() {
			return inflaterView(R.layout.item_association_cost);
		}

	}

	/**
	 * Starts this screen for a team, carrying its id as the "teamId" extra.
	 */
	public static void toAssociationCost(Context context, long teamId) {
		Intent intent = new Intent(context, AssociationCostActivity.class);
		intent.putExtra("teamId", teamId);
		context.startActivity(intent);
	}

}
