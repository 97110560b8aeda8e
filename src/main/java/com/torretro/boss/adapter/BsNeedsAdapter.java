/*
 * Binds the supply/demand parts of a row (title, remark, quantity, need or supply icon, status and
 * date range) after BsDynamicBaseAdapter has bound the shared parts with TYPE_NEEDS, which also
 * routes its comment, like and delete requests to the need URLs.
 */
package com.torretro.boss.adapter;

import android.content.Context;
import android.view.View;

import com.torretro.boss.R;
import com.drasalin.util.StrUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BsNeedsAdapter extends BsDynamicBaseAdapter {

    public BsNeedsAdapter(JSONArray data, Context context, int editState) {
        super(data, context, editState, TYPE_NEEDS);
    }
    /**
     * Uses EDIT_STATE_NORMAL as the edit state.
     */
    public BsNeedsAdapter(JSONArray data, Context context) {
        this(data, context, EDIT_STATE_NORMAL);
    }

    @Override
    public View createFirstItemView() {
        return inflaterView(R.layout.item_bs_need);
    }


    @Override
    public void initItemView(View convertView,
                             com.torretro.boss.adapter.BsDynamicBaseAdapter.DynamicViewHolder viewHolder,
                             JSONObject json, int position) {
        // A missing key read with getString or getInt skips every later field, images included.
        try {
            viewHolder.tv_title.setText(json.getString("titleName"));
            viewHolder.tv_content.setText(json.getString("remark"));
            viewHolder.tv_count.setText(StrUtil.getNotNullStr(json, "number"));
            // sdType 1 shows the need icon; any other value shows the supply icon.
            viewHolder.iv_type.setImageResource(json.getInt("sdType") == 1 ? R.drawable.icon_need : R.drawable.icon_supply);
            String status = json.getString("sdStatus");
            // Status B is shown as begun in the status_begin colour; every other value, an empty
            // one included, is shown as ended.
            if ("B".equals(status)) {
                viewHolder.tv_status.setText(R.string.begin);
                viewHolder.tv_status.setTextColor(getContext().getResources().getColor(R.color.status_begin));
            } else {
                viewHolder.tv_status.setText(R.string.end);
                viewHolder.tv_status.setTextColor(getContext().getResources().getColor(R.color.icon_color));
            }
            // Each time string is cut to its first 10 characters when it is long enough; example:
            // a 19-character value keeps characters 0 to 9. A shorter beginTime is shown
            // unchanged, while a short or empty endTime shows the allway text instead.
            String beginTime = json.getString("beginTime");
            if(StrUtil.notNull(beginTime) && beginTime.length() >= 10)
                beginTime = beginTime.substring(0, 10);
            String endTime = json.getString("endTime");
            if(StrUtil.notNull(endTime) && endTime.length() >= 10)
                endTime = endTime.substring(0, 10);
            else
                endTime = getContext().getString(R.string.allway);
            // Full-width spaces surround the separator between the two dates.
            String date = beginTime + "　至　" + endTime;
            viewHolder.tv_date.setText(date);
            showImgs(viewHolder, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
