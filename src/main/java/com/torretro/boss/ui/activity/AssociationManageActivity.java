/*
 * Management hub for one team: it shows the team's image and name and one button per management
 * area. Most buttons are visible only when the role grants the matching permission flag. initData
 * parses the team and role JSON strings into objects and reads teamId; initCommonLayout then
 * renders them and wires the buttons. Most buttons open another screen for teamId. The edit-info
 * and search-setting screens are started for a result, and onActivityResult replaces the stored
 * team with the JSON they return, draws it again and asks other screens to refresh.
 */
package com.torretro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.ui.fragment.BsAssociationFragment;
import com.torretro.boss.utils.ImageUtil;
import com.drasalin.util.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AssociationManageActivity extends WskCommonActivity {
	private ImageView iv_photo;
	private TextView tv_team_name;
	private Button bt_manage_chat_action, bt_member_manage, bt_dynamic_manage,
			bt_cost_setting, bt_manager_setting, bt_search_setting,
			bt_update_qz, bt_update_info;
	private long teamId;
	/**
	 * Raw JSON strings for the team and the caller's role; the launcher passes them as the "team"
	 * and "role" extras.
	 */
	private String team, role;
	private JSONObject JsonTeam, JsonRole;
	/**
	 * Request codes that onActivityResult uses to tell which child screen returned.
	 */
	final int requestCodeUpdate = 11;
	final int requestCodeSearchSetting = 12;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cost_setting:
			AssociationCostActivity.toAssociationCost(this, teamId);
			break;
		case R.id.bt_manage_chat_action:
			ChatActionAuditActivity.toChatActionAudit(this, teamId);
			break;
		case R.id.bt_dynamic_manage:
			AssociationActivity.toDynamicManage(this, teamId);
			break;
		case R.id.bt_member_manage:
			AssociationMemberManageActvity.toAssociationMemberManage(this, teamId);
			break;
		case R.id.bt_manager_setting:
			AssociationManagerSettingActivity.toAssociationManagerSetting(this, teamId);
			break;
		case R.id.bt_search_setting:
			ASSActivity.toAss(this, JsonTeam, requestCodeSearchSetting);
			break;
		case R.id.bt_update_info:
			AssociationUpdateActivity.updateAssociation(this, JsonTeam,
					requestCodeUpdate);
			break;
		}
	}

	@Override
	public void initCommonLayout() {
		setAbContentView(R.layout.activity_association_manage);
		getTitleBar().setTitleText(R.string.team_manage);
		showData();
		// Every button is registered. showData sets the visibility of only five of them from role
		// flags, and the rest keep whatever visibility the layout gives them.
		setClick(bt_manage_chat_action, bt_member_manage, bt_cost_setting,
				bt_dynamic_manage, bt_manager_setting, bt_search_setting,
				bt_update_qz, bt_update_info);
	}

	private void showData() {
		try {
			// A missing teamImgUrl or role flag throws and ends the method, so later widgets keep
			// their previous state.
			String teamImgUrl = BsHttpUrls.appendServer(JsonTeam
					.getString("teamImgUrl"));
			ImageUtil.load(teamImgUrl, iv_photo, R.drawable.img_association_def);
			tv_team_name.setText(StrUtil.getNotNullStr(JsonTeam, "teamName"));
			// Only a flag of exactly 1 shows the button; any other value hides it.
			bt_manage_chat_action.setVisibility(JsonRole.getInt("approveChat") == 1 ? View.VISIBLE
					: View.GONE);
			bt_member_manage.setVisibility(JsonRole.getInt("manageMember") == 1 ? View.VISIBLE
					: View.GONE);
			bt_cost_setting.setVisibility(JsonRole.getInt("setCost") == 1 ? View.VISIBLE
					: View.GONE);
			bt_dynamic_manage.setVisibility(JsonRole.getInt("manageDynamic") == 1 ? View.VISIBLE
					: View.GONE);
			bt_search_setting.setVisibility(JsonRole.getInt("setSearch") == 1 ? View.VISIBLE
					: View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initData() {
		try {
			JsonTeam = new JSONObject(team);
			JsonRole = new JSONObject(role);
			// The team's "id" field becomes teamId, which every child screen receives.
			teamId = JsonTeam.getLong("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed child screens are ignored, and the stored team stays as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case requestCodeUpdate:
				// The edit-info screen returns the updated team under "teamJson", while the
				// search-setting screen uses "team".
				String teamJson = data.getStringExtra("teamJson");
				try {
					JsonTeam = new JSONObject(teamJson);
					showData();
					// Redraws this screen and then tells the team list fragment to refresh, so it
					// shows the edited name or image.
					BsAssociationFragment.frenshen(this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case requestCodeSearchSetting:
				try {
					JsonTeam = new JSONObject(data.getStringExtra("team"));
					ManageAssociationsActivity
							.freshen(getApplicationContext());
					showData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Serializes both objects to strings, which initData parses again.
	 */
	public static void toAssociationMange(Context context, JSONObject team,
			JSONObject role) {
		Intent intent = new Intent(context, AssociationManageActivity.class);
		intent.putExtra("team", team.toString());
		intent.putExtra("role", role.toString());
		context.startActivity(intent);
	}

}
