/*
 * Drives the app's own screens under Robolectric, the way a user would, so tests can log users in
 * and out and create, find, follow, join and approve associations. Each step clicks or types
 * through AppTestCase helpers and then blocks in waitFor on something it can see: a view, a toast,
 * the BackEnd's Store or a static flag. That way the next step starts only after the asynchronous
 * request behind the previous one came back. Logging in or switching users gives a fresh
 * BsMainActivity, and callers must use that one from then on. The list helpers unwrap the
 * XListView's header adapter to reach the JABaseAdapter rows, and the wait helpers hold the
 * conditions the steps share.
 */
package com.torretro.boss;

import static com.torretro.boss.AppTestCase.app;
import static com.torretro.boss.AppTestCase.click;
import static com.torretro.boss.AppTestCase.guideSeen;
import static com.torretro.boss.AppTestCase.launch;
import static com.torretro.boss.AppTestCase.type;
import static com.torretro.boss.AppTestCase.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import backend.BackEnd;
import backend.Store;

import com.ab.http.AbHttpUtil;
import com.drasalin.adapter.JABaseAdapter;
import com.torretro.boss.ui.activity.AssociationActivity;
import com.torretro.boss.ui.activity.BsLoginActivity;
import com.torretro.boss.ui.activity.BsMainActivity;
import com.torretro.boss.ui.activity.CreateAssociationActivity;
import com.torretro.boss.ui.activity.BsSystemSettingActivity;
import com.torretro.boss.ui.activity.SystemMsgActivity;
import com.torretro.boss.ui.activity.TeamMemberApproveActivity;
import com.torretro.boss.ui.fragment.BsAssociationFragment;
import com.torretro.boss.ui.fragment.BsMyFragment;
import com.torretro.boss.utils.BsDataRequestUtil;

/**
 * Steps of issue 10 (associations) that other tests build on. Each drives the app's own screens the way a
 * user does, against the stand-in; none writes to the Store.
 */
public final class AssociationSteps {

	/**
	 * Only static steps; no instances.
	 */
	private AssociationSteps() {
	}

