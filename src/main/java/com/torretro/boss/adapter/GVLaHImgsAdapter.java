/*
 * Backs a grid of images whose URLs are read from the field named key, and appends one extra "add"
 * cell while fewer than max images exist. The add cell calls OnAddClick. Image cells open
 * ShowImageActivity with the whole data set, and a long press forwards to the inherited long-click
 * listener. When a GridView has been set before cells are created, each image's height is set to
 * the computed column width.
 */
package com.torretro.boss.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ab.util.AbViewUtil;
import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.ui.activity.ShowImageActivity;
import com.torretro.boss.utils.ImageUtil;
import com.drasalin.adapter.JABaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GVLaHImgsAdapter extends JABaseAdapter {
	public interface OnAddClick {
		void onAddClick();
	}

	private OnAddClick	onAddClick;
	private String		key;
	private int			max;

	public GVLaHImgsAdapter(JSONArray data, Context context, String key, int max) {
		super(data, context);
		this.key = key;
		this.max = max;
	}
	@Override
	public int getCount() {
		// With max 9, three images give 4 cells; nine or more images give no add cell.
		int count = super.getCount();
		if (count < max) {
			++count;
		}
		return count;
	}

	@Override
	public JSONObject getItem(int position) {
		// The last position is the add cell only when an extra cell was appended; it has no JSON,
		// so null is returned.
		if (getCount() != super.getCount() && position == super.getCount()) { return null; }
		return super.getItem(position);
	}
	@Override
	public Object createViewHolder() {
		return new ViewHolder();
	}

	private class ViewHolder {
		ImageView	iv_image;
	}

	@Override
	public void showItemView(View convertView, Object viewHolder,
			final JSONObject json, final int position) {
		ViewHolder holder = (ViewHolder) viewHolder;
		try {
			// This is the same test as getItem, so json is null on this branch.
			if (getCount() != super.getCount()
					&& position == super.getCount()) {
				holder.iv_image.setImageResource(R.drawable.icon_add_image);
				holder.iv_image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onAddClick != null) {
							onAddClick.onAddClick();
						}
					}
				});
				// Clears any long-press listener a recycled image cell left behind.
				holder.iv_image.setOnLongClickListener(null);

			} else {
				String path = BsHttpUrls.appendServer(json.getString(key));
				ImageUtil.load(path, holder.iv_image);
				holder.iv_image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// The viewer gets all items plus the tapped item's "maxUrl"; the
							// thumbnail comes from key, while the viewer reads "maxUrl".
							ShowImageActivity.showImages((Activity) getContext(),
									getData(),"maxUrl",json.getString("maxUrl"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

				holder.iv_image
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (getOnItemLongClickListener() != null) {
									getOnItemLongClickListener()
											.onItemLongClickListener(position,
													json);
									// The event is consumed only when a listener is set.
									return true;
								}
								return false;
							}
						});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private GridView	gv;

	public void setGridView(GridView gv) {
		this.gv = gv;
	}

	@Override
	public void setData(JSONArray data) {
		super.setData(data);
	}

	@SuppressLint("NewApi")
	@Override
	public View createFirstItemView() {
		View v = inflaterView(R.layout.item_grid_img);
		if (gv != null) {
			int sw = AbViewUtil.getScreenWidth(getContext());
			ImageView iv = (ImageView) v.findViewById(R.id.iv_image);
			// Example: screen 1080, spacing 10, 3 columns, padding 20 on each side gives (1080 -
			// 20 - 40) / 3 = 340.
			int width = (sw - gv.getHorizontalSpacing()
					* (gv.getNumColumns() - 1) - gv.getPaddingLeft() - gv
					.getPaddingRight()) / gv.getNumColumns();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, width);
			iv.setLayoutParams(lp);
		}
		return v;
	}

	/**
	 * Binding happens in the overload that receives the position; this form does nothing.
	 */
	@Override
	public void showItemView(View convertView, Object viewHolder, JSONObject t) {

	}

	public void setOnAddClick(OnAddClick onAddClick) {
		this.onAddClick = onAddClick;
	}

}
