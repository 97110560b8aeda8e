/*
 * Chat-room list adapter whose constructor replaces the array it is given with a fixed list parsed
 * from a JSON literal. Each row shows a photo, a name, a time built by DateTimeUtil from
 * createDate, and the message content.
 */
package com.torretro.boss.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.utils.DateTimeUtil;
import com.torretro.boss.utils.ImageUtil;
import com.drasalin.adapter.JABaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天室适配器
 */
public class BsChatListAdapater extends JABaseAdapter {
	private static final ViewHolder viewHolder = null;
	
	public BsChatListAdapater(JSONArray data, Context context) {
		// super stores the caller's data first and setData then replaces it, so the caller's array
		// stays in the list only if parsing the literal throws.
		super(data, context);
		JSONArray ja;
		try {
			// Each element holds the four keys showItemView reads: imgerurl, userName, content and
			// a numeric createDate. A malformed literal throws JSONException and leaves the
			// constructor's data in place.
			ja = new JSONArray("[ { \"imgerurl\": \"/downloadFile/2016-01-17/image/62915b43-9b9f-4346-92ab-dfba9b0b6263-8023.jpg\", \"userName\": \"张老板\", \"content\": \"最近你们那边金融如何？\", \"createDate\": 60000 }, { \"imgerurl\": \"/downloadFile/2016-01-17/image/bebf0ded-3ce5-4ce4-879b-90703fa3aa52-7048.jpg\", \"userName\": \"过两天纳斯达克上市\", \"content\": \"\", \"createDate\": 300000 }, { \"imgerurl\": \"/downloadFile/2016-01-17/image/7ae1d599-1ee9-4d6f-9b3f-262b9fa534f8-1088.jpg\", \"userName\": \"孙老板\", \"content\": \"我们公司市值七千亿了啊！各位加油啊\", \"createDate\": 420000 }, { \"imgerurl\": \"/downloadFile/2016-01-18/image/6735c010-aa66-4574-8530-663f02580803-9863.jpg\", \"userName\": \"李老板\", \"content\": \"过年员工都在要求我给他们发红包呢\", \"createDate\": 540000 }, { \"imgerurl\": \"/downloadFile/2016-01-17/image/3141e8c6-08c2-4f8c-9e9d-611297748458-6139.jpg\", \"userName\": \"张老板\", \"content\": \"去年算错了，亏了一笔\", \"createDate\": 1200000 }, { \"imgerurl\": \"/downloadFile/2016-01-17/image/97d15c19-5f40-4cd7-8ec0-7884eb5b4bd5-1747.jpg\", \"userName\": \"丁老板\", \"content\": \"我们在互联网经济的大环境下还不错啊\", \"createDate\": 2400000 }, { \"imgerurl\": \"/downloadFile/2016-01-18/image/497cbeb5-406a-4986-a86d-cd478932cacc-7387.jpeg\", \"userName\": \"赵老板\", \"content\": \"听说最近大家都挺忙啊！都在干嘛呢\", \"createDate\": 3540000 }, { \"imgerurl\": \"/downloadFile/2016-01-18/image/defeb7ba-b17e-4ac3-87d8-e9bb8adfc5b1-4483.jpg\", \"userName\": \"马老板\", \"content\": \"明年我们又有一笔大的单子要做\", \"createDate\": 3600000 }, { \"imgerurl\": \"/downloadFile/2016-01-17/image/7ae1d599-1ee9-4d6f-9b3f-262b9fa534f8-1088.jpg\", \"userName\": \"罗老板\", \"content\": \"手机行业水太深，哥们我扛不住了啊\", \"createDate\": 7200000 }, { \"imgerurl\": \"/downloadFile/2016-01-17/image/3141e8c6-08c2-4f8c-9e9d-611297748458-6139.jpg\", \"userName\": \"周明\", \"content\": \"年纪大了拼不动了好好在家陪家人吧\", \"createDate\":10800000 } ]");
			setData(ja);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object createViewHolder() {
		return new ViewHolder();
	}

	@Override
	public void showItemView(View convertView, Object viewHolder, JSONObject json) {
		ViewHolder holder = (ViewHolder)viewHolder;
		try {
			// imgerurl is read first but loaded last, so a missing name, createDate or content key
			// stops binding before the photo is requested.
			String imgUrl = json.getString("imgerurl");
			holder.tv_name.setText(json.getString("userName"));
			// createDate is read with getLong, so a non-numeric value throws here and skips the
			// content and the photo.
			holder.tv_time.setText(DateTimeUtil.getDateTimeString(json.getLong("createDate"),getContext()));
			holder.tv_content.setText(json.getString("content"));
			// The stored path is passed through BsHttpUrls.appendServer before loading.
			ImageUtil.load(BsHttpUrls.appendServer(imgUrl), holder.iv_photo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View createFirstItemView() {
		 return inflaterView(R.layout.item_chat_list);
	}
	
	
	private class ViewHolder{
		ImageView iv_photo;//头像
		TextView tv_content;//内容
		TextView tv_time;//时间
		TextView tv_name;//名字
	}

}
