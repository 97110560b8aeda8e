/*
 * Lists a team's managers in a pull-to-refresh list and lets the user add, edit or delete them. An
 * automatic refresh at setup calls onRefresh, which calls requestData; that method fetches the
 * manager array and replaces the adapter's data. After adding a manager, the user goes straight to
 * the update screen for the new role. A result from the add or update screen triggers another pull
 * refresh. A deletion removes the row locally once the server confirms it.
 */
package com.torretro.boss.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.fragment.AbAlertDialogFragment;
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
import com.drasalin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AssociationManagerSettingActivity extends WskCommonActivity
		implements XListView.IXListViewListener {

	private XListView xlv;
	private ManagerAdapter mAdapter;
	final int requestCodeAddManager = 11;
	final int requestCodeUpdateManager = 12;
	private long teamId;

	@Override
	public void onClick(View v) {
		if (v == getIvRight()) {
			AddAManagerActivity.toAddAMamager(this, teamId,
					requestCodeAddManager);
		}
	}

	@Override
	public void initCommonLayout() {
		setAbContentView(R.layout.activity_association_manager_setting);
		getIvRight().setImageResource(R.drawable.selector_add);
		getTitleBar().setTitleText("管理员设置");
		getTitleBar().getRightLayout().setVisibility(View.VISIBLE);
		setClick(getIvRight());
		xlv.setXListViewListener(this);
		// The adapter starts with no data; the first refresh fills it.
		mAdapter = new ManagerAdapter(null, this);
		xlv.setAdapter(mAdapter);
		// Loading more is off and onLoadMore does nothing, so each refresh fetches the whole
		// manager list at once.
		xlv.setPullLoadEnable(false);
		// The automatic refresh calls onRefresh, which loads the first page of data.
		xlv.isAutoPullRefrensh(true);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onRefresh() {
		requestData();
	}

	@Override
	public void onLoadMore() {
	}

	public void requestData() {
		HttpRequestUtil
				.getInstance(this)
				.get(BsHttpUrls.BS_ASSOCIATION_MANAGERS + teamId,
						new BSHResponseListener(this, true) {
							@Override
							public void onResultOk(JSONArray result) {
								super.onResultOk(result);
								// The refresh indicator stops and the whole list is replaced with
								// the array the server returned.
								xlv.stopRefresh();
								mAdapter.setData(result);
							}
						});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case requestCodeAddManager:
			if (resultCode == RESULT_OK) {
				xlv.pullRefrensh();
				// After an add succeeds, the new manager's "roleInfo" string opens the update
				// screen so its permissions can be set. That screen's result then comes back under
				// requestCodeUpdateManager.
				ManagerUpdateActivity.toManagerUpdate(this,
						data.getStringExtra("roleInfo"),
						requestCodeUpdateManager);
			}
			break;
		case requestCodeUpdateManager:
			if (resultCode == RESULT_OK) {
				xlv.pullRefrensh();
			}
			break;
		}
	}

	private class ManagerAdapter extends JABaseAdapter {

		private class ViewHolder {
			ImageView iv_photo;
			TextView tv_name, bt_del;
		}

		public ManagerAdapter(JSONArray data, Context context) {
			super(data, context);
		}

		@Override
		public Object createViewHolder() {
			return new ViewHolder();
		}

		/**
		 * The binding without a position is left empty. Rows are bound by the overload that takes
		 * a position, because deletion needs to know which row to remove.
		 */
		@Override
		public void showItemView(View convertView, Object viewHolder,
				final JSONObject t) {
		}

		@Override
		public void showItemView(View convertView, Object viewHolder,
				final JSONObject json, final int position) {
			ViewHolder holder = (ViewHolder) viewHolder;
			try {
				holder.tv_name.setText(StrUtil.getNotNullStr(json, "roleName"));
				holder.bt_del.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertUtil.alert(AssociationManagerSettingActivity.this,
								"确认删除该管理员？", new AbAlertDialogFragment.AbDialogOnClickListener() {

									@Override
									public void onPositiveClick() {
										BSHResponseListener responseListener = new BSHResponseListener(
												AssociationManagerSettingActivity.this,
												true) {
											@Override
											public void onResultOk(
													JSONObject result) {
												super.onResultOk(result);
												ToastUtil.longToast("删除成功！");
												// Removes the row at the position captured when it
												// was bound, and redraws without fetching again.
												ManagerAdapter.this.getData().remove(position);
												ManagerAdapter.this.notifyDataSetChanged();
											}
										};
										try {
											// The delete request is a GET to
											// BS_ASSOCIATION_MANAGER_DEL + teamId + "/" + userId.
											HttpRequestUtil
													.getInstance(ManagerAdapter.this.getContext())
													.get(BsHttpUrls.BS_ASSOCIATION_MANAGER_DEL
															+ teamId
															+ "/"
															+ json.getLong("userId"),
															responseListener);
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
				// The photo is loaded last. A missing imageUrl throws only after the name and
				// delete listener are set, so only the photo is skipped.
				String uri = BsHttpUrls.appendServer(json
						.getString("imageUrl"));
				ImageUtil.load(uri, holder.iv_photo, R.drawable.icon_user);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public View createFirstItemView() {
			return inflaterView(R.layout.item_association_manager);
		}

		/**
		 * Tapping a row opens the update screen with that manager's JSON; a successful return
		 * refreshes the list.
		 */
		@Override
		public void onItemClick(int position, Object holder,
				JSONObject jsonObject) {
			ManagerUpdateActivity.toManagerUpdate(
					AssociationManagerSettingActivity.this, jsonObject,
					requestCodeUpdateManager);
		}

	}

	/**
	 * Starts this screen for a team, carrying its id as the "teamId" extra.
	 */
	public static void toAssociationManagerSetting(Context context, long teamId) {
		Intent intent = new Intent(context,
				AssociationManagerSettingActivity.class);
		intent.putExtra("teamId", teamId);
		context.startActivity(intent);
	}
}
