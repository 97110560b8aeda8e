package com.torretro.boss.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ab.util.AbViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torretro.boss.R;
import com.torretro.boss.ui.activity.SelectPhonePhotoActivity;
import com.torretro.boss.ui.activity.ShowImageActivity;
import com.torretro.boss.utils.AlertUtil;
import com.drasalin.adapter.BeanBaseAdapter;
import com.drasalin.fragment.ZAlertDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GVLocalImgsAdapter extends BeanBaseAdapter<String> {
	
	private GridView gv;
	private int requestCode;
	private JSONArray imgs;
	private ArrayList<String> selectedBuckets;
	public int lastPosition;
	
	
	
	
	public GVLocalImgsAdapter(Context context, List<String> data,int requestCode) {
		super(context, data);
		this.requestCode=requestCode;
	}
	
	public void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}
	
	public void setData(List<String> list){
		super.setData(list);
		// A null list leaves imgs holding the previous paths.
		if (list!=null) {
			imgs=new JSONArray();
			for (String str:list) {
				JSONObject json=new JSONObject();
				try {
					json.put("path", "file://"+str);
					imgs.put(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Adds one slot for the add tile only while the real count is below MAX_COUNT, so the tile
	 * disappears at the limit; with a limit above 3, three paths give a count of 4, while a list
	 * already at the limit gives exactly the limit.
	 */
	@Override
	public int getCount() {
		int countt=super.getCount();
		if (countt<SelectPhonePhotoActivity.MAX_COUNT) {
			countt++;
		}
		return countt;
	}
	
	@Override
	public String getItem(int position) {
		int count=getCount();
		int item_count=super.getCount();
		// The tile slot exists only when getCount exceeds the real count, and then it sits at
		// index item_count, right after the last path, so callers get null for that slot instead
		// of a path.
		if (count!=item_count&&position==item_count) {
			return null;
		}
		return super.getItem(position);
	}
	
	@Override
	public Object createViewHolder() {
		return new ViewHolder();
	}
	
	
	
	
	
	public void selectedBuckets(ArrayList<String> selectedBuckets) {
		this.selectedBuckets = selectedBuckets;
	}
	
	/**
	 * Passes null in place of convertView, so the base class never receives a recycled row for any
	 * position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, null, parent);
	}
	
	@Override
	public void showItemView(View convertView, Object viewHolder, final String t,final int position) {
		ViewHolder holder=(ViewHolder) viewHolder;
		int count=getCount();
		int item_count=super.getCount();
		if (count!=item_count&&position==item_count) {
			holder.iv_image.setImageResource(R.drawable.icon_add_image);
			holder.iv_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The context must be an Activity and getData() an ArrayList, since both are
					// cast here; lastPosition and requestCode are forwarded as last set.
					SelectPhonePhotoActivity.selectPhonePhoto((Activity) getContext(), (ArrayList<String>) getData(), selectedBuckets, lastPosition,requestCode);
				}
			});
		}else {
			holder.iv_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ShowImageActivity.showImages((Activity)getContext(), imgs, "path", "file://"+t);
				}
			});
			holder.iv_image.setOnLongClickListener(new View.OnLongClickListener() {
				
				// Held by the listener so the item-click callback can dismiss the dialog that
				// AlertUtil.alert returned; it is assigned before any item can be clicked.
				ZAlertDialogFragment df;
				@Override
				public boolean onLongClick(View v) {
					df=AlertUtil.alert((FragmentActivity) getContext(), null,new String[]{"删除"} , new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int index, long id) {
							// Removes the first entry equal to t, so with duplicate paths only one
							// copy goes; setData then rebuilds imgs so the viewer array matches
							// the shortened list.
							getData().remove(t);
							setData(getData());
							notifyDataSetChanged();
							df.dismiss();
						}
					});
					return true;
				}
			});
			ImageLoader.getInstance().displayImage("file://"+t, holder.iv_image);
		}
	}
	
	private class ViewHolder{
		ImageView iv_image;
	}

	@Override
	public void showItemView(View convertView, Object viewHolder, String t) {
		
		
	}

	public void setGridView(GridView gv) {
		this.gv = gv;
	}
	// Sizes the image height to one grid column's width when the grid is known.
	@SuppressLint("NewApi")
	@Override
	public View createFirstItemView() {
		View v=inflaterView(R.layout.item_grid_img);
		if (gv!=null) {
			int screenWidth=AbViewUtil.getScreenWidth(getContext());
			// Usable width is the screen minus the gaps between columns and the grid's side
			// padding, split with integer division: a 1080 px screen, 4 columns, 10 px spacing and
			// 20 px padding on each side give 1080 - 30 - 40 = 1010, so each image is 252 px high.
			int sumW=screenWidth-((gv.getNumColumns()-1)*gv.getHorizontalSpacing())-gv.getPaddingLeft()-gv.getPaddingRight();
			int width=sumW/gv.getNumColumns();
			ImageView iv=(ImageView) v.findViewById(R.id.iv_image);
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,width);
			iv.setLayoutParams(lp);
		}
		return v;
	}
}
