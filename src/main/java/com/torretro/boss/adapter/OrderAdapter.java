/*
 * Binds order rows that show a status badge, title, number, update time and customer name, read
 * straight from each JSON object.
 */
package com.torretro.boss.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torretro.boss.R;
import com.drasalin.adapter.JSONArrayBaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends JSONArrayBaseAdapter {

	public OrderAdapter(JSONArray array, Context context) {
		super(array, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,final JSONObject json) {
		ViewAndHolder vah=autoHolder(convertView, new ViewHolder(), R.layout.item_order);
		ViewHolder viewHolder=(ViewHolder) vah.getHolder();
		try {
			int status=json.getInt("status");
			// Only status codes 2 and 4 have a label and background; any other value sets neither,
			// so the badge keeps what the layout or a reused row already shows. A missing or
			// non-integer "status" throws here and skips every text field below.
			if (status==2) {
				viewHolder.tv_status.setText(R.string.order_status_processing);
				viewHolder.tv_status.setBackgroundResource(R.drawable.bg_order_processing);
			}else if (status==4) {
				viewHolder.tv_status.setText(R.string.order_status_closed);
				viewHolder.tv_status.setBackgroundResource(R.drawable.bg_order_closed);
			}
			viewHolder.tv_title.setText(json.getString("orderTitle"));
			viewHolder.tv_number.setText(json.getString("orderNumber"));
			viewHolder.tv_date_time.setText(json.getString("updateDate"));
			viewHolder.tv_customer_name.setText(json.getString("customerName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vah.getView();
	}

	private class ViewHolder{
		TextView tv_status;
		TextView tv_title;
		TextView tv_number;
		TextView tv_customer_name;
		TextView tv_date_time;
	}
}
