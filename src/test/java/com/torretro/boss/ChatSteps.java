/*
 * Helpers that drive the app's chat screens under Robolectric for ChatTest. They build a team of
 * users through AssociationSteps, open the chat tab and rooms, tick members in the picker, type
 * text into a room and wait until the BackEnd's message table grows, and replay JPush broadcasts
 * from the pushes the back end recorded. Nearly every step polls with waitFor, so callers get a
 * screen or list only after its asynchronous load has finished. The static delivered map and
 * deliveredFor are shared across calls: they remember how many pushes per user were already
 * replayed, and they reset when a different BackEnd is passed.
 */
package com.torretro.boss;

import static com.torretro.boss.AppTestCase.click;
import static com.torretro.boss.AppTestCase.waitFor;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import backend.BackEnd;
import backend.BsChatApi;
import backend.Store;

import cn.jpush.android.api.JPushInterface;

import com.drasalin.fragment.ZAlertDialogFragment;
import com.drasalin.view.XListView;
import com.torretro.boss.adapter.ChatListAdatpter;
import com.torretro.boss.core.fragment.PullListFragment;
import com.torretro.boss.adapter.ChatsAdatpter;
import com.torretro.boss.adapter.CheckUserAdapter;
import com.torretro.boss.model.Chat;
import com.torretro.boss.model.User;
import com.torretro.boss.ui.activity.BsMainActivity;
import com.torretro.boss.ui.activity.BsTextUpdateActivity;
import com.torretro.boss.ui.activity.ChatRoomActivity;
import com.torretro.boss.ui.activity.CheckUserActivity;
import com.torretro.boss.ui.fragment.BsBsFragment;
import com.torretro.boss.ui.fragment.BsChatListFragment;
import com.torretro.boss.ui.fragment.CheckUserFragment;

/** Steps of issue 11 (chat) that drive the app's own screens; none writes to the Store. */
public final class ChatSteps {

	/**
	 * Password given to every user these steps create; the numbers come from phone(n).
	 */
	static final String PW = "abc123";
	/**
	 * Association name that both team builders create, and by which applyToJoin and the management
	 * tests look the team up.
	 */
	static final String TEAM = "聊天社";

	private ChatSteps() {
	}

	/**
	 * 甲 (13900000001) founds the association 聊天社 and each further name joins it as a new user 1390000000n, in
	 * order; gives 甲's home, with the joins known to the app. The team's id is in ids[0] when given.
	 */
	static BsMainActivity team(AppTestCase t, long[] ids, String... names) {
		// Everything starts as 甲 on phone(0); the association is created from this home screen.
		BsMainActivity main = t.login(phone(0), PW, "甲");
		long teamId = AssociationSteps.createAssociation(t.be, main, TEAM);
		// Each join hands back a new home activity, so main is replaced on every pass; the i-th
		// name gets phone(i + 1), so with 乙 and 丙 they get "13900000001" and "13900000002".
		for (int i = 0; i < names.length; i++)
			main = AssociationSteps.join(t, main, phone(0), PW, teamId, TEAM, phone(i + 1), names[i]);
		// ids may be null when the caller does not need the team's id, unlike bigTeam, which
		// always writes ids[0].
		if (ids != null)
			ids[0] = teamId;
		return main;
	}

