/*
 * Base activity that hides the window title, runs FindViewUtil.FVBI after every content-view
 * change, and passes the request bundle into subclass setup. initData(Bundle) copies the bundle
 * into fields before the abstract initData() runs. finish() closes the input method after the
 * activity finishes.
 */
package com.torretro.boss.core.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.drasalin.activity.ZBaseActivity;
import com.drasalin.util.FindViewUtil;

public abstract class WskBaseActivity extends ZBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this call comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void afterZinit() {

	}

	@Override
	public void initData(Bundle requestData) {
		// Fields are filled from the bundle first so the subclass initData() can read them.
		setDataTofields(requestData);
		initData();
	}

	public void beforeSetView() {
		FindViewUtil.FVBI(this);
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		// Changes to the window attributes only take effect once they are passed back through
		// setAttributes.
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public void setAbContentView(int resId) {
		super.setAbContentView(resId);
		// FVBI runs after super so it works on the content that was just set; every content setter
		// below follows this order.
		beforeSetView();
	}

	@Override
	public void setAbContentView(View contentView) {
		super.setAbContentView(contentView);
		beforeSetView();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		beforeSetView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		beforeSetView();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		beforeSetView();
	}

	public abstract void initData();

	@Override
	public void onCreateByRetrieve(Bundle savedInstanceState) {
		// Ends the activity at once whenever this callback fires.
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		closeInputMethod();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
