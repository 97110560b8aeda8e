/*
 * Helpers shared by the desk tests. deskLogin registers and logs in an agent; page opens a
 * sliding-menu page; data, row and tap reach the JSON rows behind a ListView; dialog, pick and
 * confirm work the tagged dialog. Robolectric records started intents instead of switching
 * screens, so started, launch and result carry intents and results between activities by hand. The
 * node, nodeAgent and heard fields tie one started NodeService to its agent and its broadcast
 * count: startNode fills them and stopNode waits on them before destroying the service.
 */
package com.torretro.boss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import backend.WskApi;

import com.drasalin.adapter.JSONArrayBaseAdapter;
import com.drasalin.fragment.ZReloadFragment;
import com.koushikdutta.async.AsyncServer;
import com.torretro.boss.service.NodeService;
import com.torretro.boss.ui.activity.CustomerDetailActivity;
import com.torretro.boss.ui.activity.OrderActivity;
import com.torretro.boss.ui.activity.OrderListActivity;
import com.torretro.boss.ui.activity.WskLoginActivity;
import com.torretro.boss.ui.activity.WskMainActivity;
import com.torretro.boss.ui.fragment.WskCustomerIndexFragment;
import com.torretro.boss.ui.fragment.WskSessionPauseFragement;
import com.torretro.boss.ui.fragment.WskSessionProcessedFragement;
import com.torretro.boss.ui.fragment.WskSessionProcessingFragement;
import com.torretro.boss.ui.fragment.WskSessionUntreatedFragement;

/** Shared steps of the customer-service desk's tests (issue 12): log in, the menu, lists, dialogs, results. */
public abstract class WskSteps extends AppTestCase {

	/** The NodeService a test started, destroyed after it (which disconnects its socket). */
	ServiceController<NodeService> node;
	/**
	 * The agent given to startNode. stopNode sums the whispers over that agent's socket records.
	 */
	long nodeAgent;
	/** How many whispers NodeService has broadcast. */
	final int[] heard = { 0 };
	/** The desk deskLogin opened. */
	ActivityController<WskMainActivity> desk;

	@Before
	public void noUnreadTalks() {
		// These counts are static, so without clearing them one test's unread counts would carry
		// into the next.
		WskSessionUntreatedFragement.mCounts.clear();
		WskSessionProcessingFragement.mCounts.clear();
		WskSessionPauseFragement.mCounts.clear();
		WskSessionProcessedFragement.mCounts.clear();
	}

	/**
	 * Lets the calls still under way (list reloads after a broadcast) end against this test's stand-in, not
	 * the next one's, which would answer 302. Destroys the node after the whispers sent to it were handled:
	 * NodeService handles them on AndroidAsync's thread, and an exception there (Robolectric torn down under
	 * it) after disconnect() kills that thread.
	 */
	@After
	public void stopNode() {
		settle();
		if (node != null) {
			// Waits until the receiver has counted as many broadcasts as the whispers recorded
			// across every socket record of the agent. A missing field counts as 0 through optInt.
			waitFor("the whispers handled", () -> {
				int sent = 0;
				for (JSONObject s : be.store.table(WskApi.SOCKET).where("userId", nodeAgent))
					sent += s.optInt("whispers");
				return heard[0] == sent;
			});
			node.destroy();
		}
	}

	/** The desk's login form, as its launcher entry opens it. */
	static WskLoginActivity loginForm() {
		return launch(WskLoginActivity.class, new Intent(app(), WskLoginActivity.class));
	}

	/** Registers an agent in the stand-in and logs in through the desk's form; returns the desk. */
	WskMainActivity deskLogin(String phone, String name) {
		// Every agent gets the same password, which the form below types.
		be.store.addUser(phone, "pass1234", name);
		WskLoginActivity login = loginForm();
		type(login, R.id.tvUserName, phone);
		type(login, R.id.tvPassword, "pass1234");
		click(login, R.id.btLogin);
		// The main activity is built from the intent the login started and taken through setup. It
		// is kept in desk so a later step can reach its controller.
		desk = Robolectric.buildActivity(WskMainActivity.class, started(login, WskMainActivity.class)).setup();
		return desk.get();
	}

