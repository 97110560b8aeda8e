/*
 * Hosts a NewsFragment and returns the news item the user taps to the calling activity.
 * initCommonLayout sets up the fragment with a click listener and places it in fl_container. A tap
 * puts the item's JSON, as a string, into the result with RESULT_OK and closes the screen.
 * toSelectNews starts it for a result.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.ui.fragment.NewsFragment;
import com.drasalin.adapter.ZBaseAdapter;

import org.json.JSONObject;

public class SelectNewsActivity extends WskCommonActivity {
	
	NewsFragment newsFragment;

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initCommonLayout() {
		setAbContentView(R.layout.activity_select_news);
		getTitleBar().setTitleText("选择素材");
		// The fragment loads its list from BS_BS_NEWS; the second argument is passed as 0.
		newsFragment = new NewsFragment(BsHttpUrls.BS_BS_NEWS, 0);
		ZBaseAdapter.OnItemClickListener<JSONObject> oicl = new ZBaseAdapter.OnItemClickListener<JSONObject>() {

			@Override
			public void onItemClick(int position, JSONObject t) {
				Intent data = new Intent();

				// The item is sent as its JSON text under "news", so the caller has to parse it
				// back into a JSONObject.
				data.putExtra("news", t.toString());
				// 设置结果，并进行传送
				setResult(RESULT_OK, data);
				finish();
			}
		};
		newsFragment.setOnItemClickListener(oicl);
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, newsFragment).commit();
	}

	@Override
	public void initData() {

	}

	/**
	 * The picked item comes back to the caller's onActivityResult under this requestCode.
	 */
	public static void toSelectNews(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, SelectNewsActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
}
