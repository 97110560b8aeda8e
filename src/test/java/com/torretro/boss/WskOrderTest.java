/*
 * Drives the desk's customer, work-order and search pages end to end and checks both the screens
 * and the records in be.store. Each test logs in through deskLogin, seeds records, and then acts
 * through the screens. The helpers search, openOrder and enter chain view actions with waitFor,
 * because the answers come back asynchronously. Intents and results are carried between activities
 * with started, launch and result from WskSteps.
 */
package com.torretro.boss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import backend.WskApi;

import com.ab.view.pullview.AbPullToRefreshView;

import com.torretro.boss.ui.activity.CustomerDetailActivity;
import com.torretro.boss.ui.activity.OrderActivity;
import com.torretro.boss.ui.activity.OrderListActivity;
import com.torretro.boss.ui.activity.SelectLablesActivity;
import com.torretro.boss.ui.activity.SessionRoomActivity;
import com.torretro.boss.ui.activity.TextActivity;
import com.torretro.boss.ui.activity.WebViewActivity;
import com.torretro.boss.ui.activity.WskMainActivity;
import com.torretro.boss.ui.fragment.OrderListFragment;
import com.torretro.boss.ui.fragment.WskCustomerIndexFragment;
import com.torretro.boss.ui.fragment.WskSearchFragment;
import com.torretro.boss.view.ClearEditText;

/** Issue 12 (Wsk), jobs 5 to 7: customers, work orders, search; mends of issue 16. */
public class WskOrderTest extends WskSteps {

