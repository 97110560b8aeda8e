/*
 * Shared steps for the content tests. Each step drives the app's screens through view clicks and
 * Robolectric shadows, then blocks in waitFor until the asynchronous answer shows on screen. The
 * account steps build users and associations and return the current home screen; a logged-out home
 * screen always passes through gone before the next login. To reach a list, call trends, then
 * page; rows, refresh, waitRows, waitRow and row then read that page's adapter. The remaining
 * steps fill in forms, dialogs, pickers and the reply screen, or read a screen's title and list
 * headers.
 */
package com.torretro.boss;

import static com.torretro.boss.AppTestCase.click;
import static com.torretro.boss.AppTestCase.follow;
import static com.torretro.boss.AppTestCase.launch;
import static com.torretro.boss.AppTestCase.nextStarted;
import static com.torretro.boss.AppTestCase.type;
import static com.torretro.boss.AppTestCase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.json.JSONArray;

import backend.Store;

import com.ab.activity.AbActivity;
import com.drasalin.adapter.JABaseAdapter;
import com.torretro.boss.core.fragment.PullListFragment;
import com.torretro.boss.ui.activity.AssociationActivity;
import com.torretro.boss.ui.activity.AssociationManageActivity;
import com.torretro.boss.ui.activity.BsCommentActivity;
import com.torretro.boss.ui.activity.BsMainActivity;
import com.torretro.boss.ui.activity.CheckAssociationActivity;
import com.torretro.boss.ui.activity.ManageAssociationsActivity;
import com.torretro.boss.ui.activity.SelectPhonePhotoActivity;
import com.torretro.boss.ui.fragment.BsDynamicFragment;

/**
 * Steps of issue 9 (news, activities, dynamics, needs) that its tests share: the trends tab, its lists and
 * rows, the publish menu, pickers and the reply screen, each driven the way a user does.
 */
final class ContentSteps {

	/**
	 * The one password every user created through these steps gets; switchUser logs back in with
	 * it, so it must match what login and newUser used.
	 */
	static final String PASS = "pass1234";

	private ContentSteps() {
	}

	/**
	 * A founder: a new user logs in and creates the associations; the trends tab's 切换 then loads the new
	 * lists (creating one does not) and checks the last one. Gives the home screen.
	 */
	static BsMainActivity founder(AppTestCase t, String phone, String name, String... teamNames) {
		// login returns the new user's home screen; each association is then created through
		// AssociationSteps, in the order given.
		BsMainActivity main = t.login(phone, PASS, name);
		for (String teamName : teamNames)
			AssociationSteps.createAssociation(t.be, main, teamName);
		// The trends tab is selected first so that BsDynamicFragment is attached and its 切换 button
		// (bt_check_association) can be found.
		click(main, R.id.rb_trends);
		main.findFragment(BsDynamicFragment.class).getView().findViewById(R.id.bt_check_association).performClick();
		CheckAssociationActivity check = follow(main, CheckAssociationActivity.class);
		// The check screen is what reloads the lists, so it is closed only after
		// AssociationSteps.listsRefreshed returns.
		AssociationSteps.listsRefreshed();
		check.finish();
		// teamNames must not be empty, or this index throws. For example, founder(t, p, n, "A",
		// "B") waits until the tab's title reads "B".
		trends(main, teamNames[teamNames.length - 1]);
		return main;
	}

	static long teamId(AppTestCase t, String teamName) {
		// Takes the first TEAM row whose teamName matches; optLong gives 0 instead of throwing
		// when that row has no id.
		return t.be.store.table(Store.TEAM).first("teamName", teamName).optLong("id");
	}

	/** Logs out and logs a new user in; the old home screen, finished by the logout, is destroyed as a phone does. */
	static BsMainActivity newUser(AppTestCase t, BsMainActivity main, String phone, String name) {
		AssociationSteps.logout(main);
		gone(main);
		return t.login(phone, PASS, name);
	}

	/** Hands the phone to an existing user (see newUser). */
	static BsMainActivity switchUser(BsMainActivity main, String phone) {
		AssociationSteps.logout(main);
		gone(main);
		return AssociationSteps.loginAs(phone, PASS);
	}

