/*
 * Full-screen image viewer. The launchers turn a single address or a JSON array into a list of
 * addresses plus a start index, passed as extras, and initLayout builds one ViewPager page per
 * address with a page counter that follows swipes. Relative addresses are completed with the
 * server address, while ones containing a scheme load as they are, and tapping an image finishes
 * the activity.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskBaseActivity;
import com.torretro.boss.utils.ImageUtil;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 全屏看图：左右翻页，点图片关闭。
 */
public class ShowImageActivity extends WskBaseActivity {

	/**
	 * Addresses in display order. An empty list gives a pager with no pages.
	 */
	private ArrayList<String> urls;
	/**
	 * Start page index from the launcher, applied once in initLayout.
	 */
	private int position;

	private ViewPager viewPager;
	private TextView tv_page;

	public static void showImage(Activity activity, String url) {
		ArrayList<String> urls = new ArrayList<String>();
		urls.add(url);
		show(activity, urls, 0);
	}

	/**
	 * @param items      每项的key是图片地址
	 * @param currentUrl 从这张开始，找不到时从第一张开始
	 */
	public static void showImages(Activity activity, JSONArray items, String key, String currentUrl) {
		ArrayList<String> urls = new ArrayList<String>();
		int position = 0;
		for (int i = 0; i < items.length(); i++) {
			// Entries that are not objects or lack the key are skipped and do not count toward the
			// start index.
			String url = items.optJSONObject(i) == null ? null : items.optJSONObject(i).optString(key, null);
			if (url == null) {
				continue;
			}
			if (url.equals(currentUrl)) {
				// Taken from urls.size() before the add, so only kept entries count: a match at
				// array index 3 after one skipped entry becomes page index 2. If currentUrl occurs
				// more than once, the last match wins.
				position = urls.size();
			}
			urls.add(url);
		}
		show(activity, urls, position);
	}

	private static void show(Activity activity, ArrayList<String> urls, int position) {
		Intent intent = new Intent(activity, ShowImageActivity.class);
		intent.putStringArrayListExtra("urls", urls);
		intent.putExtra("position", position);
		activity.startActivity(intent);
	}

	@Override
	public void initData() {
		if (urls == null) {
			urls = new ArrayList<String>();
		}
	}

	@Override
	public void initLayout() {
		// The fullscreen flag is added before the content view is set.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_show_image);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are inflated fresh for each position and removed in destroyItem, so
				// nothing is cached between swipes.
				View v = getLayoutInflater().inflate(R.layout.fragment_image, container, false);
				ImageView image = (ImageView) v.findViewById(R.id.image);
				String url = urls.get(position);
				// 服务器返回的相对路径补上服务器地址，file://等完整地址照用
				ImageUtil.load(url.contains("://") ? url : BsHttpUrls.appendServer(url), image);
				// The activity is the listener, and its onClick finishes only for this image id.
				image.setOnClickListener(ShowImageActivity.this);
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// Set after the adapter so the index can be honoured. showPage is also called directly
		// because moving to page 0, where the pager already is, raises no page-change event.
		viewPager.setCurrentItem(position);
		showPage(position);
	}

	private void showPage(int position) {
		// The counter is hidden for a single image. Position 1 of 4 reads 2/4.
		tv_page.setVisibility(urls.size() > 1 ? View.VISIBLE : View.GONE);
		tv_page.setText((position + 1) + "/" + urls.size());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.image) {
			finish();
		}
	}
}
