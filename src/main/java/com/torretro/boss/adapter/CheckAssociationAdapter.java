/*
 * Feeds an ExpandableListView with two fixed groups of association entries: group 0 shows the
 * joined list and group 1 the followed list. setData can replace both JSONArrays from a raw
 * string, from a JSONObject holding "joinlist" and "followlist", or from the arrays directly. A
 * null or empty group still reports one child, and getChildView draws that child as centered
 * placeholder text instead of an entry row. Entry rows show image, name, description and an unread
 * badge, and mark the entry whose id equals checkedId. Tapping any other entry reports it through
 * CheckAssociationCallback, while the detail button opens AssociationActivity.
 */
package com.torretro.boss.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.model.Constans;
import com.torretro.boss.ui.activity.AssociationActivity;
import com.torretro.boss.utils.ImageUtil;
import com.drasalin.util.FindViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckAssociationAdapter extends BaseExpandableListAdapter {
	/**
	 * joins backs group 0 and follows backs group 1; either may be null, which the child methods
	 * treat like an empty array.
	 */
	private JSONArray	joins;
	private JSONArray	follows;
	private Activity	activity;
	/**
	 * Id of the entry drawn with the check icon; that row gets no click listener.
	 */
	private long		checkedId;
	/**
	 * List whose groups are expanded again on every notifyDataSetChanged call.
	 */
	private ExpandableListView elv;

	private class GroupHolder {
		TextView	tv;
	}

	private class ViewHolder {
		ImageView	iv_photo;
		TextView	tv_name;
		TextView	tv_unread;
		TextView	tv_remark;
		ImageButton	iv_detail;
	}

	public CheckAssociationAdapter(JSONArray joins, JSONArray follows,
			Activity activity, ExpandableListView elv, long checkedId) {
		super();
		this.joins = joins;
		this.follows = follows;
		this.activity = activity;
		this.elv = elv;
		this.checkedId = checkedId;
	}

	/**
	 * A null string is ignored, and a parse failure is only printed, so the current data stays in
	 * place.
	 */
	public void setData(String data) {
		if (data != null) {
			try {
				JSONObject json = new JSONObject(data);
				setData(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Both keys must be present: if either is missing, getJSONArray throws before setData runs,
	 * and neither array is replaced.
	 */
	public void setData(JSONObject data) {
		if (data != null) {
			try {
				JSONArray follows = data.getJSONArray("followlist");
				JSONArray joins = data.getJSONArray("joinlist");
				setData(joins, follows);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This path calls notifyDataSetInvalidated, not the overridden notifyDataSetChanged below, so
	 * it does not expand the groups again.
	 */
	public void setData(JSONArray joins, JSONArray follows) {
		this.joins = joins;
		this.follows = follows;
		notifyDataSetInvalidated();
	}

	@Override
	public void notifyDataSetChanged() {
		// The group count is read before the super call, then each group is expanded so the groups
		// stay open after a refresh.
		int groupCount = getGroupCount();

		super.notifyDataSetChanged();
		for (int i = 0; i < groupCount; i++) {
			elv.expandGroup(i);
		}

	}

	@Override
	public int getGroupCount() {
		// The two groups always exist, even when both arrays are empty, so the placeholder rows
		// can still appear under their headers.
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		JSONArray ja = getGroup(groupPosition);
		// Reports one child for a null or empty group so a placeholder row can be drawn: a joins
		// array of length 0 gives 1 child, length 3 gives 3.
		return ja == null || ja.length() == 0 ? 1 : ja.length();
	}

	@Override
	public JSONArray getGroup(int groupPosition) {
		// Every position other than 0 maps to follows.
		return groupPosition == 0 ? joins : follows;
	}

	@Override
	public JSONObject getChild(int groupPosition, int childPosition) {
		// Returns null for a null or empty group, which getChildView takes as the signal to draw
		// the placeholder. It also returns null when the index does not hold a JSONObject.
		try {
			JSONArray group = getGroup(groupPosition);
			if (group != null && group.length() > 0) { return group
					.getJSONObject(childPosition); }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The entry's "id" is used as its stable id; placeholder rows and entries without an id
		// get 0.
		try {
			JSONObject child = getChild(groupPosition, childPosition);
			if (child != null) { return child.getLong("id"); }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder gHolder;
		// The header is built in code as a 30dp gray TextView inside a LinearLayout, and the
		// holder tag lets recycled headers skip this setup.
		if (convertView == null) {
			LinearLayout ll = new LinearLayout(activity);
			gHolder = new GroupHolder();
			gHolder.tv = new TextView(activity);
			android.widget.AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, (int) AbViewUtil.dip2px(
							activity, 30f));
			gHolder.tv.setLayoutParams(lp);
			gHolder.tv.setBackgroundResource(R.color.bg_gray);
			gHolder.tv.setGravity(Gravity.CENTER_VERTICAL);
			gHolder.tv.setPadding(20, 0, 0, 0);
			gHolder.tv.setTextColor(activity.getResources().getColor(
					R.color.gray_black));
			ll.addView(gHolder.tv);
			convertView = ll;
			convertView.setTag(gHolder);
		} else {
			gHolder = (GroupHolder) convertView.getTag();
		}

		if (groupPosition == 0) {
			gHolder.tv.setText(R.string.join_association_list);
		} else {
			gHolder.tv.setText(R.string.follow_association_list);
		}
		return convertView;
	}

	public interface CheckAssociationCallback {
		public void onCheckAssociation(JSONObject json);
	}

	private CheckAssociationCallback	checkAssociationCallback;

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final JSONObject json = getChild(groupPosition, childPosition);
		View view;
		if (json == null) {
			// The placeholder is a new untagged TextView on each call, so it is never reused as an
			// entry row.
			TextView tv = new TextView(activity);
			view = tv;
			android.widget.AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, (int) AbViewUtil.dip2px(
							activity, 45f));
			tv.setLayoutParams(lp);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(activity.getResources().getColor(R.color.gray_hint));
			tv.setText(groupPosition == 0 ? R.string.no_join_association
					: R.string.no_follow_association);
		} else {
			ViewHolder holder;
			// Checking the tag as well keeps a recycled placeholder TextView, which carries no
			// holder, from being cast to ViewHolder.
			if (convertView == null || convertView.getTag() == null) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.item_check_association, null);
				holder = new ViewHolder();
				FindViewUtil.FVBI(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// If any key read below is missing, the catch skips the rest of the bindings, and a
			// recycled row keeps the previous entry's values and listeners.
			try {
				String imgurl = BsHttpUrls.appendServer(json
						.getString("teamImgUrl"));
				ImageUtil.load(imgurl, holder.iv_photo,
						R.drawable.img_association_def);
				holder.tv_name.setText(json.getString("teamName"));
				holder.tv_remark.setText(json.getString("teamDesc"));

				// The badge text is clamped: 150 unread shows "99+", 5 shows "5", and 0 or less
				// hides the badge.
				if (json.getLong("unreadAmount") > 99) {
					holder.tv_unread.setVisibility(View.VISIBLE);
					holder.tv_unread.setText("99+");
				} else if (json.getLong("unreadAmount") > 0) {
					holder.tv_unread.setVisibility(View.VISIBLE);
					holder.tv_unread.setText(json.getLong("unreadAmount") + "");
				} else {
					holder.tv_unread.setVisibility(View.GONE);
				}
				boolean isChecked = false;
				if (checkedId == json.getLong("id")) {
					isChecked = true;
				}
				// A recycled row may carry an old icon or listener, so both branches set both of
				// them explicitly.
				if (isChecked) {
					convertView.setOnClickListener(null);
					holder.tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.icon_team_checked, 0);
				} else {
					holder.tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							0, 0);
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (checkAssociationCallback != null) {
								try {
									// Writes "state" into the shared JSON object itself, so the
									// entry in joins or follows keeps the value after the
									// callback.
									json.put("state",
											groupPosition == 0 ? Constans.AssociationConstans.STATE_JOINED
												: Constans.AssociationConstans.STATE_FOLLOWED);
									checkAssociationCallback
											.onCheckAssociation(json);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
				holder.iv_detail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						AssociationActivity.toAssocition(activity, json);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			view = convertView;
		}

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public CheckAssociationCallback getCheckAssociationCallback() {
		return checkAssociationCallback;
	}

	public void setCheckAssociationCallback(
			CheckAssociationCallback checkAssociationCallback) {
		this.checkAssociationCallback = checkAssociationCallback;
	}
}
