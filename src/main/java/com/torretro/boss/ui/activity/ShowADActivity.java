/*
 * Shows an array of ads as a swipeable pager of images. toShowAd passes the array as JSON text in
 * the ads extra, and initData parses the ads field into jaAds. initCommonLayout reads jaAds to
 * size the pager and attaches AdAdapter only when there is at least one ad, so a null or empty
 * array leaves the pager blank. Each page loads its imageUrl, made absolute by
 * BsHttpUrls.appendServer, and opens a web page in WebViewActivity when tapped. Touches on the
 * surrounding container are forwarded to the pager.
 */
package com.torretro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ab.util.AbViewUtil;
import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.utils.ImageUtil;
import com.drasalin.view.BounceBackViewPager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以幻灯片的方式查看广告
 */
public class ShowADActivity extends WskCommonActivity {

	private BounceBackViewPager viewPager;
	private RelativeLayout viewPagerContainer;

	/**
	 * Raw JSON text of the ads array; if parsing it fails, jaAds stays null.
	 */
	private String ads;
	private JSONArray jaAds;

	@Override
	public void onClick(View v) {
	}

	public void back(View view) {
		finish();
	}
	
	@Override
	public void initCommonLayout() {
		setContentView(R.layout.activity_show_ad);
		viewPager = (BounceBackViewPager) findViewById(R.id.view_pager);
		viewPagerContainer = (RelativeLayout) findViewById(R.id.pager_layout);
		
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Forwarding lets a touch anywhere in the container, including the margins beside the
		// current page, scroll the pager.
		viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return viewPager.dispatchTouchEvent(event);
			}
		});
		// Gap of 40dp between pages, converted to pixels for this screen's density.
		viewPager.setPageMargin((int)AbViewUtil.dip2px(this, 40));
		// The offscreen limit equals the ad count; for example, 5 ads keep up to 5 pages alive on
		// each side, so pages are not rebuilt while swiping.
		int adCount = jaAds == null ? 0 : jaAds.length();
		viewPager.setOffscreenPageLimit(adCount);
		if (jaAds != null && adCount > 0) {
			viewPager.setAdapter(new AdAdapter());
		}
		
		setStatusBgColor(getResources().getColor(R.color.transparent));
	}
	
	@Override
	public void initData() {
		
		try {
			jaAds = new JSONArray(ads);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Attached only when jaAds is non-null and non-empty, so getCount reads it directly.
	 */
	class AdAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return jaAds.length();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			view.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			View v = getLayoutInflater().inflate(R.layout.item_ad, null);
			final ImageView iv = (ImageView) v.findViewById(R.id.iv_img);
			
			FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) iv.getLayoutParams();
			// The image is half the screen height; a 1920 px screen gives 960 px.
			fl.height = AbViewUtil.getScreenHeight(ShowADActivity.this)/2;
			iv.setLayoutParams(fl);
			 
			// A tap opens a fixed web page titled 广告详情. If the item lacks id or posterName, the
			// JSON read throws first, the error is logged, and nothing opens.
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						JSONObject json = jaAds.getJSONObject(position);
						long id = json.getLong("id");
						String posterName = json.getString("posterName");
						
						String s = "http://203.0.113.7/platform/#/appointmentsApp/appointmentsApp/index";
						WebViewActivity.toWebViewActivity(ShowADActivity.this, s, "广告详情", false);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			});
			
			try {
				// A missing imageUrl leaves the page without an image; the error is only logged.
				String imageUrl = BsHttpUrls.appendServer(jaAds.getJSONObject(position).getString("imageUrl"));
				ImageUtil.load(imageUrl, iv);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			((ViewPager) view).addView(v, position);
			return v;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@SuppressWarnings("deprecation")
		@Override
		public void onPageSelected(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Redraws the container on each scroll step so it keeps in step with the pager's
			// motion.
			if (viewPagerContainer != null) {
				viewPagerContainer.invalidate();
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
	
	/**
	 * ja must be non-null; it travels as a string extra and is parsed again in initData.
	 */
	public static void toShowAd(Context context,JSONArray ja){
		Intent intent =  new Intent(context, ShowADActivity.class);
		intent.putExtra("ads", ja.toString());
		context.startActivity(intent);
	}
	
	
}
