/*
 * Fills a Spinner with association type names fetched from the server, optionally with a leading
 * "不限" entry and a preselected type. The request is asynchronous, so the spinner is populated only
 * inside the response callback.
 */
package com.torretro.boss.utils;

import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AssociationUtil {
	public static void requestAssociationTypes(FragmentActivity activity,
			final Spinner spinner ) {
		// The two short overloads never add the leading entry.
		requestAssociationTypes(activity, spinner, false, null);
	}
	public static void requestAssociationTypes(FragmentActivity activity,
			final Spinner spinner , String type) {
		requestAssociationTypes(activity, spinner, false, type);
	}

	public static void requestAssociationTypes(
			final FragmentActivity activity, final Spinner spinner,
			final boolean addAll,final String type) {

		String url = BsHttpUrls.BS_ASSOCIATION_TYPE_LIST;
		HttpRequestUtil.getInstance(activity).get(
				url, new BSHResponseListener(activity, false) {
					@Override
					public void onResultOk(JSONArray result) {
						super.onResultOk(result);
						int l = result.length();
						List<String> data = new ArrayList<String>();
						// When addAll is true, the extra entry sits ahead of every server name.
						if (addAll)
							data.add("不限");
						// Stays 0 when type is null or matches no name, so the first entry is
						// selected. Otherwise it holds the matching item's index in the response
						// array.
						int selection = 0;
						for (int i = 0; i < l; i++) {
							try {
								String name = result.getJSONObject(i).getString(
										"teamTypes");
								if(type!=null&&type.equals(name))
									selection =i;
								data.add(name);

							} catch (JSONException e) {
								// An item without teamTypes is logged and left out of the list.
								e.printStackTrace();
							}
						}
						ArrayAdapter adapter = new ArrayAdapter(activity,
								android.R.layout.simple_spinner_item, data);
						// 设置下拉列表的风格
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						// 将adapter 添加到spinner中
						spinner.setAdapter(adapter);
						spinner.setSelection(selection);
						
					}
				});
	}
}