	/**
	 * The assert checks that the logout really finished the screen. The screen is then destroyed
	 * through Instrumentation, so an old home screen is not left alive next to the new one.
	 */
	static void gone(Activity a) {
		assertTrue(a.isFinishing());
		new android.app.Instrumentation().callActivityOnDestroy(a);
	}

	/** The home screen's trends tab, once it shows the association. */
	static BsDynamicFragment trends(final BsMainActivity main, final String teamName) {
		click(main, R.id.rb_trends);
		// A one-element array lets the anonymous Callable hand out the fragment it found, because
		// the captured local must be final.
		final BsDynamicFragment[] f = new BsDynamicFragment[1];
		waitFor("the trends tab of " + teamName, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The fragment is looked up again on every poll rather than once, so a fragment
				// swapped in during the wait is still the one returned.
				f[0] = (BsDynamicFragment) main.findFragment(BsDynamicFragment.class);
				return ((TextView) f[0].getView().findViewById(R.id.tv_title)).getText().toString().equals(teamName);
			}
		});
		return f[0];
	}

	/** The list fragment of the trends tab's page (0 news, 1 actions, 2 dynamics, 3 needs), once shown. */
	static PullListFragment page(BsDynamicFragment f, int i) {
		return page((ViewPager) f.getView().findViewById(R.id.viewPager), i);
	}

	/** The list fragment of the pager's page i, once shown. */
	static PullListFragment page(final ViewPager pager, int i) {
		// The pager's adapter can arrive after the tab is shown; getAdapter is cast to a support
		// FragmentPagerAdapter only once it is set.
		waitFor("the pages", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		// The page is selected before its fragment is fetched. The second wait then holds until
		// that fragment has both a view and an adapter, because rows and row read mAdapter and xlv
		// directly.
		pager.setCurrentItem(i);
		final PullListFragment page = (PullListFragment) ((android.support.v4.app.FragmentPagerAdapter) pager
				.getAdapter()).getItem(i);
		waitFor("page " + i, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return page.getView() != null && page.mAdapter != null;
			}
		});
		return page;
	}

	static JABaseAdapter rows(PullListFragment f) {
		// Assumes every list reached through page uses a JABaseAdapter; any other adapter throws
		// ClassCastException here.
		return (JABaseAdapter) f.mAdapter;
	}

	/** Pulls the list down and waits for its new first page (count rows). */
	static JSONArray refresh(final PullListFragment f, final int count) {
		// Keeps a reference to the current data array in a final one-element array so the Callable
		// can compare against it.
		final JSONArray[] before = { rows(f).getData() };
		f.xlv.pullRefrensh();
		waitFor(count + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The array is compared by identity, not equals, because a reload replaces it.
				// Without this, refresh(f, 2) on a list that already shows 2 rows would return
				// before the pull's answer landed.
				return rows(f).getData() != before[0] && rows(f).getCount() == count;
			}
		});
		return rows(f).getData();
	}

	/** Waits until the list shows count rows. */
	static JSONArray waitRows(final PullListFragment f, final int count) {
		waitFor(count + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Unlike refresh, data that already has count rows passes at once, so this only
				// fits a list whose count is still changing.
				return rows(f).getCount() == count;
			}
		});
		return rows(f).getData();
	}

	/** The view of a list row, as the list builds it. */
	static View row(PullListFragment f, int i) {
		// A null convertView makes the adapter build a new view from the current data on every
		// call. Callers therefore call row again after a change instead of keeping an old view.
		return f.mAdapter.getView(i, null, f.xlv);
	}

	/** The list dialog's items (AlertUtil's selections), once shown. */
	static ListView choices(FragmentActivity a) {
		return (ListView) AccountTest.dialog(a).findViewById(R.id.lv_selections);
	}

	static void choose(FragmentActivity a, int position) {
		// No view is passed; the position is used as both position and id.
		choices(a).performItemClick(null, position, position);
	}

	/** 确定 on the shown message dialog. */
	static void confirm(FragmentActivity a) {
		AccountTest.dialog(a).findViewById(R.id.bt_comfirm).performClick();
	}

	/** bt_send on the trends tab: the menu's items; item is tapped and the screen it opens is given. */
	static <T extends Activity> T publish(BsMainActivity main, BsDynamicFragment f, int items, int item, Class<T> c) {
		f.getView().findViewById(R.id.bt_send).performClick();
		// The menu size is asserted before the tap. In DynamicTest a founder sees 4 items and a
		// plain member 3, and item 2 or item 1 respectively opens the dynamic form.
		assertEquals(items, choices(main).getAdapter().getCount());
		choose(main, item);
		return follow(main, c);
	}

	/** The popup a row's edit button opens: its item (tv_edit or tv_del) is tapped. */
	static void popup(View row, int item) {
		row.findViewById(R.id.tv_edit).performClick();
		// Takes the most recent popup that Robolectric's application shadow recorded, so it must
		// be the one the tv_edit tap just opened.
		PopupWindow p = shadowOf((android.app.Application) AppTestCase.app()).getLatestPopupWindow();
		p.getContentView().findViewById(item).performClick();
	}

	/** Picks the phone's photo (ProfileTest.phonePhoto) through the form's image grid and the album. */
	static void pickPhoto(Activity form) throws Exception {
		ProfileTest.phonePhoto();
		GridView grid = (GridView) form.findViewById(R.id.ngv_imgs);
		// The add cell is the grid's last item, so its index is getCount() - 1; with no image
		// picked yet that is 0.
		int add = grid.getAdapter().getCount() - 1;
		grid.getAdapter().getView(add, null, grid).findViewById(R.id.iv_image).performClick();
		// The album request is captured from the form and launched by hand. ProfileTest.answer
		// then returns the album's result for that same request intent.
		Intent request = nextStarted(form);
		SelectPhonePhotoActivity select = launch(SelectPhonePhotoActivity.class, request);
		((ListView) select.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		((GridView) select.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		ProfileTest.rightButton(select).performClick();
		ProfileTest.answer(form, request, select);
	}

	/** Taps the row (a date or time field), sets the picker to the time and confirms; cancel taps 取消 instead. */
	static void pickTime(Activity form, int rowId, int y, int mo, int d, int h, int mi, boolean cancel) {
		click(form, rowId);
		// Runs pending transactions so the picker dialog shown by the click is attached and can be
		// found by its tag.
		form.getFragmentManager().executePendingTransactions();
		DialogFragment df = (DialogFragment) form.getFragmentManager().findFragmentByTag("dateTimePicker");
		View v = df.getView();
		((DatePicker) v.findViewById(R.id.datepicker)).updateDate(y, mo - 1, d);
		TimePicker tp = (TimePicker) v.findViewById(R.id.timepicker);
		tp.setCurrentHour(h);
		tp.setCurrentMinute(mi);
		v.findViewById(cancel ? R.id.bt_cancel : R.id.bt_confirm).performClick();
	}

	/** The reply screen the activity opened: types the text and sends it. */
	static void reply(Activity from, String hint, String text) {
		BsCommentActivity reply = follow(from, BsCommentActivity.class);
		CharSequence h = ((TextView) reply.findViewById(R.id.et_text)).getHint();
		// A missing hint is compared as null. A plain comment passes null, while a reply passes
		// the hint it expects, such as "回复:会员子".
		assertEquals(hint, h == null ? null : h.toString());
		type(reply, R.id.et_text, text);
		click(reply, R.id.bt_send);
	}

	/** A new user joins the founder's association (see AssociationSteps.join); gives the founder's home. */
	static BsMainActivity join(AppTestCase t, BsMainActivity founder, String founderPhone, long teamId,
			String teamName, String phone, String name) {
		// newUser logs the founder out, the new user applies and closes that screen, and the
		// founder logs back in to approve. The lists are then waited on so the founder's screens
		// see the new member.
		BsMainActivity main = newUser(t, founder, phone, name);
		AssociationSteps.applyToJoin(main, teamName).finish();
		founder = switchUser(main, founderPhone);
		AssociationSteps.approve(founder, teamId, name).finish();
		AssociationSteps.listsRefreshed();
		return founder;
	}

	/** 我的, 管理社群, the association's row, 动态管理: its screen in manage mode. */
	static AssociationActivity manage(BsMainActivity main) {
		final View my = AssociationSteps.myTab(main);
		// The manage row is waited on until it is VISIBLE before its text is tapped.
		waitFor("the manage row", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shown(my.findViewById(R.id.ll_association_manage));
			}
		});
		my.findViewById(R.id.tv_association_manage).performClick();
		final ManageAssociationsActivity list = follow(main, ManageAssociationsActivity.class);
		// Exactly one managed association is expected; its row, built with a null parent, is the
		// one tapped.
		waitFor("the managed associations", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AssociationSteps.adapter(list).getCount() == 1;
			}
		});
		AssociationSteps.adapter(list).getView(0, null, null).performClick();
		AssociationManageActivity manage = follow(list, AssociationManageActivity.class);
		click(manage, R.id.bt_dynamic_manage);
		return follow(manage, AssociationActivity.class);
	}

	/** The view with the id in a header of the screen's list (xlv). */
	static View header(Activity a, int id) {
		ListView lv = (ListView) a.findViewById(R.id.xlv);
		// The cast assumes the list has headers or footers, so ListView wraps its adapter in a
		// HeaderViewListAdapter.
		HeaderViewListAdapter h = (HeaderViewListAdapter) lv.getAdapter();
		// Headers occupy positions 0 to getHeadersCount() - 1 of the wrapped adapter. Each header
		// is rebuilt through getView and searched for the id, and the first match wins.
		for (int i = 0; i < h.getHeadersCount(); i++) {
			View v = h.getView(i, null, lv).findViewById(id);
			if (v != null)
				return v;
		}
		// The failure names the id's resource entry rather than its number.
		throw new AssertionError("no header view " + a.getResources().getResourceEntryName(id));
	}

	static String headerText(Activity a, int id) {
		return ((TextView) header(a, id)).getText().toString();
	}

	/** Waits until the header's text view shows the text. */
	static void waitHeader(final Activity a, final int id, final String text) {
		waitFor(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return headerText(a, id).equals(text);
			}
		});
	}

	/** The screen's title. */
	static String title(AbActivity a) {
		// Reads the first child of the title bar's title layout, which is assumed to be a
		// TextView.
		return ((TextView) a.getTitleBar().getTitleTextLayout().getChildAt(0)).getText().toString();
	}

	/** The date (days from today) as the pickers write it, with the time if given. */
	static String day(int days, String time) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// %1$tm and %1$td are zero-padded, so month 3 day 7 prints as -03-07. The time is appended
		// after a space, as in "2 09:30" becoming "... 09:30", and a null time appends nothing.
		return String.format("%1$tY-%1$tm-%1$td", c) + (time == null ? "" : " " + time);
	}

	/** Picks day(days) at h:mi on the row's picker. */
	static void pickDay(Activity form, int rowId, int days, int h, int mi) {
		// Uses the same calendar arithmetic as day, so the date picked matches the text day(days,
		// ...) produces.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// Calendar.MONTH starts at 0, so one is added here because pickTime subtracts one again.
		pickTime(form, rowId, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), h, mi, false);
	}

	/** Waits until row i's JSON has the key's value (after an optimistic change or a reload). */
	static void waitRow(final PullListFragment f, final int i, final String key, final Object value) {
		waitFor(key + " " + value, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Both sides go through String.valueOf, so an expected 1 matches a stored "1" or
				// 1L. JSONObject.get throws JSONException when the key is absent.
				return String.valueOf(value).equals(String.valueOf(rows(f).getItem(i).get(key)));
			}
		});
	}

	static boolean shown(View v) {
		// Only VISIBLE counts as shown; INVISIBLE and GONE both return false.
		return v.getVisibility() == View.VISIBLE;
	}
}
