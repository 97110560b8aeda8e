/*
 * Shows a CascadingMenuView of areas in a full-screen, focusable popup with a translucent gray
 * background. init builds the view from the area list and attaches an inner listener to it. When
 * the view reports a chosen Area, that listener forwards it to the caller's listener and then
 * dismisses the popup.
 */
package com.torretro.boss.area;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.torretro.boss.R;

import java.util.ArrayList;

public class CascadingMenuPopWindow extends PopupWindow {
	private Context context;

	private CascadingMenuView cascadingMenuView;
	
	private ArrayList<Area> areas = null;

	private CascadingMenuViewOnSelectListener menuViewOnSelectListener;

	public CascadingMenuPopWindow(Context context, ArrayList<Area> areas){
		super(context);
		this.context = context;
		this.areas = areas;
		init();
	}
	public void setMenuItems(ArrayList<Area> areas){
		// Only the stored list changes; the view built in init keeps the list it was given until
		// init runs again.
		this.areas = areas;
	}


	public void setMenuViewOnSelectListener(
			CascadingMenuViewOnSelectListener menuViewOnSelectListener) {
		this.menuViewOnSelectListener = menuViewOnSelectListener;
	}

	class MCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener{
		public void getValue(Area menuItem) {
			// With no listener set, a selection is neither forwarded nor closes the popup.
			if (menuViewOnSelectListener != null) {
				menuViewOnSelectListener.getValue(menuItem);
				dismiss();
			}
		}
	}



	public void init(){
		cascadingMenuView = new CascadingMenuView(context, areas);
		setContentView(cascadingMenuView);
		
		ColorDrawable b = new ColorDrawable(context.getResources().getColor(R.color.transparent_gray));
		setBackgroundDrawable(b);

		// Together with the background drawable and focus, this lets a touch outside the content
		// dismiss the popup.
		setOutsideTouchable(true);
		setFocusable(true);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		
		cascadingMenuView.setCascadingMenuViewOnSelectListener(new MCascadingMenuViewOnSelectListener());

	}
	
	public  interface CascadingMenuViewOnSelectListener {
		/**
		 * 弹出列表点击事件
		 */
		public void getValue(Area areas);
	}

	

}
