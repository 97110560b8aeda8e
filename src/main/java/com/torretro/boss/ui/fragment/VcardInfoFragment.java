/*
 * Shows one member's card (area, industry, company, title, signature and phone) with chat and call
 * buttons. The card arrives as JSON, and setArgs keeps its text in the arguments under vcardJson.
 * onInit inflates the layout and, if vcardJson is set, parses it into vcard and fills the views
 * through showInfo. onClick uses the parsed vcard to open chat and the shown phone text to dial.
 */
package com.torretro.boss.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.adapter.GVLaHImgsAdapter;
import com.torretro.boss.core.fragment.WskBaseFragment;
import com.torretro.boss.ui.activity.ChatRoomActivity;
import com.torretro.boss.utils.AppUtil;
import com.drasalin.util.StrUtil;
import com.drasalin.util.SystemUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class VcardInfoFragment extends WskBaseFragment {
	private GridView ngv_imgs;

	private TextView tv_area, tv_industry, tv_title, tv_desc, tv_company,
			tv_phone;

	private Button bt_chat, bt_call_phone;
	private String vcardJson;
	private JSONObject vcard;

	public VcardInfoFragment() {
	}

	public VcardInfoFragment(JSONObject data) {
		setArgs(data);
	}

	/**
	 * Creates the arguments bundle on first use, so it works both from the constructor and from
	 * later calls.
	 */
	public void setArgs(JSONObject data) {
		if (getArguments() == null)
			setArguments(new Bundle());
		getArguments().putString("vcardJson", data.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_chat:
			try {
				ChatRoomActivity.toChatRoom(getActivity(), vcard.getLong("id"),
						vcard.getString("userName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.bt_call_phone:
			// Dials whatever number showInfo put in tv_phone.
			SystemUtil.dial(getActivity(), tv_phone.getText().toString());
			break;
		}
	}

	@Override
	public void onInit(LayoutInflater inflater, ViewGroup container,
					   Bundle savedInstanceState) {

		setContentView(inflaterView(inflater, R.layout.fragment_vcard_info));
		try {
			if (vcardJson != null) {
				vcard = new JSONObject(vcardJson);
				showInfo(vcard);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void showImages(JSONArray imageList) {
		// A null or empty array hides the grid rather than showing an empty one.
		if ((imageList != null) && (imageList.length() != 0)) {
			ngv_imgs.setVisibility(View.VISIBLE);
			GVLaHImgsAdapter adapter = new GVLaHImgsAdapter(imageList,
					getActivity(), "mobileUrl", 0);
			ngv_imgs.setAdapter(adapter);
			adapter.setGridView(ngv_imgs);
		} else {
			ngv_imgs.setVisibility(View.GONE);
		}
	}

	public void showInfo(JSONObject userInfo) {
		if (userInfo != null) {
			// Rewrites the stored arguments with the card being shown.
			setArgs(userInfo);
			tv_area.setText(StrUtil.getNotNullStr(userInfo, "address"));
			tv_industry.setText(StrUtil.getNotNullStr(userInfo, "industry"));
			tv_company.setText(StrUtil.getNotNullStr(userInfo, "company"));
			tv_title.setText(StrUtil.getNotNullStr(userInfo, "title"));
			String desc = StrUtil.getNotNullStr(userInfo, "signature");

			// Falls back to a fixed placeholder text when the card has no signature.
			if (StrUtil.isNull(desc))
				desc = "未填写简介";

			tv_desc.setText(desc);
			tv_phone.setText(StrUtil.getNotNullStr(userInfo, "intimatePhone"));

			try {
				// Calling is allowed only when viewPhone is 1, and chat is disabled on the
				// logged-in user's own card. If either field is missing, both steps are skipped
				// and setClick never runs for the buttons.
				bt_call_phone.setEnabled(userInfo.getInt("viewPhone") == 1);
				bt_chat.setEnabled(userInfo.getLong("id") != AppUtil.mLoginId);
				setClick(bt_chat, bt_call_phone);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
