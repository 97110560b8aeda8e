/*
 * Edits one manager's role in an association: the role arrives as a JSON string extra, initData
 * parses it, and showData fills the role-name label and seven permission checkboxes, each checked
 * when its JSON field equals 1. Tapping a row sends a single-field change to
 * BS_ASSOCIATION_MANAGER_UPDATE along with the role's userId and teamId. The local view changes
 * and RESULT_OK is set only after the server answers OK. The role name is edited through a dialog,
 * while each permission row toggles its checkbox. showData reads role, so role must be parsed
 * before initCommonLayout calls it.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.fragment.AbSampleFragment;
import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.utils.AlertUtil;
import com.drasalin.util.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerUpdateActivity extends WskCommonActivity {

	private JSONObject role;
	private LinearLayout ll_role_name, ll_send_info, ll_dynamic_manage, ll_chat_action, ll_member_manage, ll_cost_swich, ll_search, ll_manager;
	private CheckBox cb_send_info, cb_dynamic_manage, cb_chat_action, cb_member_manage, cb_cost_swich, cb_search, cb_manager;
	private TextView tv_role_name;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_role_name://角色名
				// The role-name row opens a dialog built from alert_update_role_name. Confirm
				// dismisses the dialog and sends the typed name, and the label is changed only
				// from the success callback, so a failed request leaves the old name showing.
				final View view = getLayoutInflater().inflate(R.layout.alert_update_role_name, null);
				final AbSampleFragment asf = AlertUtil.alert(this, view);
				
				view.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						asf.dismiss();
						final EditText etName = ((EditText)view.findViewById(R.id.et_name));
						//刷新界面
						update("roleName", etName.getText(), new UpdateOkListenner(){
							@Override
							public void onUpdateOk() {
								tv_role_name.setText(etName.getText());
							}
						});
					}
				});
				
				view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						asf.dismiss();
					}
				});
				break;
			// Each permission row sends its own server key. The checkbox is not flipped here;
			// update flips it once the request succeeds.
			case R.id.ll_cost_swich://收支明细
				update("setCost", cb_cost_swich);
				break;
			case R.id.ll_send_info://发送邀请
				update("sendInfo", cb_send_info);
				break;
			case R.id.ll_member_manage://成员管理
				update("manageMember", cb_member_manage);
				break;
			case R.id.ll_chat_action://评论动态
				update("approveChat", cb_chat_action);
				break;
			case R.id.ll_dynamic_manage://动态管理
				update("manageDynamic", cb_dynamic_manage);
				break;
			case R.id.ll_search://搜索
				update("setSearch", cb_search);
				break;
			case R.id.ll_manager://管理员设置
				update("setManager", cb_manager);
				break;
		}
	}
	@Override
	public void initCommonLayout() {
		setAbContentView(R.layout.activity_manager_update);
		getTitleBar().setTitleText("管理员编辑");
		showData();
		setClick(ll_role_name, ll_send_info, ll_dynamic_manage, ll_chat_action, ll_member_manage,
				ll_cost_swich, ll_search, ll_manager);
	}
	
	/**
	 * Sends the opposite of the box's current state and flips the box only on success. For
	 * example, a checked box sends 0 and becomes unchecked after the OK response, and an unchecked
	 * box sends 1 and becomes checked. If no OK response comes, the box keeps its old state.
	 */
	private void update(String key, final CheckBox cb){
		update(key, cb.isChecked()?0:1, new UpdateOkListenner(){
			@Override
			public void onUpdateOk() {
				cb.setChecked(!cb.isChecked());
			}
		});
	}
	
	private void showData(){
		try {
			tv_role_name.setText(StrUtil.getNotNullStr(role, "roleName"));
			cb_send_info.setChecked(role.getInt("sendInfo")==1);
			cb_dynamic_manage.setChecked(role.getInt("manageDynamic")==1);
			cb_chat_action.setChecked(role.getInt("approveChat")==1);
			cb_member_manage.setChecked(role.getInt("manageMember")==1);
			cb_cost_swich.setChecked(role.getInt("setCost")==1);
			cb_search.setChecked(role.getInt("setSearch")==1);
			cb_manager.setChecked(role.getInt("setManager")==1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The body holds the changed key plus the role's userId and teamId, so every call changes one
	 * field of one member in one team. A JSONException, for example role lacking userId, is only
	 * printed and no request is sent.
	 */
	private void update(String key, Object value, final UpdateOkListenner uol) {
		JSONObject json = new JSONObject();
		try {
			json.put(key, value);
			json.put("userId", role.getLong("userId"));
			json.put("teamId", role.getLong("teamId"));
			HttpRequestUtil.getInstance(this).post(BsHttpUrls.BS_ASSOCIATION_MANAGER_UPDATE, json, new BSHResponseListener(this, true) {
				@Override
				public void onResultOk(org.json.JSONObject result) {
					super.onResultOk(result);
					// RESULT_OK tells the activity that started this one for a result that the
					// role changed. It is set on each successful update, so a single success is
					// enough for the caller to see a change.
					setResult(RESULT_OK);
					if(uol!=null)uol.onUpdateOk();
				};
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Callback run only after the server confirms a change, letting each caller decide how its own
	 * view is updated.
	 */
	private interface UpdateOkListenner{
		void onUpdateOk();
	}
	@Override
	public void initData() {
		try {
			role = new JSONObject(roleInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private String roleInfo;
	/**
	 * Both overloads store the role as the string extra "roleInfo", the JSONObject form via
	 * toString. The key matches the roleInfo field that initData parses.
	 */
	public static void toManagerUpdate(Activity context, String roleInfo, int requestCode){
		Intent intent = new Intent(context, ManagerUpdateActivity.class);
		intent.putExtra("roleInfo", roleInfo);
		context.startActivityForResult(intent, requestCode);
	}
	public static void toManagerUpdate(Activity context, JSONObject roleInfo, int requestCode){
		Intent intent = new Intent(context, ManagerUpdateActivity.class);
		intent.putExtra("roleInfo", roleInfo.toString());
		context.startActivityForResult(intent, requestCode);
	}
}
