/*
 * Screen that hosts AuditChatActionFragment in fl_container, built with the teamId field. Callers
 * start it through toChatActionAudit, which passes the team id in the "teamId" extra.
 */
package com.torretro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.torretro.boss.R;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.ui.fragment.AuditChatActionFragment;

public class ChatActionAuditActivity extends WskCommonActivity {
	private AuditChatActionFragment acaFragment;
	private long teamId;
	@Override
	public void onClick(View v) {}

	@Override
	public void initCommonLayout() {
		setAbContentView(R.layout.activity_chat_action_audit);
		getTitleBar().setTitleText(R.string.chat_action_manage);
		acaFragment = new AuditChatActionFragment(teamId);
		// replace rather than add, so any fragment already in the container is swapped out.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, acaFragment).commit();
	}
	@Override
	public void initData() {
		
	}
	
	public static void toChatActionAudit(Context context, long teamId){
		Intent intent = new Intent(context, ChatActionAuditActivity.class);
		intent.putExtra("teamId", teamId);
		context.startActivity(intent);
	}
	
}
