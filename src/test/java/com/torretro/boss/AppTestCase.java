/*
 * Gives every UI test a fresh back end that is started before each test and stopped after it, and
 * resets the app's static state that would otherwise carry over from the previous test. Tests
 * launch activities through Robolectric and act on views by id. They then wait by idling the main
 * looper over and over: waitFor polls a condition until it holds, settle idles for half a second,
 * and follow takes the Intent an activity started and launches its target. login chains these
 * steps: it adds the user to the back end's store, marks the guide as seen, fills the login form
 * and follows to the home screen.
 */
package com.torretro.boss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackEnd;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.torretro.boss.ui.activity.BsLoginActivity;
import com.torretro.boss.ui.activity.BsMainActivity;

/**
 * Runs the app under Robolectric against a fresh back-end stand-in, and drives it the way a user
 * does: start a screen with the app's own Intent, type, click, and idle the main looper until the
 * answer came back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Set fresh in startBackEnd before each test and stopped in stopBackEnd; subclasses reach the
	 * app's data through its store.
	 */
	protected BackEnd be;

	@Before
	public void startBackEnd() {
		be = BackEnd.start();
		// a new process: a follow/join request cut off by the last test's end must not block this one's
		com.torretro.boss.utils.BsDataRequestUtil.requestASSFAJED = false;
		// nor may the last test's checked association and follow/join lists, which SPUtil keeps in static fields
		for (String field : new String[] { "checkedAssociation", "faj" }) {
			try {
				// Reflection with setAccessible reaches these static fields whatever their
				// visibility. A renamed field becomes an IllegalStateException, so the test fails
				// during setup instead of running on stale lists.
				java.lang.reflect.Field f = com.torretro.boss.utils.SPUtil.class.getDeclaredField(field);
				f.setAccessible(true);
				f.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		// nor may the image loader show the last test's pictures, which stood under the same addresses
		ImageLoader images = ImageLoader.getInstance();
		// The loader is cleared only once it has been initialised, which the first test of a run
		// may not have done yet.
		if (images.isInited()) {
			images.clearMemoryCache();
			images.clearDiskCache();
		}
	}

	@After
	public void stopBackEnd() {
		be.stop();
		// The test's windows close with it: what comes in late (an answer, an image, a code countdown) then
		// lays out no view of this test while Robolectric sets up the next one.
		android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			// Each root is looked up again and skipped if it is already null, so a window that
			// went away meanwhile is not removed twice.
			if (windows.getRootView(name) != null)
				windows.removeView(windows.getRootView(name), true);
		}
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, or fails after 10 s. */
	protected static void waitFor(String what, Callable<Boolean> condition) {
		// The deadline is wall-clock time. A condition that is already true returns after one idle
		// and no sleep.
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// A condition that throws, for example on a view or adapter not there yet, counts
				// as false, so callers may write conditions that throw until the screen is ready.
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
			} catch (Exception e) {
				// not yet
			}
			// The deadline is checked only after a failed check, so the condition gets one last
			// try once time is up; fail throws and ends the loop.
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			try {
				// The short pause gives work off the main thread time to post its results before
				// the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper for a while, for answers that change nothing a test can wait for. */
	protected static void settle() {
		// About 25 rounds of idling, each followed by a 20 ms pause; used where no condition shows
		// that the answer arrived.
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T launch(Class<T> c, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views exist when it
		// returns.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Waits for the activity to start the next screen, checks it is of class c and launches it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(final Activity from, Class<T> c) {
		// A one-element array, because the anonymous Callable can only write through a final
		// local.
		final Intent[] next = new Intent[1];
		waitFor("a screen started from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity takes the Intent out of the shadow's queue, so follow
				// uses up the start it checks and a later call sees the next one.
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// An Intent with no explicit component fails here, rather than as a NullPointerException
		// on the next line.
		assertNotNull(next[0].getComponent());
		assertEquals(c.getName(), next[0].getComponent().getClassName());
		// The target is launched with the exact Intent the app built, so its extras arrive as in a
		// real start.
		return launch(c, next[0]);
	}

	protected static Intent nextStarted(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(final String text) {
		waitFor("toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Calling equals on text keeps this null-safe while no toast has been shown yet.
				return text.equals(latestToast());
			}
		});
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// The resource entry name in the message tells which id was missing.
		assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
		v.performClick();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The guide was seen: the login screen shows its form at once. */
	protected static void guideSeen() {
		// commit writes at once, so the login screen launched next reads the flag.
		app().getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
	}

	/** Registers a user in the stand-in and logs in through the login form; returns the home screen. */
	protected BsMainActivity login(String phone, String password, String name) {
		be.store.addUser(phone, password, name);
		guideSeen();
		BsLoginActivity login = launch(BsLoginActivity.class, new Intent(app(), BsLoginActivity.class));
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_password, password);
		click(login, R.id.bt_login);
		// Fails if no screen is started within 10 s, or if the started screen is not the home
		// screen.
		return follow(login, BsMainActivity.class);
	}
}