	/**
	 * The search runs from the keyboard's search action, so setting the text alone does not send
	 * it.
	 */
	static void search(TextView box, String text) {
		box.setText(text);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Opens an order from the order list page, searched by its title once the list is shown, and waits for its detail. */
	static OrderActivity openOrder(WskMainActivity main, String title) {
		// The page's ContentView is used because the load and retry views stand in for it until
		// the first answer arrives.
		View page = content(page(main, R.id.llOrder, OrderListFragment.class));
		ListView lv = (ListView) page.findViewById(R.id.lv_orders);
		TextView box = (TextView) page.findViewById(R.id.et_search);
		// A parent on the content view shows that the first page has replaced the loading views,
		// so the search below is not overtaken by that first load.
		waitFor("the first page", () -> page.getParent() != null);
		// The box keeps its text between calls, so when an earlier openOrder already searched this
		// title, no new search is sent and the filtered list is expected to still be there.
		if (!title.equals(box.getText().toString()))
			search(box, title);
		// The condition requires exactly one row and that row's title, so a stale unfiltered list
		// cannot satisfy it.
		waitFor("the order " + title, () -> data(lv).getCount() == 1 && title.equals(data(lv).getItem(0).getString("orderTitle")));
		tap(lv, 0);
		final OrderActivity order = follow(main, OrderActivity.class);
		// The detail is loaded once et_title holds the title; before that, the form fields are
		// still empty.
		waitFor("the order's detail", () -> title.equals(text(order, R.id.et_title)));
		return order;
	}

	/** Types into TextActivity opened by the order screen and confirms; gives TextActivity. */
	static TextActivity enter(OrderActivity order, int button, String text) {
		// The button is expected to start TextActivity, which started() asserts.
		click(order, button);
		Intent request = started(order, TextActivity.class);
		TextActivity t = launch(TextActivity.class, request);
		type(t, R.id.et_text, text);
		click(t, R.id.bt_confirm);
		// An input that fails the screen's check leaves TextActivity open, and result() would then
		// wait for a finish that never comes, so the result is delivered only on finish. The
		// returned activity lets a caller check that case.
		if (t.isFinishing())
			result(order, request, t);
		return t;
	}

	@Test
	public void customersAreListedSearchedAndEditedInTheirDetail() throws Exception {
		WskMainActivity main = deskLogin("13800000021", "客服小王");
		be.store.addCustomer("张三", "C001", "13900000001");
		// This customer's id is kept to read the saved record after the edit; the phone is left
		// empty.
		long li = be.store.addCustomer("李四", "C002", "").getLong("id");
		// The talk is added for the logged-in agent, and the next assertion expects this customer
		// listed first, even though it was added second.
		be.store.newTalk(agentId("13800000021"), li, 1, "你好");
		View page = content(page(main, R.id.llCustom, WskCustomerIndexFragment.class));
		ListView lv = (ListView) page.findViewById(R.id.lv_customers);
		waitForRows(lv, 2);
		assertEquals("李四", text(row(lv, 0), R.id.tv_name));
		// The one-character search narrows the two customers to one, and the detail opened next is
		// row 0 of that filtered list.
		search((TextView) page.findViewById(R.id.et_search), "李");
		waitForRows(lv, 1);

		CustomerDetailActivity detail = customer(main, 0);
		assertEquals("李四", text(detail, R.id.et_name));
		click(detail, R.id.ib_talk);
		ListView talk = (ListView) follow(detail, SessionRoomActivity.class).findViewById(R.id.mListView);
		waitForRows(talk, 1);
		assertEquals("你好", text(row(talk, 0), R.id.tv_left_content));
		// The save icon stays hidden until a field changes; emptying the name is the edit that
		// shows it.
		assertEquals(View.INVISIBLE, detail.getIvRight().getVisibility());
		type(detail, R.id.et_name, "");
		assertEquals(View.VISIBLE, detail.getIvRight().getVisibility());
		// Saving with an empty name sets the field's error and keeps the screen open.
		detail.getIvRight().performClick();
		assertEquals(app().getString(R.string.err_not_null), ((EditText) detail.findViewById(R.id.et_name)).getError().toString());
		assertFalse(detail.isFinishing());
		type(detail, R.id.et_name, "李四光");
		type(detail, R.id.et_email, "li@example.com");
		detail.getIvRight().performClick();
		assertToast(R.string.update_ok);
		assertFinished(detail);
		// The record is read back by the id kept above to check both edited fields.
		JSONObject saved = be.store.table(WskApi.CUSTOMER).get(li);
		assertEquals("李四光", saved.getString("customerName"));
		assertEquals("li@example.com", saved.getString("email"));
		// The list is still filtered by the earlier search, and the new name still matches it, so
		// row 0 is expected to show it after the reload.
		waitFor("the list refreshed", () -> "李四光".equals(text(row(lv, 0), R.id.tv_name)));
	}

	@Test
	public void anOrderIsCreatedFromTheCustomersTalkWithATypeAndLabels() throws Exception {
		WskMainActivity main = deskLogin("13800000022", "客服小张");
		// A second type is added after this one. Picking row 0 later is expected to give that
		// last-added type, whose id is kept in type.
		be.store.addOrderType("投诉");
		long type = be.store.addOrderType("咨询").getLong("id");
		for (String tag : new String[] { "退货", "发票", "换货", "售后", "会员" })
			be.store.addTag(tag);
		// This tag is added last, yet tagIdList is expected to start with it, so the list order
		// and the save order both follow the rows as shown.
		long urgent = be.store.addTag("加急").getLong("id");
		OrderListActivity list = customerWithTalk(main, "13800000022");
		ListView orders = (ListView) list.findViewById(R.id.mListView);
		// The new customer has no orders yet, so the wait is for an empty list.
		waitForRows(orders, 0);
		assertEquals(View.VISIBLE, list.getIvRight().getVisibility());
		list.getIvRight().performClick();
		Intent request = started(list, OrderActivity.class);
		OrderActivity form = launch(OrderActivity.class, request);

		// Saving before any title is typed must set the title's error and keep the form open.
		form.getIvRight().performClick();
		assertEquals(app().getString(R.string.err_not_null), ((TextView) form.findViewById(R.id.et_title)).getError().toString());
		assertFalse(form.isFinishing());

		type(form, R.id.et_title, "退货申请");
		type(form, R.id.et_content, "鞋码不对");
		// The type row gets its click listener only once the order types have loaded; clicking
		// earlier would do nothing.
		waitFor("the order types", () -> form.findViewById(R.id.rl_type).hasOnClickListeners());
		click(form, R.id.rl_type);
		pick(form, "dialog", 0);
		assertEquals("咨询", text(form, R.id.tv_type));
		click(form, R.id.ll_lable);
		Intent toLables = started(form, SelectLablesActivity.class);
		SelectLablesActivity lables = launch(SelectLablesActivity.class, toLables);
		ListView tags = (ListView) lables.findViewById(R.id.mListView);
		// Six rows are five tags plus the last one; every row is clicked to select all six.
		waitForRows(tags, 6);
		for (int i = 0; i < 6; i++)
			row(tags, i).performClick();
		lables.getIvRight().performClick();
		result(form, toLables, lables);
		// The placeholder text hides once labels are chosen.
		assertEquals(View.GONE, form.findViewById(R.id.tv_lable_text).getVisibility());
		// the six labels fit the row they were put in, margins and all
		settle();
		// The first row of the label box is reached through two levels of ViewGroup, the first
		// child of the first child.
		ViewGroup line = (ViewGroup) ((ViewGroup) ((ViewGroup) form.findViewById(R.id.lv_lable)).getChildAt(0)).getChildAt(0);
		View last = line.getChildAt(line.getChildCount() - 1);
		assertEquals(6, line.getChildCount());
		// The last label's right edge plus its right margin must stay within the row, so no label
		// overflows it.
		assertTrue(last.getRight() + ((ViewGroup.MarginLayoutParams) last.getLayoutParams()).rightMargin <= line.getWidth());
		form.getIvRight().performClick();
		assertToast(R.string.save_ok);
		// The form's result goes back to the order list, which then reloads and shows one order.
		result(list, request, form);

		waitForRows(orders, 1);
		assertEquals("退货申请", text(row(orders, 0), R.id.tv_title));
		assertEquals(app().getString(R.string.order_status_processing), text(row(orders, 0), R.id.tv_status));
		JSONObject order = be.store.table(WskApi.ORDER).list().get(0);
		assertEquals("鞋码不对", order.getString("orderDesc"));
		assertEquals(type, order.getLong("orderType"));
		assertEquals(urgent, order.getJSONArray("tagIdList").getLong(0));
		// The order is tied to the customer's only talk.
		assertEquals(be.store.table(WskApi.TALK).list().get(0).getLong("id"), order.getLong("talkId"));

		OrderActivity edit = openOrder(main, "退货申请");
		type(edit, R.id.et_title, "退货申请（加急）");
		edit.getIvRight().performClick();
		waitFor("the order saved", edit::isFinishing);
		// order is the object read before the edit, and the assertion expects that same object to
		// carry the new title.
		assertEquals("退货申请（加急）", order.getString("orderTitle"));
		// A title-only edit must keep the chosen type.
		assertEquals(type, order.getLong("orderType"));
	}

	@Test
	public void anOrderIsEditedNotedAndMailedInItsDetail() throws Exception {
		WskMainActivity main = deskLogin("13800000023", "客服小李");
		newOrder(customerWithTalk(main, "13800000023"), "退货申请");
		OrderActivity order = openOrder(main, "退货申请");
		// Only one order exists here, so its id is read from the first record.
		long id = be.store.table(WskApi.ORDER).list().get(0).getLong("id");

		enter(order, R.id.bt_add_note, "已联系客户");
		waitForRows((ListView) order.findViewById(R.id.nlv_notes), 1);
		assertToast(R.string.add_ok);
		// The note is stored as a track of this order through workOrderId.
		assertEquals("已联系客户", be.store.table(WskApi.TRACK).where("workOrderId", id).get(0).getString("trackContent"));

		// An address that fails the format check toasts an error and leaves TextActivity open, so
		// enter delivers no result.
		TextActivity bad = enter(order, R.id.bt_send, "not-an-address");
		assertToast(R.string.email_format_err);
		assertFalse(bad.isFinishing());
		enter(order, R.id.bt_send, "kehu@example.com");
		assertToast(R.string.send_ok);
		List<JSONObject> mails = be.store.table(WskApi.MAIL).list();
		// A single mail proves the rejected address was never sent.
		assertEquals(1, mails.size());
		assertEquals("kehu@example.com", mails.get(0).getString("to"));

		click(order, R.id.bt_close);
		// Cancelling the close dialog leaves the order open, so the title can still be edited and
		// saved.
		dialog(order, "dialog").findViewById(R.id.bt_cancel).performClick();
		type(order, R.id.et_title, "退货申请（已处理）");
		order.getIvRight().performClick();
		assertToast(R.string.save_ok);
		assertFinished(order);
		assertEquals("退货申请（已处理）", be.store.table(WskApi.ORDER).get(id).getString("orderTitle"));
	}

	@Test
	public void anOrderIsMergedWithAnotherOfTheCustomerThenClosed() throws Exception {
		WskMainActivity main = deskLogin("13800000024", "客服小赵");
		OrderListActivity list = customerWithTalk(main, "13800000024");
		newOrder(list, "退货申请");
		newOrder(list, "换货申请");
		OrderActivity second = openOrder(main, "换货申请");
		// The second order gets a note so that the merge has a track to carry over.
		enter(second, R.id.bt_add_note, "想换大一码");
		waitForRows((ListView) second.findViewById(R.id.nlv_notes), 1);
		second.finish();

		OrderActivity first = openOrder(main, "退货申请");
		// Row 0 of the merge dialog is expected to be the customer's other order.
		click(first, R.id.bt_merge);
		pick(first, "dialog", 0);
		assertToast(R.string.opt_ok);
		assertFinished(first);
		List<JSONObject> left = be.store.table(WskApi.ORDER).list();
		assertEquals(1, left.size());
		assertEquals("退货申请", left.get(0).getString("orderTitle"));
		// The remaining order is expected to hold two tracks after the merge, although the test
		// added a note only to the other one.
		assertEquals(2, be.store.table(WskApi.TRACK).where("workOrderId", left.get(0).getLong("id")).size());

		OrderActivity merged = openOrder(main, "退货申请");
		// The reopened detail shows both tracks in its notes list.
		assertEquals(2, data((ListView) merged.findViewById(R.id.nlv_notes)).getCount());
		click(merged, R.id.bt_close);
		confirm(merged);
		assertToast(R.string.close_ok);
		assertFinished(merged);
		assertEquals(4, be.store.table(WskApi.ORDER).get(left.get(0).getLong("id")).getInt("status"));
		// The order list page is already in the fragment manager from openOrder, so it is looked
		// up rather than opened again from the menu.
		ListView lv = (ListView) content(main.findFragment(OrderListFragment.class)).findViewById(R.id.lv_orders);
		waitFor("the closed order", () -> app().getString(R.string.order_status_closed).equals(text(row(lv, 0), R.id.tv_status)));
		tap(lv, 0);
		// Opening a closed order passes closed=true to OrderActivity.
		assertTrue(started(main, OrderActivity.class).getBooleanExtra("closed", false));
	}

	@Test
	public void searchFindsOrdersKnowledgeAndCustomersAndAKnowledgeRowOpensItsLink() throws Exception {
		WskMainActivity main = deskLogin("13800000025", "客服小孙");
		newOrder(customerWithTalk(main, "13800000025"), "退货申请");
		be.store.addCustomer("李四", "C002", "");
		be.store.addFaq("如何退货", "七天内可退货", "http://portal.example/faq/1");
		be.store.addFaq("如何开发票", "在订单页申请", "http://portal.example/faq/2");
		// The fragment's own view is used here, not content(), and the box is found by class
		// because it is made in code without an id.
		View page = page(main, R.id.llSearch, WskSearchFragment.class).getView();
		ClearEditText box = find(page, ClearEditText.class);
		ListView lv = (ListView) page.findViewById(R.id.mListView);

		// The orders tab is the one selected at first, so the first search lists orders.
		search(box, "退货");
		waitFor("the order", () -> data(lv).getCount() == 1 && "退货申请".equals(data(lv).getItem(0).getString("orderTitle")));
		((RadioButton) page.findViewById(R.id.rb_kb)).performClick();
		waitFor("the knowledge", () -> data(lv).getCount() == 1 && "如何退货".equals(data(lv).getItem(0).getString("question")));
		View kb = row(lv, 0);
		assertEquals(View.GONE, kb.findViewById(R.id.ll_kb_detail).getVisibility());
		kb.findViewById(R.id.tb_show_detail).performClick();
		// row() builds a new view from the adapter on every call, so fetching again shows the
		// expanded state kept behind the list rather than the clicked view's own state.
		kb = row(lv, 0);
		assertEquals(View.VISIBLE, kb.findViewById(R.id.ll_kb_detail).getVisibility());
		assertEquals("七天内可退货", text(kb, R.id.tv_kb_desc));
		kb.findViewById(R.id.bt_kb_link).performClick();
		Intent web = started(main, WebViewActivity.class);
		assertEquals("http://portal.example/faq/1", web.getStringExtra("url"));

		search(box, "李");
		// On the knowledge tab, this query matches no question, so the list becomes empty before
		// the tab changes.
		waitForRows(lv, 0);
		((RadioButton) page.findViewById(R.id.rb_customer)).performClick();
		waitFor("the customer", () -> data(lv).getCount() == 1 && "李四".equals(data(lv).getItem(0).getString("customerName")));
		tap(lv, 0);
		// The detail screen receives the customer as a JSON string in its detail extra.
		assertEquals("C002", new JSONObject(started(main, CustomerDetailActivity.class).getStringExtra("detail")).getString("customerNumber"));
		// Tapping a customer starts exactly one screen.
		assertNull(nextStarted(main));
	}
	@Test
	public void aSearchReplacesTheNextPageStillComingAndAFailedNextPageEndsItsLoading() throws Exception {
		WskMainActivity main = deskLogin("13800000026", "客服小秦");
		// Twenty-one customers plus one more make 22, so the first page stops at 20 and a next
		// page exists.
		for (int i = 1; i <= 21; i++)
			be.store.addCustomer("客户" + i, "C" + i, "");
		be.store.addCustomer("张三", "C100", "");
		WskCustomerIndexFragment f = page(main, R.id.llCustom, WskCustomerIndexFragment.class);
		ListView lv = (ListView) content(f).findViewById(R.id.lv_customers);
		AbPullToRefreshView pull = (AbPullToRefreshView) content(f).findViewById(R.id.abpull);
		TextView box = (TextView) content(f).findViewById(R.id.et_search);
		waitForRows(lv, 20);
		// the next page's answer is in before the search is sent
		f.onFooterLoad(pull);
		while (shadowOf(Looper.getMainLooper()).isIdle())
			Thread.sleep(10);
		search(box, "张三");
		waitFor("the search alone", () -> data(lv).getCount() == 1 && "张三".equals(data(lv).getItem(0).getString("customerName")));

		search(box, "");
		// Clearing the search brings back the first 20 rows.
		waitForRows(lv, 20);
		// The last row is selected so the pull view is at the list's end and accepts a pull-up.
		lv.setSelection(19);
		settle();
		// After be.stop(), the next page the drag asks for is expected to fail rather than add
		// rows.
		be.stop();
		long t = SystemClock.uptimeMillis();
		// A drag from y 400 up to 100 in 10-pixel steps, each event 10 ms later than the last.
		// Event times run from t to t + 400 so the gesture looks continuous.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
		for (int y = 390; y >= 100; y -= 10)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y, MotionEvent.ACTION_MOVE, 50, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 50, 100, 0));
		// A positive scroll means the footer opened and a next page was requested.
		assertTrue("no next page asked for", pull.getScrollY() > 0);
		// After the failed request, the footer must scroll back to 0 and the row count stay at 20.
		waitFor("the loading bar gone", () -> pull.getScrollY() == 0);
		assertEquals(20, data(lv).getCount());
	}
}
