/*
 * Base activity that fixes the start-up order and keeps the application's activity list current. A
 * fresh start runs initData with the Intent extras, then afterZinit, then registration with the
 * ZAplictaion, then initLayout. A restore from saved state runs only onCreateByRetrieve and
 * registration, and onDestroy unregisters. Helpers for subclasses copy a Bundle into same-named
 * fields, wire clicks and colour the status bar, where setStatusBarAlpha reuses the stored colour.
 * They also show one fragment at a time, tracked in showFragment.
 */
package com.drasalin.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ab.activity.AbActivity;
import com.drasalin.ZAplictaion;
import com.drasalin.exception.NotZappException;
import com.drasalin.fragment.ZBaseFragment;

import java.lang.reflect.Field;

/**
 * ZBaseActivity 类描述 一般使用：Intent的参数按名字填入同名字段，再依次调用initData、afterZinit、initLayout
 */
public abstract class ZBaseActivity extends AbActivity implements View.OnClickListener {

	/**
	 * The fragment shown by the last switchFragment call. It starts null in every new instance, so
	 * the first switch hides nothing.
	 */
	private ZBaseFragment showFragment;
	/**
	 * The last colour given to setStatusBgColor. Until one is set, its red, green and blue are 0
	 * when setStatusBarAlpha reads them.
	 */
	private int statusColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			onCreateByRetrieve(savedInstanceState);
			register();
			return;
		}
		// getExtras() is null when the Intent carries no extras, so initData must accept null.
		initData(getIntent().getExtras());
		// Registered after afterZinit, so a clear() there does not finish this activity.
		afterZinit();
		register();
		initLayout();
	}

	private void register() {
		try {
			getZApplication().addZBaseActivity(this);
		} catch (NotZappException e) {
			// When the Application is not a ZAplictaion, only the trace is printed and the
			// activity still starts.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			getZApplication().removeZBaseActivity(this);
		} catch (NotZappException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	public abstract void initData(Bundle requestData);

	public abstract void initLayout();

	public void afterZinit() {
	}

	public void onCreateByRetrieve(Bundle savedInstanceState) {
	}

	public ZAplictaion getZApplication() throws NotZappException {
		if (getApplication() instanceof ZAplictaion) {
			return (ZAplictaion) getApplication();
		}
		throw new NotZappException();
	}

	/**
	 * Copies each value of the bundle into the field of the same name, searched from this class up
	 * to ZBaseActivity. A value that the field cannot hold is skipped.
	 */
	public void setDataTofields(Bundle data) {
		if (data == null) {
			return;
		}
		for (String key : data.keySet()) {
			Object value = data.get(key);
			// The nearest class that declares the key wins, so a subclass field hides a same-named
			// one above it. Fields of ZBaseActivity and its superclasses are never set.
			for (Class<?> c = getClass(); c != null && c != ZBaseActivity.class; c = c.getSuperclass()) {
				try {
					Field f = c.getDeclaredField(key);
					f.setAccessible(true);
					// Field.set unboxes and widens: an Integer fills an int or a long field, while
					// a Long put into an int field throws and is skipped.
					f.set(this, value);
				} catch (NoSuchFieldException e) {
					continue;
				} catch (Exception e) {
					// wrong type or null for a primitive: left as it is
				}
				// Stops at the first declaring class even when its set failed; the search does not
				// go on upward.
				break;
			}
		}
	}

	/**
	 * Clicks go to this activity's onClick, which concrete subclasses must supply.
	 */
	public void setClick(View... views) {
		for (View v : views) {
			if (v != null) {
				v.setOnClickListener(this);
			}
		}
	}

	public void closeInputMethod() {
		View v = getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public void setStatusBgColor(int color) {
		statusColor = color;
		if (Build.VERSION.SDK_INT >= 21) {
			// a Holo theme neither draws the bar's background nor lets a colour show through it
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(color);
		}
	}

	/** The root view is drawn under the status bar, whose colour is set for the whole window. */
	public void setStatusBgColor(int color, View root) {
		setStatusBgColor(color);
	}

	public void setStatusBarAlpha(float alpha) {
		// Example: alpha 0.5 gives (int) 127.5 = 127, and values outside 0..1 clamp to 0 or 255.
		// Below API 21 nothing changes.
		int a = Math.max(0, Math.min(255, (int) (alpha * 255)));
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(Color.argb(a, Color.red(statusColor), Color.green(statusColor), Color.blue(statusColor)));
		}
	}

	/**
	 * One instance per class, tagged with the class name; the one shown before is hidden.
	 */
	public void switchFragment(int containerId, Class<? extends ZBaseFragment> clazz) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ZBaseFragment fragment = (ZBaseFragment) fm.findFragmentByTag(clazz.getName());
		if (fragment == null) {
			try {
				// Needs an accessible no-arg constructor; any failure is rethrown unchecked.
				fragment = clazz.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		if (showFragment != null && showFragment != fragment) {
			ft.hide(showFragment);
		}
		if (!fragment.isAdded()) {
			ft.add(containerId, fragment, clazz.getName());
		} else {
			ft.show(fragment);
		}
		// Allows a commit after the state is saved, but the change can then be lost if the
		// activity is restored.
		ft.commitAllowingStateLoss();
		showFragment = fragment;
	}

	public Fragment findFragment(Class<?> clazz) {
		return getSupportFragmentManager().findFragmentByTag(clazz.getName());
	}

	/** The back key on a main screen keeps the app alive behind the home screen. */
	public void runInBackground() {
		moveTaskToBack(true);
	}
}
