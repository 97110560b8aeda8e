/*
 * Launches the activity named by the package's launch intent, then repeatedly launches whatever
 * activity the current screen started on its own, settling after each one. When a screen starts
 * nothing more, it prints the visible text of that last screen. The walk in shown is depth-first
 * and collects every TextView that has text. It skips any view that is not shown, together with
 * everything under it.
 */
package com.torretro.boss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start command (README): launches the app's launcher activity under Robolectric with the
 * back-end stand-in running, follows the screens it opens by itself, and prints what is shown.
 */
public class StartApp extends AppTestCase {

	@Test
	public void start() {
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity a;
		try {
			a = launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		settle();
		// The loop ends on a null intent or on one without a component, since only an explicit
		// class name can be loaded and launched here.
		for (Intent next = nextStarted(a); next != null && next.getComponent() != null; next = nextStarted(a)) {
			try {
				a = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			settle();
		}
		StringBuilder sb = new StringBuilder();
		shown(a.getWindow().getDecorView(), sb);
		System.out.println("== " + a.getClass().getSimpleName() + " ==" + sb);
	}

	private static void shown(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append("\n").append(v.getClass().getSimpleName()).append(": ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				shown(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
