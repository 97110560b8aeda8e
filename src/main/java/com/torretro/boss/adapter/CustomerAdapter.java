/*
 * Binds each customer JSON object to an item_customer row showing number, name, phone and head
 * image, and reuses rows through a ViewHolder tag.
 */
package com.torretro.boss.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.utils.ImageUtil;
import com.drasalin.adapter.JSONArrayBaseAdapter;
import com.drasalin.util.FindViewUtil;
import com.drasalin.util.StrUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAdapter extends JSONArrayBaseAdapter {
	private class ViewHolder {
		TextView	tv_number;
		TextView	tv_name;
		TextView	tv_phone;
		ImageView	iv_img;
	}

	public CustomerAdapter(Context context, JSONArray ja) {
		super(ja, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			JSONObject json) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_customer, null);
			FindViewUtil.FVBI(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A missing key stops the remaining bindings; for example, without "phoneNumber" the image
		// is not loaded and a recycled row keeps its old image.
		try {
			holder.tv_number.setText(json.getString("customerNumber"));
			holder.tv_name.setText(json.getString("customerName"));
			String phoneNumber = json.getString("phoneNumber");
			// INVISIBLE rather than GONE keeps the phone's space in the layout, and clearing the
			// text stops a recycled row from showing an earlier number.
			holder.tv_phone
					.setVisibility(StrUtil.notNull(phoneNumber) ? View.VISIBLE
							: View.INVISIBLE);
			holder.tv_phone.setText(StrUtil.notNull(phoneNumber) ? phoneNumber
					: "");
			String url = json.getString("headimgurl");
			ImageUtil.loadCustomerPhoto(url, holder.iv_img);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
