/*
 * Drives the account screens end to end under Robolectric. Each test launches or follows real
 * activities with AppTestCase helpers, types and clicks, then checks toasts, the next started
 * intent and view state. The tests also read and change the back end's store through be.store:
 * they seed users, expire sessions and set versions, and confirm what the app sent. SPUtil is read
 * to check what the app saved. The static helpers chain screens and rely on polling waits because
 * fragments, dialogs and requests finish asynchronously.
 */
package com.torretro.boss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.json.JSONObject;
import org.junit.Test;

import backend.BackEnd;

import com.ab.http.AbHttpUtil;
import com.torretro.boss.ui.activity.BsFindPwdActivity;
import com.torretro.boss.ui.activity.BsLoginActivity;
import com.torretro.boss.ui.activity.BsMainActivity;
import com.torretro.boss.ui.activity.BsRegisterActivity;
import com.torretro.boss.ui.activity.BsSystemSettingActivity;
import com.torretro.boss.ui.activity.BsUpdatePasswordActivity;
import com.torretro.boss.ui.activity.WskLoginActivity;
import com.torretro.boss.ui.fragment.BsAssociationFragment;
import com.torretro.boss.ui.fragment.BsBsFragment;
import com.torretro.boss.ui.fragment.BsDynamicFragment;
import com.torretro.boss.ui.fragment.BsMyFragment;
import com.torretro.boss.ui.fragment.BsVcardFragment;
import com.torretro.boss.utils.AppUtil;
import com.torretro.boss.utils.BsDataRequestUtil;
import com.torretro.boss.utils.SPUtil;

/**
 * Issue 8, jobs 2 to 6, 9, 15 and 16: register, log in, log in again by itself (and the update dialog), reset
 * and change the password, log out, the re-login after a 302, and calling the service.
 */
public class AccountTest extends AppTestCase {

	/** The login form of a later start (the guide was seen). */
	static BsLoginActivity loginForm() {
		// Marks the guide as seen first so the launch lands on the login form.
		guideSeen();
		return launch(BsLoginActivity.class, new Intent(app(), BsLoginActivity.class));
	}

