/*
 * Swaps the title text of an AbTitleBar for a search field and returns that field to the caller.
 */
package com.torretro.boss.utils;

import android.content.Context;
import android.widget.LinearLayout;

import com.ab.view.titlebar.AbTitleBar;
import com.torretro.boss.view.ClearEditText;

public  class TitleBarUtil {
    public static ClearEditText  attchSeach(AbTitleBar atb,Context context){
        ClearEditText cet=LayoutUtil.createSearchEditText(context);
        LinearLayout  llTitle=atb.getTitleTextLayout();
        llTitle.removeAllViews();
        // Zero width with weight 1 makes the title area take whatever bar width remains, and the
        // field fills it inside 10/25 margins at 15 text size.
        llTitle.setLayoutParams(new LinearLayout.LayoutParams( 0,LinearLayout.LayoutParams.FILL_PARENT,1));
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
        lp.setMargins(10, 25, 10, 25);
        cet.setTextSize(15);
        cet.setLayoutParams(lp); 
        atb.getTitleTextLayout().addView(cet); 
        return cet;
    }
}
