/*
 * Hosts a member-list fragment for one team and opens a member's edit screen when the user taps an
 * entry. A tap first posts teamId and the member's id to fetch the member detail. On success it
 * opens the edit screen with the name, both ids, the list position and that detail. The title
 * bar's right button opens the new-member approval screen. Any return from the edit screen
 * refreshes the list.
 */
package com.torretro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.ui.fragment.VcardsFragment;
import com.drasalin.adapter.ZBaseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class AssociationMemberManageActvity extends WskCommonActivity {

	/**
	 * The fragment is created in initCommonLayout; onActivityResult reaches into its list to
	 * trigger a refresh.
	 */
	VcardsFragment vf;

	private long teamId;

	final int requestCodeEditMember = 11;

	@Override
	public void onClick(View v) {
		// The title bar's right button is the only view registered for clicks here, so any click
		// opens the approval screen.
		TeamMemberApproveActivity.toTeamMemberApprove(this, teamId);
	}

	@Override
	public void initCommonLayout() {
		setAbContentView(R.layout.activity_association_member_manage);
		vf = new VcardsFragment(teamId);
		vf.setOnItemClickListener(new ZBaseAdapter.OnItemClickListener<JSONObject>() {

			@Override
			public void onItemClick(final int position, final JSONObject t) {
				JSONObject json = new JSONObject();
				try {
					json.put("teamId", teamId);
					// The list item's "id" is sent as the userId in the detail request.
					json.put("userId", t.getLong("id"));
					HttpRequestUtil.getInstance(
							AssociationMemberManageActvity.this).post(
							BsHttpUrls.BS_ASSOCIATION_MEMBER_DETAIL,
							json,
							new BSHResponseListener(
									AssociationMemberManageActvity.this, true) {
								@Override
								public void onResultOk(JSONObject result) {
									super.onResultOk(result);
									try {
										// The edit screen gets the detail result along with the
										// tapped position, so it can refer back to the row.
										AMEActivity.toAME(
												AssociationMemberManageActvity.this,
												t.getString("userName"),
												teamId, t.getLong("id"),
												requestCodeEditMember,position, 
												result);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		getTitleBar().setTitleText("会员管理");
		getTitleBar().getRightLayout().setVisibility(View.VISIBLE);
		getTitleBar().getRightLayout().removeAllViews();
		Button bt = createRightButton("新会员");
		setClick(bt);
		getTitleBar().getRightLayout().addView(bt);
		// The fragment replaces whatever fills fl_container.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_container, vf).commit();
	}

	@Override
	public void initData() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list refreshes whatever the result code, so even a cancelled edit reloads the
		// members.
		switch (requestCode) {
		case requestCodeEditMember:
			vf.xlv.pullRefrensh();
			break;
		}
	}

	/**
	 * Starts this screen for a team, carrying its id as the "teamId" extra.
	 */
	public static void toAssociationMemberManage(Context context, long teamId) {
		Intent intent = new Intent(context,
				AssociationMemberManageActvity.class);
		intent.putExtra("teamId", teamId);
		context.startActivity(intent);
	}

}
