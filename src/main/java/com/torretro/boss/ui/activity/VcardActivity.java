/*
 * Shows a user's card: a header with name and photo, and a swipeable pager whose first page is the
 * profile info. initData reads the passed card JSON and takes userId from its id. initCommonLayout
 * draws the header from that local copy, builds the tabs, and then requests the full detail, which
 * redraws the header and fills the info fragment. The toVcard overloads decide whether extra tabs
 * appear, and whether they list the current user's own records or a team member's records.
 */
package com.torretro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.ui.fragment.ActionsFragment;
import com.torretro.boss.ui.fragment.DynamicsFragment;
import com.torretro.boss.ui.fragment.NeedsFragment;
import com.torretro.boss.ui.fragment.VcardInfoFragment;
import com.torretro.boss.utils.ImageUtil;
import com.drasalin.adapter.TabFragmentPagerAdapter;
import com.drasalin.util.ScrollTabUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VcardActivity extends WskCommonActivity {
	
	private JSONObject		vcard;
	
	private String		vcardJson;
	private VcardInfoFragment viFragment;
	/**
	 * Passed to the team list fragments when another user's card is viewed; the overloads without
	 * a team argument send 0.
	 */
	private long teamId;			//团队id（当普通用户查看时会显示团队动态）
	private boolean hiddenTab;		//是否隐藏动态tab
	/**
	 * Selects the current user's own list URLs (with 0L) instead of the team lists filtered by
	 * teamId and userId.
	 */
	private boolean showMe;
	private TextView tv_name;
	private TextView tv_detail;
	private TextView tv_needs;
	private TextView tv_trends;
	private TextView tv_action;
	private ImageView iv_photo;
	private ViewPager viewPager;
	private FragmentPagerAdapter pagerAdapter;
	private HorizontalScrollView hsv;
	private View vLiner;
	private long userId;
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	
	@Override
	public void initCommonLayout() {
		setAbContentView(R.layout.activity_vcard);
		getTitleBar().setTitleText(R.string.vcard_detail);
		showHeader(vcard);
		initTab();
		// Runs after initTab because its response writes into viFragment, which initTab creates.
		requestData();
	}
	
	private void requestData() {
		// The user id is appended directly to the detail URL. The response must hold a userInfo
		// object and an imageList array; a JSONException in either one skips the info and image
		// updates.
		HttpRequestUtil.getInstance(this).get(BsHttpUrls.BS_VCARD_DETAIL+userId, new BSHResponseListener(this,true){
			@Override
			public void onResultOk(JSONObject result) {
				super.onResultOk(result);
				try {
					JSONObject userInfo = result.getJSONObject("userInfo");
					showHeader(userInfo);
					viFragment.showInfo(userInfo);
					viFragment.showImages(result.getJSONArray("imageList"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Called twice per screen: once with the passed card and again with the server's userInfo.
	 * Each call replaces the photo click listener, so the latest image URL is the one opened full
	 * screen. icon_user is shown while the photo loads or if it fails.
	 */
	private void showHeader(JSONObject userInfo){
		try {
			final String imageUrl = userInfo.getString("userImgUrl");
			String userName = userInfo.getString("userName");
			tv_name.setText(userName);
			ImageUtil.load(BsHttpUrls.appendServer(imageUrl), iv_photo, R.drawable.icon_user);
			iv_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowImageActivity.showImage(VcardActivity.this, BsHttpUrls.appendServer(imageUrl));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The labels are always detail, action, trends, needs, in the same order as the fragments
	 * (info, actions, dynamics, needs). When hiddenTab is true only the info fragment is built,
	 * and the tab strip is hidden so the extra labels are never seen.
	 */
	public void initTab() {
		List<Fragment> fragments=new ArrayList<Fragment>();
		List<TextView> tvs=new ArrayList<TextView>();
		hsv.setVisibility(hiddenTab?View.GONE:View.VISIBLE);	//是否隐藏tab页
		if (vcard != null) {
			// The info fragment gets the passed card when there is one, so it has content before
			// the detail request returns.
			viFragment = new VcardInfoFragment(vcard);
		}else{
			viFragment = new VcardInfoFragment();
		}
		fragments.add(viFragment);
		if(!hiddenTab){
			if(showMe){
				fragments.add(new ActionsFragment(BsHttpUrls.BS_ACTION_USER_LIST,0L));
				fragments.add(new DynamicsFragment(BsHttpUrls.BS_DYNAMIC_USER_LIST,0L));
				fragments.add(new NeedsFragment(BsHttpUrls.BS_NEED_USER_LIST,0L));
			}else{
				fragments.add(new ActionsFragment(BsHttpUrls.BS_ACTION_TEAM_LIST,teamId,userId));
				fragments.add(new DynamicsFragment(BsHttpUrls.BS_DYNAMIC_TEAM_LIST,teamId,userId));
				fragments.add(new NeedsFragment(BsHttpUrls.BS_NEED_TEAM_LIST,teamId,userId));
			}
		}
		tvs.add(tv_detail);
		tvs.add(tv_action);
		tvs.add(tv_trends);
		tvs.add(tv_needs);
		pagerAdapter=new TabFragmentPagerAdapter(getSupportFragmentManager(),fragments);
		viewPager.setAdapter(pagerAdapter);
		ScrollTabUtil.initScrollTab(tvs, viewPager, vLiner, hsv,0);
	}
	
	@Override
	public void initData() {
		try {
			if (vcardJson != null) {
				// userId is set only when a card JSON was passed; otherwise it stays 0 and the
				// detail request uses 0.
				vcard = new JSONObject(vcardJson);
				userId=vcard.getLong("id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a team member's card with all tabs visible, using team lists filtered by teamId.
	 */
	public static void toVcard(Context context, JSONObject json,long teamId){
		toVcard(context,json,teamId,false,false);
	}
	
	
	
	/**
	 * Uses teamId 0 and showMe false; hiddenTab decides whether only the info page is shown.
	 */
	public static void toVcard(Context context, JSONObject json,boolean hiddenTab){
		toVcard(context,json,0L,false,hiddenTab);
	}
	
	public static void toVcard(Context context, JSONObject json,long teamId,boolean showMe,boolean hiddenTab){
		Intent it=new Intent(context, VcardActivity.class);
		it.putExtra("vcardJson", json.toString());
		it.putExtra("teamId", teamId);
		it.putExtra("showMe", showMe);
		it.putExtra("hiddenTab", hiddenTab);
		context.startActivity(it);
	}
}
