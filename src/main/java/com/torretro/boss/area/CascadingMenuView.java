/*
 * Builds a two-pane province and city picker. The left list shows a fixed all-areas row followed
 * by the provinces, and the right list shows the cities of the clicked province. Left row 0
 * empties the right list and reports null to the listener, while any other left row only refills
 * the right list. A city click finds its province through the left adapter's selected row and
 * reports that city's Area. Both panes use one adapter class that highlights a single row.
 */
package com.torretro.boss.area;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torretro.boss.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市两级菜单：左边省份(第一项"全部地区")，右边所选省份的城市。
 * 选"全部地区"回调getValue(null)，选城市回调getValue(城市)。
 */
public class CascadingMenuView extends LinearLayout {

	private static final String ALL_AREA = "全部地区";

	/**
	 * Index i in this list is row i + 1 in the left pane, because row 0 is the all-areas entry.
	 */
	private ArrayList<Area> provinces;
	private ListView lv_province;
	private ListView lv_city;
	private AreaAdapter provinceAdapter;
	private AreaAdapter cityAdapter;
	private CascadingMenuPopWindow.CascadingMenuViewOnSelectListener mListener;

	public CascadingMenuView(Context context, ArrayList<Area> areas) {
		super(context);
		setOrientation(VERTICAL);
		// A null list yields a picker with only the all-areas row.
		this.provinces = areas == null ? new ArrayList<Area>() : areas;
		LayoutInflater.from(context).inflate(R.layout.popu_province_city, this, true);
		lv_province = (ListView) findViewById(R.id.lv_province);
		lv_city = (ListView) findViewById(R.id.lv_city);

		List<String> names = new ArrayList<String>();
		names.add(ALL_AREA);
		for (Area a : provinces) {
			names.add(a.getName());
		}
		provinceAdapter = new AreaAdapter(names, Color.parseColor("#EEEEEE"));
		lv_province.setAdapter(provinceAdapter);
		// Starts empty, so a city can only be clicked after a province row has been clicked.
		cityAdapter = new AreaAdapter(new ArrayList<String>(), Color.WHITE);
		lv_city.setAdapter(cityAdapter);

		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				provinceAdapter.setSelected(position);
				if (position == 0) {
					cityAdapter.setNames(new ArrayList<String>());
					if (mListener != null) {
						mListener.getValue(null);
					}
				} else {
					List<String> cities = new ArrayList<String>();
					// For example, clicking left row 3 shows the cities of provinces.get(2).
					for (Area c : provinces.get(position - 1).getCities()) {
						cities.add(c.getName());
					}
					cityAdapter.setNames(cities);
				}
			}
		});
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cityAdapter.setSelected(position);
				// The left selection is at least 1 here, because the right list is empty until a
				// province row is clicked, and clicking row 0 empties it again.
				Area province = provinces.get(provinceAdapter.getSelected() - 1);
				if (mListener != null) {
					mListener.getValue(province.getCities().get(position));
				}
			}
		});
	}

	public void setCascadingMenuViewOnSelectListener(CascadingMenuPopWindow.CascadingMenuViewOnSelectListener listener) {
		this.mListener = listener;
	}

	private class AreaAdapter extends BaseAdapter {

		private List<String> names;
		/**
		 * -1 means no highlighted row; setNames resets to it so an old highlight does not carry
		 * over to a new city list.
		 */
		private int selected = -1;
		private int normalColor;

		AreaAdapter(List<String> names, int normalColor) {
			this.names = names;
			this.normalColor = normalColor;
		}

		void setNames(List<String> names) {
			this.names = names;
			this.selected = -1;
			notifyDataSetChanged();
		}

		void setSelected(int selected) {
			this.selected = selected;
			notifyDataSetChanged();
		}

		int getSelected() {
			return selected;
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public String getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so the text and both colours are set on every call, not only
				// when a row is inflated.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_popup_list, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv);
			tv.setText(getItem(position));
			boolean isSelected = position == selected;
			tv.setTextColor(isSelected ? getResources().getColor(R.color.mcolor) : Color.BLACK);
			convertView.setBackgroundColor(isSelected ? Color.WHITE : normalColor);
			return convertView;
		}
	}
}
