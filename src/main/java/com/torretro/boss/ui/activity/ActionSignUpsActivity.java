/*
 * Shows the members signed up for one item as a grid of photo-and-name cells. initCommonLayout
 * sets the layout and title, then requestDate fetches the list by appending id to the sign-up list
 * URL. On success the memberList array is wrapped in the inner adapter and bound to the grid. The
 * adapter sizes the photo of the view it inflates to a square column width and fills name and
 * photo per row. On tap it packs the member into a JSON object for VcardActivity together with
 * teamId. toActionSignUps starts the screen with title, id and teamId as intent extras under the
 * same names as these fields.
 */
package com.torretro.boss.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.utils.ImageUtil;
import com.drasalin.adapter.JABaseAdapter;
import com.drasalin.view.ConnerImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报名用户
 */
@SuppressLint("NewApi")
public class ActionSignUpsActivity extends WskCommonActivity {

	private GridView gv_sign_ups;
	private long id;
	private String title;
	private long teamId;

	@Override
	public void onClick(View v) {
	}

	@Override
	public void initCommonLayout() {
		setAbContentView(R.layout.activity_action_sing_ups);
		getTitleBar().setTitleText(title);
		requestDate();
	}

	@Override
	public void initData() {
	}

	private void requestDate() {
		// GET with id concatenated directly onto the URL, so the list is always requested for
		// whatever value id holds, zero included.
		HttpRequestUtil.getInstance(this).get(
				BsHttpUrls.BS_ACTION_SING_UP_LIST + id,
				new BSHResponseListener(this, true) {

					@Override
					public void onResultOk(JSONObject result) {
						super.onResultOk(result);
						try {
							// A missing memberList key throws JSONException, which is only
							// printed, so the grid gets no adapter and stays empty.
							gv_sign_ups.setAdapter(new SignUpsAdpater(result
									.getJSONArray("memberList"),
									ActionSignUpsActivity.this));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Adapter over the raw memberList JSONArray; every row is read straight from its JSONObject,
	 * with no model conversion.
	 */
	private class SignUpsAdpater extends JABaseAdapter {

		public SignUpsAdpater(JSONArray data, Context context) {
			super(data, context);
		}

		@Override
		public Object createViewHolder() {
			return new ViewHolder();
		}

		@Override
		public void showItemView(View convertView, Object viewHolder,
				JSONObject t) {
			ViewHolder holder = (ViewHolder) viewHolder;
			try {
				// Either key missing throws before the photo loads; the name is set only if
				// userName exists, and the photo loads only if both keys exist.
				holder.tv_name.setText(t.getString("userName"));
				ImageUtil.loadCustomerPhoto(
						BsHttpUrls.appendServer(t.getString("userImageUrl")),
						holder.iv_photo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public View createFirstItemView() {
			View v = inflaterView(R.layout.item_sign_ups);
			// With a null grid the inflated view is returned with its layout defaults and no
			// rounding.
			if (gv_sign_ups != null) {
				int sw = AbViewUtil.getScreenWidth(getContext());
				ConnerImageView iv = (ConnerImageView) v
						.findViewById(R.id.iv_photo);
				// Column width is the screen width minus the gaps between columns and the grid's
				// side padding, divided by the column count; e.g. 1080 px, 10 px spacing, 4
				// columns and 20 px padding on each side give (1080 - 30 - 40) / 4 = 252 by
				// integer division.
				int width = ((sw
						- gv_sign_ups.getHorizontalSpacing()
						* (gv_sign_ups.getNumColumns() - 1)
						- gv_sign_ups.getPaddingLeft() - gv_sign_ups
						.getPaddingRight()) / gv_sign_ups.getNumColumns());
				// A corner radius of half the side on both axes turns the square photo into a
				// circle, e.g. 126 for a 252 px side.
				iv.setRoundHeight(width / 2);
				iv.setRoundWidth(width / 2);
				// Full cell width with a height equal to the computed column width makes the photo
				// area square.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, width);
				iv.setLayoutParams(lp);
			}

			return v;

		}

		@Override
		public void onItemClick(int position, Object holder, JSONObject t) {
			JSONObject json = new JSONObject();
			try {
				// The target JSON uses id and userImgUrl where the list row has userId and
				// userImageUrl; any missing key aborts the navigation and is only printed.
				json.put("id", t.getLong("userId"));
				json.put("userImgUrl", t.getString("userImageUrl"));
				json.put("userName", t.getString("userName"));
				VcardActivity.toVcard(ActionSignUpsActivity.this, json,
						teamId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		private class ViewHolder {
			ImageView iv_photo;
			TextView tv_name;
		}

	}

	/**
	 * Entry point; title becomes the title bar text and id is appended to the sign-up list URL.
	 */
	public static void toActionSignUps(Context context,String title,long id,long teamId) {
		Intent intent = new Intent(context, ActionSignUpsActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("id", id);
		intent.putExtra("teamId", teamId);
		context.startActivity(intent);
	}
}
