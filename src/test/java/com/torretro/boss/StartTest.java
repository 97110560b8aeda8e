/*
 * Checks the app's two entry screens. On a first run, BsLoginActivity goes through GuideActivity,
 * whose start button clears the isFirstIn flag in first_pref and leads back to a login form. Once
 * the guide has been seen, the form shows directly. WskLoginActivity shows its own login button.
 */
package com.torretro.boss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;

import com.torretro.boss.ui.activity.BsLoginActivity;
import com.torretro.boss.ui.activity.GuideActivity;
import com.torretro.boss.ui.activity.WskLoginActivity;

public class StartTest extends AppTestCase {

	@Test
	public void firstRunPassesThroughTheGuideThenShowsTheLoginForm() {
		BsLoginActivity first = launch(BsLoginActivity.class, new Intent(app(), BsLoginActivity.class));
		GuideActivity guide = follow(first, GuideActivity.class);
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
		settle();
		click(guide, R.id.bt_start_qunbao);
		assertFalse(app().getSharedPreferences("first_pref", 0).getBoolean("isFirstIn", true));
		BsLoginActivity login = follow(guide, BsLoginActivity.class);
		assertEquals(View.VISIBLE, login.findViewById(R.id.bt_login).getVisibility());
		// The first login screen must finish once it has handed over to the guide, so it does not
		// stay underneath.
		assertTrue(first.isFinishing());
	}

	@Test
	public void laterRunsShowTheLoginFormAtOnce() {
		guideSeen();
		BsLoginActivity login = launch(BsLoginActivity.class, new Intent(app(), BsLoginActivity.class));
		assertTrue(login.findViewById(R.id.et_phone).isShown());
		// A null next intent proves that no guide screen was started.
		assertEquals(null, nextStarted(login));
	}

	@Test
	public void theCustomerServiceLauncherOpensItsLoginForm() {
		WskLoginActivity login = launch(WskLoginActivity.class, new Intent(app(), WskLoginActivity.class));
		assertTrue(login.findViewById(R.id.btLogin).isShown());
	}
}