	/**
	 * 甲 founds 聊天社; n new users 成员1..成员n apply to join it, then 甲 agrees to each on one approval screen;
	 * gives 甲's home.
	 */
	static BsMainActivity bigTeam(AppTestCase t, long[] ids, int n) {
		BsMainActivity main = t.login(phone(0), PW, "甲");
		// ids must be non-null here.
		ids[0] = AssociationSteps.createAssociation(t.be, main, TEAM);
		for (int i = 1; i <= n; i++) {
			// Numbers use %08d of 100 + i, so member 1 gets "13900000101" and member 21 gets
			// "13900000121", apart from the single-digit phone(n) numbers.
			main = AssociationSteps.newUser(t, main, String.format("139%08d", 100 + i), PW, "成员" + i);
			// This only applies to join; membership comes from the approvals below, which 甲 gives
			// after switching back.
			AssociationSteps.applyToJoin(main, TEAM);
		}
		main = AssociationSteps.switchUser(main, phone(0), PW);
		final com.torretro.boss.ui.activity.TeamMemberApproveActivity approval = AssociationSteps.openApprovals(main, ids[0]);
		final ListView xlv = (ListView) approval.findViewById(R.id.xlv);
		// Each agree removes the top row, so position 0 is always the next applicant, and the loop
		// runs exactly n times.
		for (int left = n; left > 0; left--) {
			final int before = left;
			// getView builds a fresh row for position 0 and clicks its agree button, without
			// needing the row to be attached on screen.
			AssociationSteps.adapter(xlv).getView(0, null, xlv).findViewById(R.id.bt_agree).performClick();
			// Waiting for the count to drop below its value before the click keeps the next pass
			// from agreeing to the same row twice.
			waitFor("the agreed row to go", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return AssociationSteps.adapter(xlv).getCount() < before;
				}
			});
		}
		return main;
	}

	static String phone(int n) {
		return "1390000000" + n;
	}

	/**
	 * Reads the back end's USER table directly instead of the UI; the first row with that userName
	 * wins, so names must be unique.
	 */
	static long userId(BackEnd be, String name) {
		return be.store.table(Store.USER).first("userName", name).optLong("id");
	}

	// ---------------------------------------------------------------- the chat tab

	/** Opens the 群宝 tab and gives its chat list once loaded. */
	static BsChatListFragment chatTab(final BsMainActivity main) {
		((RadioButton) main.findViewById(R.id.rb_bs)).performClick();
		// The one-element array lets the anonymous Callable hand its last lookup back to the
		// caller.
		final BsChatListFragment[] f = new BsChatListFragment[1];
		waitFor("the chat list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				f[0] = (BsChatListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
				// The tab counts as ready once the fragment has a view, its list has been laid out
				// (non-zero width) and the XListView header's progress bar is hidden, meaning no
				// refresh is running.
				return f[0].getView() != null && f[0].xlv.getWidth() > 0 && !refreshing(f[0].xlv);
			}
		});
		return f[0];
	}

	/** Pulls the chat list down and waits for its new rows (as a return to the tab does). */
	static BsChatListFragment refresh(final BsChatListFragment f) {
		reloaded(f, new Runnable() {
			@Override
			public void run() {
				pullDown(f.xlv);
			}
		});
		return f;
	}

	static ChatListAdatpter rows(BsChatListFragment f) {
		// The adapter is reached through the mAdapter field, which is declared on
		// PullListFragment.
		return (ChatListAdatpter) ((PullListFragment) f).mAdapter;
	}

	/** The row of that name the list shows (a session with that user or group), or null. */
	static Chat row(BsChatListFragment f, String name) {
		// A linear scan over what getCount and getItem expose; the first matching name is
		// returned.
		for (int i = 0; i < rows(f).getCount(); i++) {
			if (name.equals(rows(f).getItem(i).getName()))
				return rows(f).getItem(i);
		}
		return null;
	}

	/** Every session the list holds (the search box shows some of them). */
	@SuppressWarnings("unchecked")
	static List<Chat> all(BsChatListFragment f) {
		try {
			// The adapter's private mChats list is read by reflection to get every session,
			// whichever rows getCount currently exposes.
			java.lang.reflect.Field chats = ChatListAdatpter.class.getDeclaredField("mChats");
			chats.setAccessible(true);
			return (List<Chat>) chats.get(rows(f));
		} catch (ReflectiveOperationException e) {
			// A reflection failure becomes an AssertionError, so the test fails without every
			// caller declaring checked exceptions.
			throw new AssertionError(e);
		}
	}

	/** Runs the action and waits until the chat list answered again (it reloads on broadcasts and returns). */
	static void reloaded(final BsChatListFragment f, Runnable action) {
		// The wait compares list identity, not content: the reload counts as done only once the
		// adapter holds a different list object than this snapshot.
		final List<Chat> before = all(f);
		action.run();
		waitFor("the chat list to reload", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return all(f) != before;
			}
		});
	}

	/** The row's view as the list shows it. */
	static View rowView(BsChatListFragment f, String name) {
		// This builds a detached row through getView, which is enough for performClick and reading
		// texts; touch sequences need the attached row from shown().
		for (int i = 0; i < rows(f).getCount(); i++) {
			if (name.equals(rows(f).getItem(i).getName()))
				return rows(f).getView(i, null, f.xlv);
		}
		// fail throws, so the return below is only there to satisfy the compiler.
		fail("no chat " + name + " in the list");
		return null;
	}

	/** The row of that name as the list lays it out (attached, as a finger finds it). */
	static View shown(final BsChatListFragment f, final String name) {
		final View[] row = new View[1];
		waitFor("row " + name + " on screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the list's attached children are scanned, matched by tv_chat_user_name;
				// children without that TextView, such as the header, are skipped by the null
				// check.
				for (int i = 0; i < f.xlv.getChildCount(); i++) {
					TextView tv = (TextView) f.xlv.getChildAt(i).findViewById(R.id.tv_chat_user_name);
					if (tv != null && name.equals(tv.getText().toString()))
						row[0] = f.xlv.getChildAt(i);
				}
				return row[0] != null;
			}
		});
		return row[0];
	}

	/** Taps the session in the chat tab and gives the room it opens, once its history came. */
	static ChatRoomActivity openFromList(BsMainActivity main, BsChatListFragment f, String name) {
		rowView(f, name).performClick();
		ChatRoomActivity room = AppTestCase.follow(main, ChatRoomActivity.class);
		// The room is handed back only after its history has loaded; settle then runs whatever
		// work that load left on the main looper.
		AssociationSteps.loaded(room);
		AppTestCase.settle();
		return room;
	}

	/** The screen is left by its back key: finished, paused, stopped and destroyed. */
	static void close(android.app.Activity a) {
		// finish alone does not run the lifecycle callbacks, so Instrumentation drives pause, stop
		// and destroy in that order, letting the room's leave-time code run as the tests expect,
		// such as clearing the unread count.
		a.finish();
		android.app.Instrumentation i = new android.app.Instrumentation();
		i.callActivityOnPause(a);
		i.callActivityOnStop(a);
		i.callActivityOnDestroy(a);
		AppTestCase.settle();
	}

	// ---------------------------------------------------------------- starting a chat

	/** 群宝 tab, 发起聊天, then the picker's first tab once its members are shown. */
	static CheckUserActivity picker(BsMainActivity main) {
		// chatTab selects the tab and waits, so that BsBsFragment exists before its button is
		// clicked.
		chatTab(main);
		BsBsFragment bs = (BsBsFragment) main.findFragment(BsBsFragment.class);
		bs.getView().findViewById(R.id.bt_send_chat).performClick();
		final CheckUserActivity picker = AppTestCase.follow(main, CheckUserActivity.class);
		waitFor("the team's members", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return page(picker).getCheckUserAdapter().getCount() > 0;
			}
		});
		return picker;
	}

	static CheckUserFragment page(CheckUserActivity picker) {
		// Gives the first CheckUserFragment that has a view, meaning the page on screen; pages
		// whose view is not created are skipped, and null comes back if none has one.
		for (Object f : picker.getSupportFragmentManager().getFragments()) {
			if (f instanceof CheckUserFragment && ((CheckUserFragment) f).getView() != null)
				return (CheckUserFragment) f;
		}
		return null;
	}

	/** Taps the members' rows by name on the picker's page. */
	static void tick(CheckUserActivity picker, String... names) {
		CheckUserFragment page = page(picker);
		CheckUserAdapter a = page.getCheckUserAdapter();
		for (String name : names) {
			boolean found = false;
			// The scan stops at the first row with the name, so a name that appears twice is
			// ticked only once.
			for (int i = 0; i < a.getCount() && !found; i++) {
				User u = a.getItem(i);
				if (name.equals(u.getUserName())) {
					a.getView(i, null, page.xlv).performClick();
					found = true;
				}
			}
			if (!found) {
				// The failure message lists the names the adapter holds, which shows, for example,
				// that only the first page has loaded.
				StringBuilder shown = new StringBuilder();
				for (int i = 0; i < a.getCount(); i++)
					shown.append(a.getItem(i).getUserName()).append(' ');
				fail("no member " + name + " among " + shown);
			}
		}
	}

	/** Picks the members and taps the title bar's ok; gives the room it opens. */
	static ChatRoomActivity startChat(BsMainActivity main, String... names) {
		CheckUserActivity picker = picker(main);
		tick(picker, names);
		picker.getIvRight().performClick();
		ChatRoomActivity room = AppTestCase.follow(picker, ChatRoomActivity.class);
		AssociationSteps.loaded(room);
		return room;
	}

	// ---------------------------------------------------------------- the room

	/** A small image file (a PNG's signature is enough for the upload); gives its path. */
	static String png(java.io.File f) {
		f.getParentFile().mkdirs();
		try {
			// Only the eight-byte PNG signature is written, with no image data; Files.write
			// creates or truncates the file.
			java.nio.file.Files.write(f.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		return f.getPath();
	}

	static ChatsAdatpter messages(ChatRoomActivity room) {
		ListView xlv = (ListView) room.findViewById(R.id.xlv);
		// XListView wraps the adapter in a HeaderViewListAdapter for its header and footer, so it
		// is unwrapped to reach ChatsAdatpter.
		return (ChatsAdatpter) ((HeaderViewListAdapter) xlv.getAdapter()).getWrappedAdapter();
	}

	static String title(ChatRoomActivity room) {
		// The title is read as the first child of the title bar's text layout.
		TextView tv = (TextView) room.getTitleBar().getTitleTextLayout().getChildAt(0);
		return tv.getText().toString();
	}

	/** Types the text and taps 发送; waits until the stand-in holds it. */
	static void say(final BackEnd be, ChatRoomActivity room, final String text) {
		// The count covers every message in the back end, not only this room's, so the wait ends
		// as soon as any new message is stored.
		final int before = be.store.table(BsChatApi.MESSAGE).list().size();
		((TextView) room.findViewById(R.id.et_msg)).setText(text);
		click(room, R.id.chat_send_btn);
		waitFor("message " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return be.store.table(BsChatApi.MESSAGE).list().size() > before;
			}
		});
	}

	/** The newest message the stand-in holds. */
	static JSONObject lastMessage(BackEnd be) {
		// Index 0 is the newest, so the table's list runs newest first.
		return be.store.table(BsChatApi.MESSAGE).list().get(0);
	}

	/** A finger pulls the list down from its top and lets go. */
	static void pullDown(XListView xlv) {
		// Scrolling to the top first lets the pull-to-refresh header take the drag.
		xlv.setSelection(0);
		AppTestCase.settle();
		long t = SystemClock.uptimeMillis();
		float x = xlv.getWidth() / 2f;
		// The gesture goes down at y=20, moves in 80-pixel steps from y=60 to y=620 (eight moves,
		// each timed y milliseconds after the down), and lifts at y=620 after 700 ms, a 600-pixel
		// pull.
		xlv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
		for (int y = 60; y <= 620; y += 80)
			xlv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		xlv.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 620, 0));
	}

	// ---------------------------------------------------------------- JPush

	/** How many of each user's pushes the phone got so far. */
	static final java.util.Map<Long, Integer> delivered = new java.util.HashMap<Long, Integer>();
	/** The stand-in those counts are of. */
	static BackEnd deliveredFor;

	/**
	 * Plays JPush: the user's pushes the stand-in kept and the phone did not get yet reach PushReceiver as
	 * JPush's broadcast of a received notification; gives the last one.
	 */
	static JSONObject deliver(BackEnd be, long userId) {
		// A different BackEnd means a different store, so the counts kept for the previous one are
		// dropped.
		if (deliveredFor != be)
			delivered.clear();
		deliveredFor = be;
		List<JSONObject> pushes = BsChatApi.pushes(be.store, userId);
		Integer done = delivered.get(userId);
		// At least one push must be waiting; for example, done=3 with 5 pushes stored passes.
		assertTrue("no new push for user " + userId, pushes.size() > (done == null ? 0 : done));
		JSONObject last = null;
		// Replay starts after the last delivered push: with done=3 and 5 pushes, indices 3 and 4
		// are sent and the map records 5.
		for (int i = done == null ? 0 : done; i < pushes.size(); i++) {
			last = pushes.get(i);
			AppTestCase.app().sendBroadcast(jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, last));
			// The main looper is idled after each broadcast, so the receiver handles each push
			// before the next one arrives.
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		delivered.put(userId, pushes.size());
		return last;
	}

	/** The broadcast JPush sends for the push (action: received or opened). */
	static Intent jpush(String action, JSONObject push) {
		Intent i = new Intent(action);
		// The category and the package limit the broadcast to this app, as JPush's own broadcasts
		// are.
		i.addCategory("com.torretro.boss");
		i.setPackage(AppTestCase.app().getPackageName());
		// Missing fields become an empty alert or extra and notification id 0, because of
		// optString and optInt.
		i.putExtra(JPushInterface.EXTRA_ALERT, push.optString("alert"));
		i.putExtra(JPushInterface.EXTRA_EXTRA, push.optString("extra"));
		i.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, push.optInt("notificationId"));
		return i;
	}

	// ---------------------------------------------------------------- screens for a result

	/** Waits for the screen the activity starts and gives its Intent. */
	static Intent started(final android.app.Activity from) {
		final Intent[] next = new Intent[1];
		waitFor("a screen started from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Polls AppTestCase.nextStarted until it gives an Intent started from this
				// activity.
				next[0] = AppTestCase.nextStarted(from);
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** The screen started for a result has finished: its result goes back to the one that started it. */
	static void back(android.app.Activity from, Intent request, android.app.Activity child) {
		// Only a finishing child hands back a result, so the step insists the child has finished.
		assertTrue(child.isFinishing());
		// Robolectric passes the child's result code and data to the parent's onActivityResult for
		// this request.
		org.robolectric.Shadows.shadowOf(from).receiveResult(request, org.robolectric.Shadows.shadowOf(child).getResultCode(),
				org.robolectric.Shadows.shadowOf(child).getResultIntent());
		AppTestCase.settle();
	}

	/** The text editor the activity opened: types the text, saves, and hands the result back. */
	static void edit(android.app.Activity from, String text) {
		Intent request = started(from);
		// The editor is launched with exactly the started Intent, so it sees the extras the opener
		// put in.
		BsTextUpdateActivity editor = AppTestCase.launch(BsTextUpdateActivity.class, request);
		((TextView) editor.findViewById(R.id.et_text)).setText(text);
		// The save action is the first child of the title bar's right layout.
		editor.getTitleBar().getRightLayout().getChildAt(0).performClick();
		back(from, request, editor);
	}

	// ---------------------------------------------------------------- dialogs

	static ZAlertDialogFragment dialog(final FragmentActivity a) {
		waitFor("a dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The app shows its ZAlertDialogFragment under the tag "dialog"; the wait needs
				// both the fragment and its view.
				Fragment d = a.getSupportFragmentManager().findFragmentByTag("dialog");
				return d != null && d.getView() != null;
			}
		});
		return (ZAlertDialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	/** Taps the dialog's entry (a list of choices). */
	static void choose(FragmentActivity a, int position) {
		ListView lv = (ListView) dialog(a).getView().findViewById(R.id.lv_selections);
		// The click is made with a null view and the position as its id, which is enough for the
		// list's item listener.
		lv.performItemClick(null, position, position);
	}

	/** Taps the dialog's confirm button. */
	static void confirm(FragmentActivity a) {
		dialog(a).getView().findViewById(R.id.bt_comfirm).performClick();
	}

	static boolean refreshing(XListView xlv) {
		// Refreshing is judged only by whether the header's progress bar is visible.
		return xlv.findViewById(R.id.xlistview_header_progressbar).getVisibility() == View.VISIBLE;
	}
}
