/*
 * Response listener that can show a loading dialog while a request runs: onStart opens it when
 * showDialog is set, and onFinish dismisses it.
 */
package com.torretro.boss.core.http;

import android.support.v4.app.FragmentActivity;

import com.ab.fragment.AbLoadDialogFragment;
import com.ab.util.AbDialogUtil;
import com.torretro.boss.R;

public abstract class BSHResponseListener extends BasicResponseListenner {
	private String alertStr;
	private AbLoadDialogFragment aldf;
	private FragmentActivity context;
	private boolean showDialog;
	private final String MSG_KEY = "msg";
	
	public BSHResponseListener(FragmentActivity context, boolean showDialog, String alertStr) {
		super(context);
		this.context = context;
		this.showDialog = showDialog;
		if (alertStr == null) context.getString(R.string.please_wait);
		else this.alertStr = alertStr;
	}

	public BSHResponseListener(FragmentActivity context, boolean showDialog) {
		this(context, showDialog, null);
	}
	
	@Override
	public void onStart() {
		if (showDialog) {
			// A null message falls back to the "please wait" string at the moment the dialog is
			// shown.
			if (alertStr == null)
				alertStr = context.getString(R.string.please_wait);
			aldf = AbDialogUtil.showLoadDialog(context, R.drawable.ic_loading, alertStr);
		}
	}
	
	@Override
	public void onFinish() {
		// Null when no dialog was shown, so there is nothing to dismiss.
		if (aldf != null) aldf.dismiss();
	}
}
