/*
 * Shows the detail of a supply or need post. The post JSON passed by toNeed is parsed in initData
 * and displayed at once by showData. requestNeed then fetches BS_NEED_DETAIL for that id and
 * replaces json with the server copy before redrawing. The shared json field is the single source
 * for the screen: click handlers read the creator, phone and collection state from it, and the
 * collect toggle edits isCollection and collectionCount in place after the server confirms.
 */
package com.torretro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.utils.ImageUtil;
import com.torretro.boss.utils.SPUtil;
import com.torretro.boss.utils.ShowImageUtils;
import com.drasalin.util.StrUtil;
import com.drasalin.util.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NeedActivity extends WskCommonActivity {

	private JSONObject json;
	private TextView tv_title, tv_content, tv_phone, tv_name, tv_date, tv_type, tv_status, tv_read_count, tv_collect_count, tv_num, tv_price, tv_collect;
	private ImageView iv_photo, iv_type;
	private LinearLayout ll_user, ll_contact;
	private GridView ngv_imgs;
	
	@Override
	public void onClick(View v) {
		// The poster row builds a minimal vcard (id from createBy, user name and image URL) and
		// opens the member card in the currently checked association.
		if(v==ll_user){
			try {
				JSONObject vcard = new JSONObject();
				vcard.put("id", json.getLong("createBy"));	
				vcard.put("userName", json.getString("userName"));	
				vcard.put("userImgUrl", json.getString("userImageUrl"));
				//转到成员名片
				VcardActivity.toVcard(this, vcard, SPUtil.getCheckedAssociationId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(v==ll_contact){
			// Dials only when a phone number is actually shown.
			if(StrUtil.notNull(tv_phone.getText().toString())){
				SystemUtil.dial(this, tv_phone.getText().toString());
			}
		} else if(tv_collect==v){//收藏或者取消收藏
			// The same BS_NEED_COLLECT request is sent for both collecting and uncollecting, and
			// the new state is worked out locally only after the OK response.
			try {
				HttpRequestUtil.getInstance(this).get(BsHttpUrls.BS_NEED_COLLECT+json.getLong("id"),
						new BSHResponseListener(this, true){
							@Override
							public void onResultOk(JSONObject result) {
								super.onResultOk(result);
								try {
									// Flips the flag and moves the count with it. For example,
									// isCollection 1 with collectionCount 5 becomes 0 and 4, and
									// the button then shows the collect text.
									int c = json.getInt("isCollection")==1?0:1;
									json.put("isCollection", c);
									if(c==1){
										json.put("collectionCount", json.getInt("collectionCount")+1);
									}else{
										json.put("collectionCount", json.getInt("collectionCount")-1);
									}
									tv_collect_count.setText("收藏："+json.getInt("collectionCount"));
									//发送刷新我的收藏界面
									BsMyCollectActivity.freshen(NeedActivity.this, BsMyCollectActivity.FRENSH_TYPE_NEED);
									showCollect();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * 刷新需求
	 */
	private void requestNeed() {
		try {
			HttpRequestUtil.getInstance(this).get(BsHttpUrls.BS_NEED_DETAIL+json.getLong("id"),
					new BSHResponseListener(this, true){
						@Override
						public void onResultOk(JSONObject result) {
							super.onResultOk(result);
							// The server copy replaces the field, so later clicks use the fresh
							// counts and collection state.
							NeedActivity.this.json = result;
							showData(NeedActivity.this.json);
						}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void initCommonLayout() {
		setAbContentView(R.layout.activity_need);
		getTitleBar().setTitleText(R.string.need);
		
		// Cached data is shown first so the screen is filled before the refresh request returns.
		showData(json);
		
		//异步请求刷新需求
		requestNeed();
	}
	
	/**
	 * 是否收藏，页面显示
	 * 
	 * @throws JSONException
	 */
	private void showCollect() throws JSONException {
		if(json.getInt("isCollection")==1){
			tv_collect.setSelected(true);
			tv_collect.setText(R.string.cancel_collect);
		}else{
			tv_collect.setSelected(false);
			tv_collect.setText(R.string.collect);
		}
	}
	private void showData(JSONObject json) {
		if(null!=json){
			tv_title.setText(StrUtil.getNotNullStr(json, "titleName"));
			tv_content.setText(StrUtil.getNotNullStr(json, "remark"));
			tv_phone.setText(StrUtil.getNotNullStr(json, "phoneNumber"));
			tv_name.setText(StrUtil.getNotNullStr(json, "userName"));
			try {
				ImageUtil.load(BsHttpUrls.appendServer(StrUtil.getNotNullStr(json, "userImageUrl")), iv_photo, R.drawable.icon_user);
				
				// Only the first 10 characters of each time are kept. A missing or shorter end
				// time shows the allway text instead, while a short begin time is shown as it is.
				String s = StrUtil.getNotNullStr(json, "beginTime");
				if(StrUtil.notNull(s)&&s.length()>=10){s=s.substring(0, 10);}
				String e = StrUtil.getNotNullStr(json, "endTime");
				if(StrUtil.notNull(e)&&e.length()>=10){e=e.substring(0, 10);}else{e=getString(R.string.allway);}
				s = s+"　至　"+e;
				tv_date.setText(s);
				// sdType 0 picks the supply text and icon, and any other value picks need.
				// Likewise, sdStatus "B" shows the begin status and anything else shows end.
				int type = json.getInt("sdType");
				if(type==0){
					tv_type.setText(R.string.need_supply);
					iv_type.setImageResource(R.drawable.icon_supply);
				} else {
					tv_type.setText(R.string.need_need);
					iv_type.setImageResource(R.drawable.icon_need);
				}
				String status = json.getString("sdStatus");
				if("B".equals(status)){
					tv_status.setText(R.string.begin);
					tv_status.setTextColor(getResources().getColor(R.color.status_begin));
				} else {
					tv_status.setText(R.string.end);
					tv_status.setTextColor(getResources().getColor(R.color.icon_color));
				}
				tv_read_count.setText("阅读："+json.getInt("readCount"));
				tv_collect_count.setText("收藏："+json.getInt("collectionCount"));
				//是否收藏，页面显示
				showCollect();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// These lines sit outside the try, so images, number, price and click bindings are
			// still set even if a missing field stopped the block above part way.
			ShowImageUtils.showImgs(ngv_imgs, this, json);
			tv_num.setText(StrUtil.getNotNullStr(json, "number"));
			tv_price.setText(StrUtil.getNotNullStr(json, "price"));
			// Clicks are bound only when json is non-null, so with unparseable input the rows stay
			// inert.
			setClick(ll_user, ll_contact, tv_collect);
		}
	}

	@Override
	public void initData() {
		try {
			// needJson is the extra key written by toNeed. A parse failure leaves json null, and
			// showData then skips drawing.
			json = new JSONObject(needJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private String needJson;
	public static void toNeed(Context context, JSONObject json){
		Intent intent = new Intent(context, NeedActivity.class);
		intent.putExtra("needJson", json.toString());
		context.startActivity(intent);
	}
}
