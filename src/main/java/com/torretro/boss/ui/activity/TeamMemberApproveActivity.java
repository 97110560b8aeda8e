/*
 * Hosts TeamMemberApproveFragment for one team's new-member approvals. toTeamMemberApprove passes
 * the team id in the teamId extra, and initCommonLayout builds the fragment from the teamId field
 * and places it in fl_container.
 */
package com.torretro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.torretro.boss.R;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.ui.fragment.TeamMemberApproveFragment;

/**
 * 成员审批
 */
public class TeamMemberApproveActivity extends WskCommonActivity{
	
	private long teamId;
	
	private TeamMemberApproveFragment tmaf;

	@Override
	public void onClick(View v) {}

	@Override
	public void initCommonLayout() {
		// Uses the chat action audit layout, which provides fl_container.
		setAbContentView(R.layout.activity_chat_action_audit);
		getTitleBar().setTitleText("新会员审批");
		
		tmaf = new TeamMemberApproveFragment(teamId);
		// replace rather than add, so running this again still leaves a single fragment in the
		// container.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, tmaf).commit();
	}	

	@Override
	public void initData() {}

	public static void toTeamMemberApprove(Context context,long teamId){
		Intent intent =new Intent(context, TeamMemberApproveActivity.class);
		intent.putExtra("teamId", teamId);
		context.startActivity(intent);
	}

}
