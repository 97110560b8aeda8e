/*
 * Lays out text labels in rows that wrap, like words on a page. A vertical mainLayout holds
 * horizontal row layouts. Each label goes into the current row until its estimated width would
 * pass the view's width, and then a new row starts. Call setLayout first to give the item layout
 * and its TextView id. Then setAdapter clears the rows and adds each adapter value through
 * addItem. currLineWidth and lastLinearLayout carry the fill state of the current row from one
 * item to the next.
 */
package com.drasalin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi") public class LablesView extends LinearLayout implements AdapterView.OnItemClickListener {
	private LinearLayout firstLayout;
	/**
	 * Each row layout added by init, reAddAllItem and addItem's wrapping step is appended here.
	 * setAdapter's first row is not.
	 */
	private List<LinearLayout> subLayoutList=new ArrayList<>();
	private LinearLayout lastLinearLayout;
	private int itemLayoutResourceId;
	private Context mContext;
	private int tvLayout, tvId, autoCompleteTvWidth = 30;
	private LayoutInflater mInflater;
	private LinearLayout mainLayout;
	/**
	 * lineWidth is the view width read at each addItem. lineLayoutIndex counts rows made by
	 * newSubLinearLayout and starts at -1, so the first row gets 0.
	 */
	private int lineWidth,lineLayoutIndex=-1;

	public LablesView(Context context) {
		super(context);
		init(context);
	}

	public LablesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LablesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mainLayout=new LinearLayout(mContext);
		mainLayout.setOrientation(VERTICAL);
		mainLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		addView(mainLayout);
		firstLayout=newSubLinearLayout();
		subLayoutList.add(firstLayout);
		lastLinearLayout=firstLayout;
		mainLayout.addView(firstLayout);
	}
	/**
	 * Pixels used so far in the current row, with each item counted as its width plus 10.
	 */
	private int currLineWidth=0;
	private boolean haveNewLine=true;
	 
	private LinearLayout newSubLinearLayout(){
		LinearLayout out=new LinearLayout(mContext);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		out.setOrientation(HORIZONTAL);
		out.setLayoutParams(lp1);
		out.setGravity(Gravity.CENTER_VERTICAL);
		// This runs on every call, so the index also moves for rows that setAdapter and
		// reAddAllItem make.
		lineLayoutIndex++;
		return out;
	}
	
	public void setHeight(int value){
		
	}

	public void setItemLayout(int id) {
		itemLayoutResourceId = id;
	}

	// 初始化编辑框自动补齐
	public void initAutoCompleteTextView(String[] array) {
		@SuppressWarnings("unused")
		ArrayAdapter<String> autoAdapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_dropdown_item_1line, array);
	}

	/**
	 * Puts existing views back into fresh rows using their measured getWidth(). An empty row
	 * always takes its first item, whatever its width.
	 */
	private void reAddAllItem(List<View> itemList){
		LinearLayout firstLayout=newSubLinearLayout();
		this.subLayoutList.add(firstLayout);
		lastLinearLayout=firstLayout;
		this.mainLayout.addView(firstLayout);
		currLineWidth=0;//重置当前行的宽度
		for (View item : itemList) {
			int childCount = lastLinearLayout.getChildCount();
			int itemWidth=item.getWidth();
			if(childCount==0){
				lastLinearLayout.addView(item,0);
				item.setTag(lastLinearLayout);
				currLineWidth+=itemWidth+10;
				continue;
			}else if(lineWidth - currLineWidth < itemWidth + 10) {
				// 新的一行
				lastLinearLayout = newSubLinearLayout();
				lastLinearLayout.addView(item);
				item.setTag(lastLinearLayout);
				mainLayout.addView(lastLinearLayout);
				this.subLayoutList.add(lastLinearLayout);
				currLineWidth=itemWidth+10;
				haveNewLine=true;
				continue;
			}
			lastLinearLayout.addView(item, childCount);
			item.setTag(lastLinearLayout);
			currLineWidth+=itemWidth+10;
			haveNewLine=false;
		}
	}
	
	public void setLayout(int id, int tvId) {
		tvLayout = id;
		this.tvId = tvId;
	}

	private void addItem(String value) {
		lineWidth=this.getWidth();
		LinearLayout item = (LinearLayout) mInflater.inflate(tvLayout, null);
		TextView itemTv = (TextView) item.findViewById(tvId);
		// The width is estimated as the text's bound width plus 30. For example, text 40 pixels
		// wide gives a 70-pixel item.
		int itemWidth = getFontWidth(value, (int) itemTv.getTextSize())+ 30;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
		params.setMargins(5, 10, 5, 10);
		item.setLayoutParams(params);
		itemTv.setText(value);
		// Example: with lineWidth 300 and currLineWidth 250, a 70-pixel item needs 80 but only 50
		// is left, so it starts a new row with currLineWidth 80. Before the view is laid out,
		// getWidth() is 0, so each item gets its own row.
		if(lineWidth - currLineWidth < itemWidth+10) {
			// 新的一行
			lastLinearLayout=this.newSubLinearLayout();
			mainLayout.addView(lastLinearLayout);
			this.subLayoutList.add(lastLinearLayout);
			currLineWidth=itemWidth+10;//重置当前行的宽度
			haveNewLine=true;
		}else{
			//不用新开一行，累加当前行的宽度
			currLineWidth+=itemWidth+10;
			haveNewLine=false;
		}
		lastLinearLayout.addView(item);
		// The row is tagged with its index and the item with its row, so a row can be found from
		// either.
		lastLinearLayout.setTag(lineLayoutIndex);
		item.setTag(lastLinearLayout);
	}
	
	int currLayoutIndex=0;

	private int getFontWidth(String str, int size) {
		TextPaint paint = new TextPaint();
		Rect rect = new Rect();

		paint.setTextSize(size);
		// The tight bounds of the glyphs are measured, not the advance width.
		paint.getTextBounds(str, 0, str.length(), rect);

		return rect.width();
	}
	
	/**
	 * Gives the labels to setAdapter as a count and the string at each index.
	 */
	public static interface Adapter{
		public int getCount();
		public String getItemValue(int index);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 
		
	}
	
	public void setAdapter(Adapter adapter){
		// This drops every row, including the one from init. Rows are then rebuilt from an empty
		// first row at width 0.
		mainLayout.removeAllViews();
		lastLinearLayout = newSubLinearLayout();
		mainLayout.addView(lastLinearLayout);
		currLineWidth = 0;
		int l = adapter.getCount();
		for (int i = 0; i < l; i++) {
			String value = adapter.getItemValue(i);
			addItem(value);
		}
	}
}