	/** The dialog the activity shows under the tag "dialog", once it is there. */
	static View dialog(final FragmentActivity a) {
		// All three checks are needed, since the fragment can be found before its view exists and
		// before its dialog is showing.
		waitFor("a dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
				return d != null && d.getView() != null && d.getDialog().isShowing();
			}
		});
		// Looked up again after the wait because the Callable keeps no result.
		return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
	}

	/** Opens the My tab of the home screen and gives its view. */
	static View myTab(final BsMainActivity main) {
		// The fragment attaches after the tab click, so the wait holds until BsMyFragment has a
		// view containing tv_name.
		main.findViewById(R.id.rb_my).performClick();
		waitFor("the My tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Fragment f = main.findFragment(BsMyFragment.class);
				return f != null && f.getView() != null && f.getView().findViewById(R.id.tv_name) != null;
			}
		});
		return main.findFragment(BsMyFragment.class).getView();
	}

	/**
	 * Hands the phone to another user the way a person does: the last screens finish loading, 退出登录 in the
	 * settings, then the other user's phone and password in the form. Gives the new home screen.
	 */
	static BsMainActivity switchUser(BsMainActivity main, String phone, String password) {
		// Lets pending requests from the earlier screens finish before the logout.
		settle();
		myTab(main).findViewById(R.id.tv_system_setting).performClick();
		BsSystemSettingActivity settings = follow(main, BsSystemSettingActivity.class);
		// Taken before the logout so the wait below checks the session that was in use.
		final String sid = sessionCookie();
		click(settings, R.id.bt_loginout);
		BsLoginActivity form = follow(settings, BsLoginActivity.class);
		// Holds until the server no longer maps the old id to a user, so the new login does not
		// race the logout. Uses BackEnd.running() because this static helper has no test instance.
		waitFor("the logout", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return BackEnd.running().store.sessionUser(sid) == null;
			}
		});
		type(form, R.id.et_phone, phone);
		type(form, R.id.et_password, password);
		click(form, R.id.bt_login);
		return follow(form, BsMainActivity.class);
	}

	/** The session id the app's HTTP client holds. */
	static String sessionCookie() {
		// Reads the cookie store from AbHttpUtil's HTTP context and gives null when it holds no
		// JSESSIONID cookie.
		CookieStore cs = (CookieStore) AbHttpUtil.getInstance(app()).getAbClient().getHttpContext()
				.getAttribute(ClientContext.COOKIE_STORE);
		for (Cookie c : cs.getCookies()) {
			if (c.getName().equals("JSESSIONID"))
				return c.getValue();
		}
		return null;
	}

	/** The text of a TextView inside the view (a dialog, a tab). */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void registerInThreeStepsThenLogsInByItself() throws Exception {
		BsLoginActivity login = loginForm();
		click(login, R.id.bt_register);
		BsRegisterActivity step1 = follow(login, BsRegisterActivity.class);
		// A seven-digit number still enables the next button; the number is checked on click, with
		// a toast and no new screen.
		type(step1, R.id.et_phone, "1380013");
		assertTrue(step1.findViewById(R.id.bt_next).isEnabled());
		click(step1, R.id.bt_next);
		assertEquals(app().getString(R.string.err_phone_number), latestToast());
		assertNull(nextStarted(step1));
		type(step1, R.id.et_phone, "13800138000");
		click(step1, R.id.bt_next);
		BsRegisterActivity step2 = follow(step1, BsRegisterActivity.class);
		// The code button starts disabled on step two.
		assertFalse(step2.findViewById(R.id.bt_get_validate_code).isEnabled());
		// The code held before the click lets the wait below tell a freshly issued code from the
		// old one.
		final String first = be.store.smsCode("13800138000");
		click(step2, R.id.bt_get_validate_code);
		waitFor("a new code", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !first.equals(be.store.smsCode("13800138000"));
			}
		});
		settle();
		// Requesting a code keeps the user on step two.
		assertNull(nextStarted(step2));
		type(step2, R.id.et_validate_code, be.store.smsCode("13800138000"));
		click(step2, R.id.bt_next);
		BsRegisterActivity step3 = follow(step2, BsRegisterActivity.class);
		type(step3, R.id.et_name, "张三");
		type(step3, R.id.et_password, "abc123");
		type(step3, R.id.et_password_again, "abc123");
		click(step3, R.id.bt_submit);
		// After submitting, the login form opens and moves on to the home screen without any
		// input.
		BsLoginActivity auto = follow(step3, BsLoginActivity.class);
		assertEquals(app().getString(R.string.register_ok), latestToast());
		follow(auto, BsMainActivity.class);
		JSONObject user = be.store.userByLoginName("13800138000");
		assertEquals("张三", user.getString("userName"));
		// The id saved on the device matches the user the server created.
		assertEquals(user.getLong("id"), SPUtil.getLoginUserJson().getLong("id"));
	}

	@Test
	public void loginOpensTheHomeWithFiveTabsAndSavesTheUser() throws Exception {
		final BsMainActivity main = login("13900000001", "pass1234", "李四");
		assertEquals(5, ((RadioGroup) main.findViewById(R.id.rg_tab)).getChildCount());
		// tabs[i] pairs with shown[i]; each click waits until that fragment is visible before the
		// next one.
		int[] tabs = { R.id.rb_vcard, R.id.rb_search, R.id.rb_bs, R.id.rb_my, R.id.rb_trends };
		Class<?>[] shown = { BsVcardFragment.class, BsAssociationFragment.class, BsBsFragment.class, BsMyFragment.class,
				BsDynamicFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			final Class<?> c = shown[i];
			waitFor(c.getSimpleName(), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return main.findFragment(c).isVisible();
				}
			});
		}
		// The saved login holds the phone number and the plain password.
		assertEquals("13900000001", SPUtil.getLoginJson().getString("username"));
		assertEquals("pass1234", SPUtil.getLoginJson().getString("password"));
		assertEquals("李四", SPUtil.getLoginUserJson().getJSONObject("userInfo").getString("userName"));
		JSONObject faj = SPUtil.getMyFollowsAndJoins();
		// A new user has no joins or follows.
		assertEquals(0, faj.getJSONArray("joinlist").length());
		assertEquals(0, faj.getJSONArray("followlist").length());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndAnEmptyOneIsRefused() {
		be.store.addUser("13900000002", "pass1234", "王五");
		BsLoginActivity login = loginForm();
		type(login, R.id.et_phone, "13900000002");
		// An empty password is refused on the device with a toast.
		click(login, R.id.bt_login);
		assertEquals(app().getString(R.string.err_password_is_empty), latestToast());
		type(login, R.id.et_password, "wrong99");
		click(login, R.id.bt_login);
		// A wrong password shows the server's message and leaves the form open and unfinished.
		waitForToast("用户名或密码错误");
		assertNull(nextStarted(login));
		assertTrue(login.findViewById(R.id.bt_login).isShown());
		assertFalse(login.isFinishing());
	}

	@Test
	public void savedCredentialsLogInSilentlyNextTime() {
		login("13900000003", "pass1234", "赵六");
		// With the credentials saved by the login above, a fresh form hides its login button and
		// forwards to the home screen.
		BsLoginActivity again = launch(BsLoginActivity.class, new Intent(app(), BsLoginActivity.class));
		assertFalse(again.findViewById(R.id.bt_login).isShown());
		follow(again, BsMainActivity.class);
	}

	@Test
	public void anotherVersionOffersTheUpdateOrForcesIt() {
		login("13900000004", "pass1234", "孙七");
		// A server version different from the app's, with state 1, offers an optional update;
		// state 2 below forces it.
		be.store.version = "9.9";
		be.store.apkpath = "http://portal.example/baoshi/qunbao.apk";
		be.store.currentVersionState = "1";
		BsLoginActivity optional = launch(BsLoginActivity.class, new Intent(app(), BsLoginActivity.class));
		View d = dialog(optional);
		// The message quotes the server's version, and cancelling continues to the home screen.
		assertTrue(text(d, R.id.tv_msg).contains("(9.9)"));
		d.findViewById(R.id.bt_cancel).performClick();
		assertEquals(BsMainActivity.class.getName(), nextStarted(optional).getComponent().getClassName());

		be.store.currentVersionState = "2";
		BsLoginActivity forced = launch(BsLoginActivity.class, new Intent(app(), BsLoginActivity.class));
		d = dialog(forced);
		assertTrue(text(d, R.id.tv_msg).contains("必须强制升级"));
		// The forced dialog has no cancel button; confirming opens the apk path with ACTION_VIEW
		// and finishes the form.
		assertNull(d.findViewById(R.id.bt_cancel));
		d.findViewById(R.id.bt_comfirm).performClick();
		Intent view = nextStarted(forced);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://portal.example/baoshi/qunbao.apk", view.getDataString());
		assertTrue(forced.isFinishing());
	}

	@Test
	public void changingThePasswordChecksItLocallyThenSavesIt() throws Exception {
		BsMainActivity main = login("13900000006", "pass1234", "吴九");
		myTab(main).findViewById(R.id.tv_update_password).performClick();
		final BsUpdatePasswordActivity up = follow(main, BsUpdatePasswordActivity.class);
		final EditText newPwd = (EditText) up.findViewById(R.id.et_new_password);
		type(up, R.id.et_old_password, "pass1234");
		// Each submit trips one check, in order: a three-letter password fails the length check as
		// a field error, mismatched copies give a toast, and a password with an underscore fails
		// the rule check as a field error.
		type(up, R.id.et_new_password, "abc");
		type(up, R.id.et_new_password_again, "abc");
		click(up, R.id.bt_submit);
		assertEquals("密码位数不正确", String.valueOf(newPwd.getError()));
		type(up, R.id.et_new_password, "abc_1234");
		type(up, R.id.et_new_password_again, "abc_1235");
		click(up, R.id.bt_submit);
		assertEquals("两次新密码不一致！", latestToast());
		type(up, R.id.et_new_password_again, "abc_1234");
		click(up, R.id.bt_submit);
		assertEquals("不符合设置的密码规则", String.valueOf(newPwd.getError()));
		type(up, R.id.et_new_password, "abcd1234");
		type(up, R.id.et_new_password_again, "abcd1234");
		// Only the letters-and-digits password of the right length goes through; success finishes
		// the screen and updates both the server and the saved login.
		click(up, R.id.bt_submit);
		waitForToast("修改成功！");
		assertTrue(up.isFinishing());
		long id = be.store.userByLoginName("13900000006").getLong("id");
		assertTrue(be.store.checkPassword(id, "abcd1234"));
		assertEquals("abcd1234", SPUtil.getLoginJson().getString("password"));
	}

	@Test
	public void aCallAnswered302LogsInAgainAndResendsIt() throws Exception {
		BsMainActivity main = login("13900000007", "pass1234", "郑十");
		myTab(main).findViewById(R.id.tv_update_password).performClick();
		BsUpdatePasswordActivity up = follow(main, BsUpdatePasswordActivity.class);
		String oldSession = sessionCookie();
		// Every session is dropped on the server while the app still holds the old cookie.
		be.store.expireSessions();
		type(up, R.id.et_old_password, "pass1234");
		type(up, R.id.et_new_password, "word5678");
		type(up, R.id.et_new_password_again, "word5678");
		click(up, R.id.bt_submit);
		waitForToast("修改成功！");
		long id = be.store.userByLoginName("13900000007").getLong("id");
		assertTrue(be.store.checkPassword(id, "word5678"));
		// The change still succeeded, and the cookie now names a new session the server maps to
		// this user, so the app logged in again and repeated the request.
		assertFalse(oldSession.equals(sessionCookie()));
		assertEquals(Long.valueOf(id), be.store.sessionUser(sessionCookie()));
	}

	@Test
	public void aFailedReLoginForABackgroundCallOpensTheLoginForm() throws Exception {
		login("13900000010", "pass1234", "卫二");
		// The server password now differs from the saved one and the session is gone, so logging
		// in again with the saved data fails.
		be.store.setPassword(be.store.userByLoginName("13900000010").getLong("id"), "changed99");
		be.store.expireSessions();
		// Called with no screen; the screen it opens is read from the application's started
		// activities.
		BsDataRequestUtil.loadLoginUser(null, AppUtil.mLoginId);
		// While a saved login exists, the failure opens WskLoginActivity.
		assertEquals(WskLoginActivity.class.getName(), startedFromApp().getComponent().getClassName());
		// Without the saved login preference, the same failure opens BsLoginActivity instead.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().remove("KEY_LOGIN_JSON").commit();
		BsDataRequestUtil.loadLoginUser(null, AppUtil.mLoginId);
		assertEquals(BsLoginActivity.class.getName(), startedFromApp().getComponent().getClassName());
	}

	/** The next screen started from the application's context, once there is one. */
	static Intent startedFromApp() {
		final Intent[] next = new Intent[1];
		waitFor("a screen started from the application", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Polls the Robolectric shadow of the application until it reports a started
				// activity.
				next[0] = shadowOf((Application) app()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// Android requires FLAG_ACTIVITY_NEW_TASK for a screen started from an application
		// context, so the flag must be set.
		assertTrue((next[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return next[0];
	}

	@Test
	public void logoutEndsTheSessionAndTheNextStartShowsTheForm() {
		BsMainActivity main = login("13900000008", "pass1234", "钱一");
		final String sid = sessionCookie();
		myTab(main).findViewById(R.id.tv_system_setting).performClick();
		BsSystemSettingActivity settings = follow(main, BsSystemSettingActivity.class);
		click(settings, R.id.bt_loginout);
		// Logging out from the settings returns to the form, which keeps the phone number, clears
		// the password and does not forward by itself.
		BsLoginActivity form = follow(settings, BsLoginActivity.class);
		// Waits on the id captured before logout until the server drops that session.
		waitFor("the session to end", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return be.store.sessionUser(sid) == null;
			}
		});
		assertTrue(form.findViewById(R.id.bt_login).isShown());
		assertEquals("13900000008", text(form, R.id.et_phone));
		assertEquals("", text(form, R.id.et_password));
		assertNull(nextStarted(form));

		// 退出 in the My tab logs out too
		type(form, R.id.et_password, "pass1234");
		click(form, R.id.bt_login);
		BsMainActivity again = follow(form, BsMainActivity.class);
		final String second = sessionCookie();
		myTab(again).findViewById(R.id.bt_exit).performClick();
		assertTrue(follow(again, BsLoginActivity.class).findViewById(R.id.bt_login).isShown());
		// The exit button in the My tab must also end the new session on the server.
		waitFor("the second session to end", () -> be.store.sessionUser(second) == null);
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCodeThenUsed() throws Exception {
		be.store.addUser("13900000005", "oldpass1", "周八");
		BsLoginActivity login = loginForm();
		click(login, R.id.tv_forget_password);
		BsFindPwdActivity find = follow(login, BsFindPwdActivity.class);
		type(find, R.id.et_phone, "13900000005");
		// Requesting a code on the reset form succeeds with a toast, and the store's code is then
		// typed in.
		click(find, R.id.bt_get_validate_code);
		waitForToast("验证码请求成功，请注意查收您的短信！");
		type(find, R.id.et_code, be.store.smsCode("13900000005"));
		type(find, R.id.et_new_password, "newpass2");
		click(find, R.id.bt_confirm);
		// Confirming returns to the login form, which logs in with the new password and saves it.
		BsLoginActivity auto = follow(find, BsLoginActivity.class);
		follow(auto, BsMainActivity.class);
		assertEquals("newpass2", SPUtil.getLoginJson().getString("password"));
	}

	@Test
	public void contactServiceCallsTheNumberTheServerGives() {
		// The service number comes from the server's store; the screen must call it with
		// ACTION_CALL and a tel: URI.
		be.store.orgNumber = "4001234567";
		BsLoginActivity login = loginForm();
		click(login, R.id.tv_forget_password);
		final BsFindPwdActivity find = follow(login, BsFindPwdActivity.class);
		click(find, R.id.bt_contact_service);
		final Intent[] call = new Intent[1];
		// The assignment inside the condition keeps the intent once it is found.
		waitFor("the call", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return (call[0] = nextStarted(find)) != null;
			}
		});
		assertEquals(Intent.ACTION_CALL, call[0].getAction());
		assertEquals("tel:4001234567", call[0].getDataString());
	}
}