	/**
	 * Logs an existing user in through the login form, when nobody is logged in (first in a test, or after
	 * logout); returns the new home screen. To change users, use switchUser or newUser.
	 */
	public static BsMainActivity loginAs(String phone, String password) {
		guideSeen();
		BsLoginActivity login = launch(BsLoginActivity.class, new Intent(app(), BsLoginActivity.class));
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_password, password);
		click(login, R.id.bt_login);
		// After the home screen opens, login starts a follow/join list request; waiting it out
		// keeps the caller's next list request from being skipped.
		BsMainActivity main = AppTestCase.follow(login, BsMainActivity.class);
		listsRefreshed();
		return main;
	}

	/** Hands the phone to another existing user: 我的, 系统设置, 退出登录, then that user's login. */
	public static BsMainActivity switchUser(BsMainActivity main, String phone, String password) {
		// Logout comes first because loginAs needs a login form with nobody logged in.
		logout(main);
		return loginAs(phone, password);
	}

	/** Logs the current user out, then creates a new user and logs in with AppTestCase.login. */
	public static BsMainActivity newUser(AppTestCase t, BsMainActivity main, String phone, String password, String name) {
		logout(main);
		return t.login(phone, password, name);
	}

	/**
	 * 我的, 系统设置, 退出登录, after the screens' last requests came back; waits until the stand-in ended
	 * the session (a logged-in user's next login form would log the same user in again by itself).
	 */
	public static void logout(BsMainActivity main) {
		AppTestCase.settle();
		// A follow/join request still in flight here would keep the flag set into the next user's
		// session, and that user's first list request would then be skipped.
		listsRefreshed();
		myTab(main).findViewById(R.id.tv_system_setting).performClick();
		BsSystemSettingActivity settings = AppTestCase.follow(main, BsSystemSettingActivity.class);
		// The id is read before the click, because the click ends the session; the wait below then
		// polls the Store until that id maps to no user.
		final String sid = sessionId();
		click(settings, R.id.bt_loginout);
		AppTestCase.follow(settings, BsLoginActivity.class);
		waitFor("the logout", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return BackEnd.running().store.sessionUser(sid) == null;
			}
		});
	}

	/** The 我的 tab's view, once shown. */
	public static View myTab(final BsMainActivity main) {
		((RadioButton) main.findViewById(R.id.rb_my)).performClick();
		// performClick only switches tabs; the fragment's view can still be null until the pending
		// work runs, so this polls for it.
		waitFor("the 我的 tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findFragment(BsMyFragment.class).getView() != null;
			}
		});
		return main.findFragment(BsMyFragment.class).getView();
	}

	/** The session id (JSESSIONID) the app's HTTP client holds. */
	static String sessionId() {
		// The cookie store is read from the HttpContext of the AbHttpUtil singleton's client, so
		// these are the cookies the app sends.
		CookieStore cs = (CookieStore) AbHttpUtil.getInstance(app()).getAbClient().getHttpContext()
				.getAttribute(ClientContext.COOKIE_STORE);
		for (Cookie c : cs.getCookies()) {
			if (c.getName().equals("JSESSIONID"))
				return c.getValue();
		}
		// Null when the client holds no JSESSIONID cookie, for example before any login.
		return null;
	}

	/** Opens the home screen's search tab (BsAssociationFragment) and waits until its list is not refreshing. */
	public static BsAssociationFragment searchTab(BsMainActivity main) {
		((RadioButton) main.findViewById(R.id.rb_search)).performClick();
		// A one-element array, because the anonymous Callable can only capture final locals; the
		// poll stores the fragment here so it can be returned after the wait.
		final BsAssociationFragment[] f = new BsAssociationFragment[1];
		waitFor("the search tab's first page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				f[0] = (BsAssociationFragment) main.findFragment(BsAssociationFragment.class);
				// laid out, so its own first refresh has started (idle runs what the layout posts)
				return f[0].getView().findViewById(R.id.xlv).getWidth() > 0 && refreshed(f[0]);
			}
		});
		return f[0];
	}

	/** Types the name into the search box, presses the keyboard's search key and gives the new first page. */
	public static JSONArray search(BsAssociationFragment f, String name) {
		// The text is set directly and no search runs yet; refresh first waits out any running
		// refresh, then fires the editor action, so the page it returns belongs to this search.
		TextView et = (TextView) f.getView().findViewById(R.id.et_search);
		et.setText(name);
		return refresh(f, new Runnable() {
			@Override
			public void run() {
				((TextView) f.getView().findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			}
		});
	}

	/**
	 * Creates an association as the logged-in user: search tab, 创建社群, the form with the SMS code the
	 * stand-in sent (type: the spinner's first); returns the new team's id.
	 */
	public static long createAssociation(BackEnd be, BsMainActivity main, String name) {
		// A null type leaves the spinner's first entry selected.
		return createAssociation(be, main, name, null, "北京市朝阳区");
	}

	/** As above with a type (one of the spinner's, null for its first) and an address. */
	public static long createAssociation(BackEnd be, BsMainActivity main, String name, String teamType,
			String address) {
		final CreateAssociationActivity form = openCreateForm(main);
		String phone = AppTestCase.text(form, R.id.et_phone);
		// The applicant name ends in the phone's last four digits: phone 13800000001 gives
		// 申请人0001, which the home screen later shows.
		type(form, R.id.et_user_name, "申请人" + phone.substring(phone.length() - 4));
		final View getCode = form.findViewById(R.id.bt_get_code);
		getCode.performClick();
		// The button disables itself while it counts down, which shows the send request succeeded;
		// only then does the Store hold the code read below.
		waitFor("the SMS code (the button counts down)", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !getCode.isEnabled();
			}
		});
		assertToast("验证码发送成功，请注意查收短信");
		// Types the code the BackEnd recorded for this phone, so the submission passes the code
		// check; a wrong code keeps the form open.
		type(form, R.id.et_validate_code, be.store.smsCode(phone));
		type(form, R.id.et_association_name, name);
		type(form, R.id.et_desc, name + "的简介");
		// The phone in the URL makes each founder's web address different; the home screen test
		// reads it back.
		type(form, R.id.et_web_url, "http://www.example.com/" + phone);
		type(form, R.id.et_place, address);
		if (teamType != null)
			select((Spinner) form.findViewById(R.id.sp_type), teamType);
		click(form, R.id.bt_submit);
		// The form finishes only after a successful submit, so isFinishing marks the request as
		// done.
		waitFor("the form to close", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return form.isFinishing();
			}
		});
		assertToast("申请提交成功！");
		assertNotNull("no team " + name, be.store.table(Store.TEAM).first("teamName", name));
		// Looks the team up by name; if several share the name, this returns the id of the first
		// row the table gives.
		return be.store.table(Store.TEAM).first("teamName", name).optLong("id");
	}

	/** Opens the create form from the search tab's 创建社群 button, once its types are loaded. */
	public static CreateAssociationActivity openCreateForm(BsMainActivity main) {
		BsAssociationFragment f = searchTab(main);
		f.getView().findViewById(R.id.bt_create).performClick();
		final CreateAssociationActivity form = AppTestCase.follow(main, CreateAssociationActivity.class);
		// The types arrive with their own request; until then the spinner is empty and select
		// would fail.
		waitFor("the association types", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((Spinner) form.findViewById(R.id.sp_type)).getCount() > 0;
			}
		});
		return form;
	}

	/** Finds the association by name on the search tab, taps its row and waits for its detail. */
	public static AssociationActivity openAssociation(BsMainActivity main, String teamName) {
		BsAssociationFragment f = searchTab(main);
		JSONArray rows = search(f, teamName);
		for (int i = 0; i < rows.length(); i++) {
			// Search may also return partial matches ("社群1" also finds 社群10), so only an exact
			// teamName match is tapped; if none matches, the test fails.
			if (teamName.equals(rows.optJSONObject(i).optString("teamName"))) {
				tapRow(f, i);
				AssociationActivity a = AppTestCase.follow(main, AssociationActivity.class);
				// Waiting for the loading dialog to close means the detail fields are filled
				// before callers read them.
				loaded(a);
				return a;
			}
		}
		fail("no association " + teamName + " found");
		return null;
	}

	/** The logged-in user follows the association (关注 on its home screen); returns that screen. */
	public static AssociationActivity follow(BsMainActivity main, String teamName) {
		AssociationActivity a = openAssociation(main, teamName);
		// Following refreshes the follow/join lists, so the flag must be clear before the click
		// and again after it, or a later refresh would be skipped.
		listsRefreshed();
		click(a, R.id.bt_follow);
		// The button's text switching to cancel_follow shows the server accepted the follow.
		waitForText(a, R.id.bt_follow, app().getString(R.string.cancel_follow));
		assertToast(app().getString(R.string.follow_ok));
		listsRefreshed();
		return a;
	}

	/** The logged-in user applies to join the association (申请加入 on its home screen); returns that screen. */
	public static AssociationActivity applyToJoin(BsMainActivity main, String teamName) {
		AssociationActivity a = openAssociation(main, teamName);
		click(a, R.id.bt_join);
		// The toast comes only after the asynchronous request, so this waits for it instead of
		// asserting at once.
		waitForShown(app().getString(R.string.submit_join_ok));
		return a;
	}

	/**
	 * The logged-in manager approves a join request: 我的, 系统消息, taps the newest request of the team,
	 * then 同意 on the applicant's row; returns the approval screen.
	 */
	public static TeamMemberApproveActivity approve(BsMainActivity main, long teamId, String applicantName) {
		final TeamMemberApproveActivity approval = openApprovals(main, teamId);
		JABaseAdapter adapter = adapter(approval);
		for (int i = 0; i < adapter.getCount(); i++) {
			if (applicantName.equals(adapter.getItem(i).optString("userName"))) {
				ListView xlv = (ListView) approval.findViewById(R.id.xlv);
				final int before = adapter.getCount();
				// getView builds the applicant's row with the adapter's own listeners, so clicking
				// its bt_agree acts like tapping 同意 without the list being laid out.
				adapter.getView(i, null, xlv).findViewById(R.id.bt_agree).performClick();
				// Success is detected by the row count dropping below what it was before the
				// click.
				waitFor("the agreed row to go", new Callable<Boolean>() {
					@Override
					public Boolean call() {
						return adapter(approval).getCount() < before;
					}
				});
				assertToast("操作成功！用户已加入社群");
				return approval;
			}
		}
		fail("no request of " + applicantName);
		return null;
	}

	/** 我的, 系统消息, taps the newest join request (type 16) of the team; waits for the applicants' list. */
	public static TeamMemberApproveActivity openApprovals(BsMainActivity main, final long teamId) {
		myTab(main).findViewById(R.id.tv_system_msg).performClick();
		final SystemMsgActivity msgs = AppTestCase.follow(main, SystemMsgActivity.class);
		final ListView list = (ListView) msgs.findViewById(R.id.xlv);
		// -1 until the poll finds a matching row; after the wait it holds the row to tap.
		final int[] row = { -1 };
		waitFor("a join request of team " + teamId, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				JABaseAdapter a = adapter(list);
				for (int i = 0; i < a.getCount(); i++) {
					JSONObject m = a.getItem(i);
					// Takes the first row in list order whose type and refId match this team.
					if (m.optInt("type") == 16 && m.optLong("refId") == teamId) {
						row[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		adapter(list).getView(row[0], null, list).performClick();
		final TeamMemberApproveActivity approval = AppTestCase.follow(msgs, TeamMemberApproveActivity.class);
		waitFor("the applicants", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView xlv = (ListView) approval.findViewById(R.id.xlv);
				// The list view can be null before the screen finished creating, so this checks
				// for null before reading the adapter.
				return xlv != null && adapter(xlv).getCount() > 0;
			}
		});
		return approval;
	}

	/**
	 * A new user (phone, password "abc123", name) joins the founder's association: the founder logs out, the
	 * new user logs in and applies, then the founder logs in again and approves. Gives the founder's new home.
	 */
	public static BsMainActivity join(AppTestCase t, BsMainActivity founder, String founderPhone,
			String founderPassword, long teamId, String teamName, String phone, String name) {
		// The new member always gets password abc123; newUser logs the founder out first.
		BsMainActivity main = newUser(t, founder, phone, "abc123", name);
		applyToJoin(main, teamName);
		// switchUser logs the applicant out, so the founder's login form starts from an empty
		// session.
		founder = switchUser(main, founderPhone, founderPassword);
		approve(founder, teamId, name);
		return founder;
	}

	// ---------------------------------------------------------------- lists

	/** The rows a list of the app's own adapters shows (the XListView wraps it with header and footer). */
	public static JABaseAdapter adapter(ListView lv) {
		// XListView wraps the adapter in a HeaderViewListAdapter once a header or footer is added;
		// otherwise the list's adapter is cast directly.
		return (JABaseAdapter) (lv.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter());
	}

	/** The rows of the screen's list (id xlv). */
	public static JABaseAdapter adapter(Activity a) {
		return adapter((ListView) a.findViewById(R.id.xlv));
	}

	static JABaseAdapter adapter(BsAssociationFragment f) {
		return adapter((ListView) f.getView().findViewById(R.id.xlv));
	}

	/** Taps a row of the search tab's list, as a finger does. */
	public static void tapRow(BsAssociationFragment f, int position) {
		ListView xlv = (ListView) f.getView().findViewById(R.id.xlv);
		adapter(xlv).getView(position, null, xlv).performClick();
	}

	/** Runs the action that refreshes the search tab's list and gives the new first page. */
	public static JSONArray refresh(final BsAssociationFragment f, Runnable action) {
		waitFor("the search tab's running refresh", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return refreshed(f);
			}
		});
		// The check below compares the data by reference, so it needs a new first page to replace
		// the array; waiting out a running refresh first keeps that refresh's result from being
		// mistaken for this one's.
		final JSONArray before = adapter(f).getData();
		action.run();
		waitFor("the search tab's new first page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return adapter(f).getData() != before && refreshed(f);
			}
		});
		return adapter(f).getData();
	}

	/** Taps 查看更多 at the foot of the search tab's list and gives all rows it then shows. */
	public static JSONArray loadMore(final BsAssociationFragment f) {
		// Done only when rows were added and the footer's progress bar is hidden; a load that adds
		// no rows never meets this.
		final int before = adapter(f).getCount();
		f.getView().findViewById(R.id.xlistview_footer_content).performClick();
		waitFor("the next page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return adapter(f).getCount() > before && !f.getView().findViewById(R.id.xlistview_footer_progressbar).isShown();
			}
		});
		return adapter(f).getData();
	}

	/** Whether the list's pull-down head is no longer refreshing. */
	static boolean refreshed(BsAssociationFragment f) {
		// INVISIBLE and GONE both count as not refreshing.
		return f.getView().findViewById(R.id.xlistview_header_progressbar).getVisibility() != View.VISIBLE;
	}

	// ---------------------------------------------------------------- other waits

	/** Waits until the screen's loading dialog (AbDialogUtil's) is gone: its request came back. */
	public static void loaded(final Activity a) {
		waitFor("the loading dialog of " + a.getClass().getSimpleName() + " to close", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The loading dialog is a fragment under this tag; its absence means the screen's
				// request came back.
				return a.getFragmentManager().findFragmentByTag("AbLoadDialogFragment") == null;
			}
		});
	}

	/** Waits until no request for the follow/join lists is in flight (a second one would be skipped). */
	public static void listsRefreshed() {
		waitFor("the follow/join lists", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The static flag stays true while the follow/join list request is in flight.
				return !BsDataRequestUtil.requestASSFAJED;
			}
		});
	}

	/** Waits until the toast was shown (any time in this test). */
	public static void waitForShown(final String text) {
		waitFor("toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// showedToast checks every toast of the test, so a toast shown earlier with the
				// same text meets this at once.
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Waits until the view (a TextView) shows the text. */
	public static void waitForText(final Activity a, final int id, final String text) {
		waitFor(text + " on " + a.getResources().getResourceEntryName(id), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(AppTestCase.text(a, id));
			}
		});
	}

	/** Checks that the toast was shown (later toasts, e.g. of lists other areas load, may cover it). */
	public static void assertToast(String text) {
		// The message names the latest toast, to show what covered the expected one.
		assertTrue("no toast " + text + ", latest: " + ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast(text));
	}

	/** Picks the spinner's entry with this text, as a tap in its list does. */
	public static void select(Spinner sp, String text) {
		for (int i = 0; i < sp.getCount(); i++) {
			// Compares each item's String.valueOf with the text and selects the first match.
			if (text.equals(String.valueOf(sp.getItemAtPosition(i)))) {
				sp.setSelection(i);
				return;
			}
		}
		fail("no " + text + " in the spinner");
	}
}
