/*
 * After initialisation, calls clear() on the application object and prints any exception without
 * rethrowing it.
 */
package com.torretro.boss.core.activity;

public abstract class WskClearAcsActivity extends WskBaseActivity {

	@Override
	public void afterZinit() {
		try {
			getZApplication().clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
