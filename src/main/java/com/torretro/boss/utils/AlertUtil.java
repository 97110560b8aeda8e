/*
 * Wraps the app's dialog fragments in one-call helpers that create, show and style a dialog, then
 * hand it back to the caller. Every dialog is shown under the tag "dialog", and all but the view
 * dialog get an R.color.mcolor title. alertCallService works differently: it fetches the
 * organisation's service number over HTTP and, on success, dials it through SystemUtil.call.
 */
package com.torretro.boss.utils;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.fragment.AbAlertDialogPositiveFragment;
import com.ab.fragment.AbSampleFragment;
import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.drasalin.fragment.ZAlertDialogFragment;
import com.drasalin.fragment.ZAlertDialogPositiveFragment;
import com.drasalin.util.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertUtil {
	/**
	 * List dialog: selections become the items, and oic receives the tapped position. The title
	 * colour and item listener are applied after show.
	 */
	public static ZAlertDialogFragment alert(FragmentActivity fa, String title,String[] selections,AdapterView.OnItemClickListener oic) {
		ZAlertDialogFragment zadf = ZAlertDialogFragment.newInstance(0, title, null,
				selections, null);
		zadf.show(fa.getSupportFragmentManager(), "dialog");
		zadf.setTitleColor(fa.getResources().getColor(R.color.mcolor));
		zadf.setOnItemClick(oic);
		return zadf;
	}
	/**
	 * Message dialog with confirm and cancel labels. The shorter overload below passes null for
	 * both labels.
	 */
	public static ZAlertDialogFragment alert(FragmentActivity fa, String msg,String confirm,String cancel,AbAlertDialogFragment.AbDialogOnClickListener click) {
		ZAlertDialogFragment zadf = ZAlertDialogFragment.newInstance(0, null, msg,
				null, click);
		zadf.setTitleColor(fa.getResources().getColor(R.color.mcolor));
		zadf.show(fa.getSupportFragmentManager(), "dialog");
		zadf.setCancel(cancel);
		zadf.setConfirm(confirm);
		return zadf;
	}
	public static ZAlertDialogPositiveFragment alert(FragmentActivity fa, String msg,String confirm,AbAlertDialogPositiveFragment.AbDialogPositiveOnClickListener click) {
		ZAlertDialogPositiveFragment zadf = ZAlertDialogPositiveFragment.newInstance(0, null, msg,
				null, click);
		zadf.setTitleColor(fa.getResources().getColor(R.color.mcolor));
		zadf.show(fa.getSupportFragmentManager(), "dialog");
		zadf.setConfirm(confirm);
		return zadf;
	}
	public static ZAlertDialogFragment alert(FragmentActivity fa, String msg,
			AbAlertDialogFragment.AbDialogOnClickListener click) {
		return alert(fa, msg, null, null, click);
	}
	/**
	 * Unlike the other helpers, this one shows through the platform getFragmentManager rather than
	 * the support manager, and leaves the title unstyled.
	 */
	public static AbSampleFragment alert(FragmentActivity fa,View view) {
		AbSampleFragment asf = new AbSampleFragment();
		asf.setContentView(view);
		asf.show(fa.getFragmentManager(), "dialog");
		return asf;
	}

	public static void alertCallService(final FragmentActivity fa) {

		String url = BsHttpUrls.BS_ORG_SERVICE;

		HttpRequestUtil.getInstance(fa).get(
				url, new BSHResponseListener(fa, true) {
					@Override
					public void onResultOk(JSONObject result) {
						super.onResultOk(result);
						try {
							// If the response lacks orgNumber, the JSONException is only printed
							// and no call is placed.
							SystemUtil.call(fa,
									result.getString("orgNumber"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	
	}

}
