/*
 * Shows the associations the user manages in a pull-to-refresh XListView, loading them from
 * BS_ASSOCIATION_MAMAGES into a ManageAssocitionsAdapter. While the screen exists, a broadcast
 * receiver starts a pull refresh whenever ACTION_FRESHEN or the BsAssociationFragment freshen
 * action is sent, so other screens can call freshen to have this list reloaded. A refresh reaches
 * requestData through onRefresh, and the response replaces the adapter data and stops the refresh
 * animation.
 */
package com.torretro.boss.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.torretro.boss.R;
import com.torretro.boss.adapter.ManageAssocitionsAdapter;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.drasalin.view.XListView;

import org.json.JSONArray;

public class ManageAssociationsActivity extends WskCommonActivity implements XListView.IXListViewListener {
	
	private XListView xlv;
	private ManageAssocitionsAdapter mAdapter;
	
	/**
	 * 刷新的动作
	 */
	final static String ACTION_FRESHEN="com.torretro.boss.ui.activity.ManageAssociationsActivity.freshen";
	/**
	 * 刷新的广播接收者
	 */
	private BroadcastReceiver freshenReciver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			//刷新
			xlv.pullRefrensh();
		}
	};
	
	@Override
	public void onClick(View v) {
	
	}
	
	@Override
	public void initCommonLayout() {
		setAbContentView(R.layout.activity_manage_assoctions);
		getTitleBar().setTitleText(R.string.association_manage);
		
		// Only pull refresh is used: onLoadMore is empty, so load more is switched off, and the
		// adapter starts with no data until the first response fills it.
		xlv.setXListViewListener(this);
		xlv.isAutoPullRefrensh(true);
		xlv.setPullLoadEnable(false);
		xlv.setAdapter(mAdapter = new ManageAssocitionsAdapter(null, this));
		
		// Both this screen's own action and the fragment's freshen action are accepted, so a
		// broadcast from either sender reloads the list.
		IntentFilter freshenFilter=new IntentFilter("com.torretro.boss.ui.fragment.BsAssociationFragment.freshen");
		freshenFilter.addAction(ACTION_FRESHEN);
		registerReceiver(freshenReciver, freshenFilter);
	}
	
	/**
	 * 发送刷新通知
	 */
	public static void freshen(Context context){
		context.sendBroadcast(new Intent(ACTION_FRESHEN));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This undoes the registerReceiver in initCommonLayout; the two calls must stay paired or
		// the receiver outlives the activity.
		unregisterReceiver(freshenReciver);
	}
	
	@Override
	public void initData() {
	
	}

	@Override
	public void onRefresh() {
		
		requestData();
	}

	private void requestData() {
		
		// setData replaces the adapter contents with the returned array, while stopRefresh sits in
		// onFinish rather than onResultOk, so ending the pull animation does not hang on a good
		// result.
		BSHResponseListener listener = new BSHResponseListener(this, false) {
			@Override public void onResultOk(JSONArray result) {
				super.onResultOk(result);
				//取出数据
				mAdapter.setData(result);
			}
			@Override public void onFinish() {
				super.onFinish();
				//停止加载动画
				xlv.stopRefresh();
			}
		};
		//请求管理的协会列表
		HttpRequestUtil.getInstance(this).get(BsHttpUrls.BS_ASSOCIATION_MAMAGES, listener);
	}
	
	@Override
	public void onLoadMore() {
	
	}

	public static void toManageAssociations(Context context){
		Intent intent = new Intent(context, ManageAssociationsActivity.class);
		context.startActivity(intent);
	}
}