	long agentId(String phone) {
		// optLong yields 0 when the user record has no id.
		return be.store.userByLoginName(phone).optLong("id");
	}

	/** Creates the NodeService the app started and waits until its socket has taken the connect frame. */
	void startNode(final long agentId) {
		// The service intent is taken from the application's queue and checked to be NodeService's
		// before anything else is built from it.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull("NodeService was not started", started);
		assertEquals(NodeService.class.getName(), started.getComponent().getClassName());
		// Each chat broadcast increments heard, which stopNode compares with the whispers sent.
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard[0]++;
			}
		}, new IntentFilter(NodeService.ACTION_RECEIVER_NODE_CHAT_MSG));
		// AndroidAsync sets the socket's callbacks up on this thread once the handshake went out: were the
		// answers handled on its AsyncServer thread before that, the first poll's "1::" would be dropped and
		// the connect never end (NodeService.onDestroy's future.get() then waits for ever). That thread
		// waits until the service is created, as a device's slower network makes it.
		final CountDownLatch setUp = new CountDownLatch(1);
		// This blocking task parks AsyncServer's thread until the latch opens, so nothing it runs
		// can overtake the service's creation.
		AsyncServer.getDefault().post(() -> {
			try {
				setUp.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		ServiceController<NodeService> created;
		try {
			created = Robolectric.buildService(NodeService.class, started).create();
		} finally {
			// The latch is released in finally, so AsyncServer's thread is freed even when
			// create() throws; otherwise it would stay blocked for the rest of the run.
			setUp.countDown();
		}
		waitFor("the desk's socket", () -> {
			for (JSONObject s : be.store.table(WskApi.SOCKET).where("userId", agentId)) {
				// An open socket with no pending frames has taken the connect frame, so the
				// service is connected.
				if (s.optBoolean("open") && s.optJSONArray("frames").length() == 0)
					return true;
			}
			return false;
		});
		// The fields are set only once the socket is connected, so stopNode waits for and destroys
		// only a service that got this far.
		node = created;
		nodeAgent = agentId;
	}

	/** Taps a row of the sliding menu and gives the page it shows. */
	static <T extends Fragment> T page(final WskMainActivity main, int row, final Class<T> c) {
		main.getMenu().findViewById(row).performClick();
		// Waiting for a visible fragment with a view keeps callers from reading a page that is
		// still attaching.
		waitFor(c.getSimpleName(), () -> main.findFragment(c) != null && main.findFragment(c).isVisible()
				&& main.findFragment(c).getView() != null);
		return c.cast(main.findFragment(c));
	}

	/** A page's own layout (its load and retry views take its place until the first answer came). */
	static View content(Fragment page) {
		return ((ZReloadFragment) page).getContentView();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void waitForText(final View v, final int id, final String expected) {
		waitFor(expected, () -> v.findViewById(id).getVisibility() == View.VISIBLE && expected.equals(text(v, id)));
	}

	/** The first view of the class under root (views made in code have no id). */
	static <T extends View> T find(View root, Class<T> c) {
		// The search is depth-first and pre-order, and root itself counts. It gives null when no
		// view of the class is found.
		if (c.isInstance(root))
			return c.cast(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T t = find(((ViewGroup) root).getChildAt(i), c);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** The JSON rows behind a list (past XListView's header and footer). */
	static JSONArrayBaseAdapter data(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// XListView wraps the JSON adapter in a HeaderViewListAdapter, so the wrapped adapter is
		// unwrapped; a plain adapter is cast directly.
		return (JSONArrayBaseAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	static void waitForRows(final ListView lv, final int n) {
		waitFor(n + " rows", () -> data(lv).getCount() == n);
	}

	/** Row i as the list draws it. */
	static View row(ListView lv, int i) {
		// A null convertView makes the adapter inflate a fresh row, so each call reflects the
		// current data.
		return data(lv).getView(i, null, lv);
	}

	static void tap(ListView lv, int i) {
		// Header rows come before the data rows, so position 0 of the data sits after them. The
		// same number is passed as both position and id.
		int p = i + lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
	}

	/** The dialog the activity shows under the tag, once it is there. */
	static View dialog(final FragmentActivity a, final String tag) {
		waitFor("a dialog", () -> {
			DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
			// The fragment, its view and a showing dialog must all exist; a dialog fragment that
			// has been added but not yet shown is not enough.
			return d != null && d.getView() != null && d.getDialog().isShowing();
		});
		return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView();
	}

	/** Picks a row of the selection dialog. */
	static void pick(FragmentActivity a, String tag, int position) {
		tap((ListView) dialog(a, tag).findViewById(R.id.lv_selections), position);
	}

	static void confirm(FragmentActivity a) {
		dialog(a, "dialog").findViewById(R.id.bt_comfirm).performClick();
	}

	/** The Intent the activity started, once it did, checked to be for class c. */
	static Intent started(final Activity from, Class<?> c) {
		final Intent[] next = new Intent[1];
		// The assignment inside the condition keeps the non-null intent that ended the wait, so it
		// can be returned.
		waitFor("a screen started from " + from.getClass().getSimpleName(), () -> (next[0] = nextStarted(from)) != null);
		assertEquals(c.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** The result of a finished screen goes back to the one that started it with request. */
	static void result(Activity to, Intent request, final Activity finished) {
		waitFor(finished.getClass().getSimpleName() + " to finish", () -> finished.isFinishing());
		// Hands the finished screen's result code and data to the opener as the answer to request,
		// which Robolectric does not do by itself.
		shadowOf(to).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Opens a customer from the customers page and waits for their detail (with the talk buttons). */
	static CustomerDetailActivity customer(WskMainActivity main, int row) {
		ListView lv = (ListView) content(page(main, R.id.llCustom, WskCustomerIndexFragment.class)).findViewById(R.id.lv_customers);
		waitFor("customers", () -> data(lv).getCount() > row);
		tap(lv, row);
		final CustomerDetailActivity detail = follow(main, CustomerDetailActivity.class);
		// ll_to becomes visible once the detail has loaded, which the talk and order buttons need.
		waitFor("the detail", () -> detail.findViewById(R.id.ll_to).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** From the customer's detail, their orders (whose add icon creates one for their talk). */
	static OrderListActivity orders(CustomerDetailActivity detail) {
		click(detail, R.id.ib_order);
		return follow(detail, OrderListActivity.class);
	}

	/** Creates an order through the order form with just a title; back in the list it shows. */
	static void newOrder(OrderListActivity list, String title) {
		// The row count is taken before saving, so the wait below expects exactly one more row.
		final int n = data((ListView) list.findViewById(R.id.mListView)).getCount();
		list.getIvRight().performClick();
		Intent request = started(list, OrderActivity.class);
		OrderActivity form = launch(OrderActivity.class, request);
		type(form, R.id.et_title, title);
		form.getIvRight().performClick();
		result(list, request, form);
		waitForRows((ListView) list.findViewById(R.id.mListView), n + 1);
	}

	/** A fresh agent with a customer who wrote in, and that customer's orders screen. */
	OrderListActivity customerWithTalk(WskMainActivity main, String phone) throws Exception {
		JSONObject c = be.store.addCustomer("张三", "C001", "13900000001");
		// The talk is added for the agent, and customer(main, 0) opens row 0, where the customer
		// who wrote in is expected first.
		be.store.newTalk(agentId(phone), c.getLong("id"), 1, "我要退货");
		return orders(customer(main, 0));
	}

	static void assertToast(int id) {
		waitForToast(app().getString(id));
	}

	static void assertFinished(Activity a) {
		assertTrue(a.getClass().getSimpleName() + " is still open", a.isFinishing());
	}
}
