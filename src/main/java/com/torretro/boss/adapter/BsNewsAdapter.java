/*
 * Binds a JSON array of news items to list rows and handles opening, editing and deleting them.
 * Each row shows the summary, the formatted creation time, the title, the first image and an
 * unread marker. A manage flag, switched through setManage, adds an edit control to every row.
 * Tapping that control on an item whose createBy equals the logged-in id opens a shared drop-down
 * popup with edit and delete; other items get a delete confirmation dialog instead. Deletion sends
 * a GET to the delete URL with the id appended and, on success, removes the row; opening an item
 * marks it read in place.
 */
package com.torretro.boss.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.fragment.AbAlertDialogFragment;
import com.squareup.picasso.Picasso;
import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.ui.activity.NewsActivity;
import com.torretro.boss.ui.activity.UpdateNewsActivity;
import com.torretro.boss.ui.fragment.base.DynamicPullListFragment;
import com.torretro.boss.utils.AlertUtil;
import com.torretro.boss.utils.AppUtil;
import com.torretro.boss.utils.DateTimeUtil;
import com.torretro.boss.utils.Validator;
import com.drasalin.adapter.JABaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BsNewsAdapter extends JABaseAdapter implements DynamicPullListFragment.ManageAdapter {

	/**
	 * A single popup built in the constructor and reused by every row; its click listeners are
	 * replaced each time it is shown.
	 */
	private PopupWindow popup;
	/**
	 * Read on each bind, so a change only shows once the list redraws its rows.
	 */
	private boolean isManage;

	public BsNewsAdapter(JSONArray data, Context context) {
		super(data, context);
		createEditPopup();
	}

	@Override
	public Object createViewHolder() {
		return new ViewHolder();
	}

	private class ViewHolder {
		private TextView tv_date_time, tv_title, tv_content, tv_edit;
		protected ImageView iv_img, iv_unread;
	}

	@Override
	public View createFirstItemView() {
		return inflaterView(R.layout.item_bs_news);
	}

	@Override
	public void showItemView(View convertView, Object viewholder, JSONObject json) {

	}

	@Override
	public void showItemView(View convertView, Object viewholder, JSONObject json, int position) {
		// A missing key throws JSONException, which skips every remaining step for this row, so
		// fields set later keep whatever the recycled view last held.
		ViewHolder holder = (ViewHolder) viewholder;
		try {
			// When Validator.isNull accepts the summary the content line is hidden; otherwise it
			// is made visible again, because a recycled view may have been hidden by an earlier
			// row.
			if(Validator.isNull(json.getString("summary"))){
				holder.tv_content.setVisibility(View.GONE);
			}else{
				holder.tv_content.setVisibility(View.VISIBLE);
				holder.tv_content.setText(json.getString("summary"));
			}
			String dateTime = DateTimeUtil.getNewsDateTimeString(
					json.getLong("createDate"),getContext());
			holder.tv_date_time.setText(dateTime);
			holder.tv_title.setText(json.getString("titleName"));
			JSONArray jarr = json.getJSONArray("imageList");
			// optJSONObject returns null for an empty imageList, so imgurl becomes null instead of
			// the lookup throwing.
			JSONObject img = jarr.optJSONObject(0);
			String imgurl = img == null ? null : BsHttpUrls.appendServer(img.getString("midUrl"));
			Picasso.with(getContext())
					.load(imgurl)
					.into(holder.iv_img);
			Picasso.with(getContext())
					.load(imgurl)
					.placeholder(R.drawable.image_no)
					.error(R.drawable.image_error)
					.into(holder.iv_img);
			initEdit(holder, json, position);
			// An unread value of 0 shows the marker; onItemClick sets it to 1 once the item is
			// opened.
			holder.iv_unread.setVisibility(json.getInt("unread") == 0 ? View.VISIBLE : View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Visibility is set on every bind because rows are recycled. The listener captures this row's
	 * json and position, so a later delete removes the index the row had when it was bound.
	 */
	private void initEdit(ViewHolder holder, final JSONObject json,
			final int position) {
		if (isManage) {
			holder.tv_edit.setVisibility(View.VISIBLE);
			try {
				// Own items get the edit icon and others the delete icon, matching the two click
				// paths below.
				holder.tv_edit.setCompoundDrawablesWithIntrinsicBounds(
						json.getLong("createBy") == AppUtil.mLoginId ? R.drawable.icon_edit
								: R.drawable.icon_del, 0, 0, 0);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			holder.tv_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					try {
						if (json.getLong("createBy") == AppUtil.mLoginId) {// 自己发的资讯
							showEditPopup(v, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Dismissed first so the popup closes whichever of its two
									// items was tapped.
									popup.dismiss();
									try {
										switch (v.getId()) {
										case R.id.tv_edit:
											// getContext() must be an Activity here, and a
											// FragmentActivity for the dialog and the delete
											// request, or these casts throw ClassCastException.
											UpdateNewsActivity.updateNews(
													(Activity) getContext(),
													json);
											break;
										case R.id.tv_del:
											delete(BsHttpUrls.BS_NEWS_DELETE
												+ json.getLong("id"),position);
											break;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							});
						} else {
							AlertUtil.alert((FragmentActivity) getContext(),
									"确认删除?",
									new AbAlertDialogFragment.AbDialogOnClickListener() {
										@Override
										public void onPositiveClick() {
											try {
												delete(BsHttpUrls.BS_NEWS_DELETE
														+ json.getLong("id"),position);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onNegativeClick() {

										}
									});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			holder.tv_edit.setVisibility(View.GONE);
		}
	}

	/**
	 * The transparent background together with outside touch and focus lets a tap outside the
	 * popup close it; the size wraps the inflated list.
	 */
	private void createEditPopup() {
		popup = new PopupWindow(getContext());
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.popup_drop_down_list, null);
		popup.setContentView(view);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setAnimationStyle(android.R.style.Animation_Dialog);
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		popup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Both items share one listener that tells them apart by view id; the popup is anchored below
	 * the tapped control.
	 */
	private void showEditPopup(View v, View.OnClickListener onDAEClick) {
		popup.getContentView().findViewById(R.id.tv_del)
				.setOnClickListener(onDAEClick);
		popup.getContentView().findViewById(R.id.tv_edit)
				.setOnClickListener(onDAEClick);
		popup.showAsDropDown(v);
	}

	/**
	 * On success the item at position is removed from the data array and the list redraws. Later
	 * items shift down, so deleting position 2 of five leaves the former position 3 at index 2.
	 */
	private void delete(String url, final int position) {
		HttpRequestUtil.getInstance(getContext()).get(url,
				new BSHResponseListener((FragmentActivity) getContext(), true) {
					@Override
					public void onResultOk(JSONObject json) {
						super.onResultOk(json);
						getData().remove(position);
						notifyDataSetChanged();
					}
				});
	}

	@Override
	public void setManage(boolean isManage) {
		this.isManage = isManage;
	}

	/**
	 * Opens the item first. For an unread item it then broadcasts "reduce_one_new_count" so a
	 * receiver can lower a count by one. The unread flag is set to 1 in the same object, which
	 * hides the marker on redraw, and a second open sends no broadcast.
	 */
	@Override
	public void onItemClick(int position, Object holder,JSONObject t) {
		final JSONObject json = t;
		NewsActivity.toNews((Activity) getContext(), json);
		try {
			if(json.getInt("unread") == 0){
				getContext().sendBroadcast(new Intent("reduce_one_new_count"));
			}
			json.put("unread", 1);
			notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
