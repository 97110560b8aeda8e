/*
 * Checks the managers' approval flow from end to end. In the first test, a user picks 21 people
 * for a group chat, paging the picker through its footer and confirming the prompt at the 21st
 * tick. The same user then opens the audit list from the team's menu, checks the request's member
 * count and member grid, agrees, and the test reads the approved state back from the store. In the
 * second test, one member publishes an activity and a third member loads the activity page. The
 * founder agrees to the activity from the audit list, after which the third member sees it listed.
 */
package com.torretro.boss;

import static com.torretro.boss.AssociationManageTest.menu;
import static com.torretro.boss.AssociationManageTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import backend.BsChatApi;
import backend.Store;

import com.torretro.boss.adapter.CheckUserAdapter;
import com.torretro.boss.core.fragment.PullListFragment;
import com.torretro.boss.model.User;
import com.torretro.boss.ui.activity.ActionActivity;
import com.torretro.boss.ui.activity.AssociationManageActivity;
import com.torretro.boss.ui.activity.BsMainActivity;
import com.torretro.boss.ui.activity.ChatActionAuditActivity;
import com.torretro.boss.ui.activity.ChatMembersManagersActivity;
import com.torretro.boss.ui.activity.CheckUserActivity;
import com.torretro.boss.ui.activity.SendActionActivity;
import com.torretro.boss.ui.fragment.CheckUserFragment;

/** Issue 10, job 11: the managers approve a group chat of more than 20, and a member's activity. */
public class AssociationAuditTest extends AppTestCase {

	/** Taps 查看更多 at the foot of the list. */
	static void loadMore(ListView lv) {
		// The list comes wrapped in a HeaderViewListAdapter, so the footers are the last
		// getFootersCount positions; each one is built and searched for the footer's clickable
		// content.
		HeaderViewListAdapter h = (HeaderViewListAdapter) lv.getAdapter();
		// With one header, 20 rows and one footer, getCount is 22, so only position 21 is tried.
		for (int i = h.getCount() - h.getFootersCount(); i < h.getCount(); i++) {
			View more = h.getView(i, null, lv).findViewById(R.id.xlistview_footer_content);
			if (more != null) {
				more.performClick();
				return;
			}
		}
		// Reached when no footer view holds that id.
		throw new AssertionError("no footer");
	}

	/** Ticks each shown member of the picker's page that is still to pick; the 21st asks first. */
	static void tickAll(CheckUserActivity picker, List<String> toPick) {
		CheckUserFragment page = ChatSteps.page(picker);
		CheckUserAdapter a = page.getCheckUserAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			User u = a.getItem(i);
			// remove both tells whether this row is wanted and crosses it off. A second call over
			// the same page therefore skips members already ticked, and the caller can check that
			// the list ends up empty.
			if (toPick.remove(u.getUserName())) {
				// Read before the click: with 20 already selected, the next tick brings up a
				// dialog that confirm answers, while ticks 1 to 20 need no answer.
				boolean asks = a.getSelectedsSize() == 20;
				// Clicking a freshly built row view fires the listener the adapter attached, as a
				// tap would.
				a.getView(i, null, page.xlv).performClick();
				if (asks)
					WskSteps.confirm(picker);
			}
		}
	}

	@Test
	public void aGroupChatOfMoreThan20IsAgreedAndItsMembersShown() throws Exception {
		// team[0] is read below to find the group row by its extraInt1.
		long[] team = new long[1];
		BsMainActivity main = ChatSteps.bigTeam(this, team, 21);
		AssociationSteps.listsRefreshed();
		CheckUserActivity picker = ChatSteps.picker(main);
		final List<String> toPick = new ArrayList<String>();
		for (int i = 1; i <= 21; i++)
			toPick.add("成员" + i);
		// The first page does not hold everyone, so those left in toPick are ticked after more
		// rows are loaded.
		tickAll(picker, toPick);
		final ListView page = ChatSteps.page(picker).xlv;
		loadMore(page);
		// The picker's full list holds 22 rows once the second page has arrived.
		waitFor("all 22 members", () -> rows(page).getCount() == 22);
		tickAll(picker, toPick);
		// All 21 were found and ticked across the two pages.
		assertEquals(0, toPick.size());
		// The title bar's right button submits the request, and the text that appears confirms it
		// went in for review.
		picker.getIvRight().performClick();
		AssociationSteps.waitForShown("群聊申请已提交，请等待审核！");

		// The same logged-in user opens the audit list from the team's management menu.
		AssociationManageActivity menu = menu(main, ChatSteps.TEAM);
		click(menu, R.id.bt_manage_chat_action);
		ChatActionAuditActivity audit = follow(menu, ChatActionAuditActivity.class);
		final ListView list = (ListView) audit.findViewById(R.id.xlv);
		waitFor("the request", () -> rows(list).getCount() == 1);
		View row = rows(list).getView(0, null, list);
		assertEquals("甲发起的群聊", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("群聊人数：", ((TextView) row.findViewById(R.id.tv_type_num)).getText().toString());
		// 22 is the 21 picked plus the requester, whom the grid lists first.
		assertEquals("22", ((TextView) row.findViewById(R.id.tv_number)).getText().toString());

		row.performClick();
		ChatMembersManagersActivity members = follow(audit, ChatMembersManagersActivity.class);
		final GridView grid = (GridView) members.findViewById(R.id.gv_members);
		waitFor("the requested members", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 22);
		assertEquals("甲", ((JSONObject) grid.getAdapter().getItem(0)).getString("userName"));

		// The agree button of the row built earlier still carries the adapter's listener, so it
		// acts on the first request.
		row.findViewById(R.id.bt_agree).performClick();
		// examine turns to B once the request is agreed; the row is then rebuilt to read the new
		// button state.
		waitFor("the request agreed", () -> "B".equals(((JSONObject) rows(list).getItem(0)).optString("examine")));
		row = rows(list).getView(0, null, list);
		assertEquals("已同意", ((TextView) row.findViewById(R.id.bt_agree)).getText().toString());
		assertFalse(row.findViewById(R.id.bt_agree).isEnabled());
		// The store holds the group with all 22 member ids, and both the chat-side approve row and
		// the team's approval row are marked B.
		JSONObject group = be.store.table(BsChatApi.GROUP).first("extraInt1", team[0]);
		assertEquals(22, group.getJSONArray("memberIds").length());
		assertEquals("B", be.store.table(BsChatApi.APPROVE).list().get(0).getString("examine"));
		assertEquals("B", be.store.table(Store.APPROVAL).list().get(0).getString("examine"));
	}

	/** The other members see a member's activity once a manager agreed; its request opens it. */
	@Test
	public void aMembersActivityIsShownToTheOthersOnceAManagerAgrees() throws Exception {
		// other is a third member, not the publisher, who sees the activity only after the
		// approval.
		String team = AssociationManageTest.TEAM, founder = AssociationManageTest.FOUNDER, other = "13810000003";
		BsMainActivity main = ContentSteps.founder(this, founder, "张三", team);
		long teamId = ContentSteps.teamId(this, team);
		main = ContentSteps.join(this, main, founder, teamId, team, AssociationManageTest.MEMBER, "李四");
		main = ContentSteps.join(this, main, founder, teamId, team, other, "王五");
		main = ContentSteps.switchUser(main, AssociationManageTest.MEMBER);
		AssociationManageTest.publishAsMember(main, ContentSteps.trends(main, team), 0, SendActionActivity.class,
				"登山活动", "发布成功");
		main = ContentSteps.switchUser(main, other);
		// The third member loads the activity page once before the approval.
		ContentSteps.refresh(ContentSteps.page(ContentSteps.trends(main, team), 1), 0);

		main = ContentSteps.switchUser(main, founder);
		AssociationManageActivity menu = menu(main, team);
		click(menu, R.id.bt_manage_chat_action);
		ChatActionAuditActivity audit = follow(menu, ChatActionAuditActivity.class);
		final ListView list = (ListView) audit.findViewById(R.id.xlv);
		waitFor("the request", () -> rows(list).getCount() == 1);
		View row = rows(list).getView(0, null, list);
		assertEquals("登山活动", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		row.performClick();
		// Opening the request shows the activity itself; that screen is closed again so the audit
		// list is back for the agree click.
		follow(audit, ActionActivity.class).finish();
		row.findViewById(R.id.bt_agree).performClick();
		waitFor("the request agreed", () -> "B".equals(((JSONObject) rows(list).getItem(0)).optString("examine")));

		main = ContentSteps.switchUser(main, other);
		PullListFragment actions = ContentSteps.page(ContentSteps.trends(main, team), 1);
		// waitRows waits for one row on the activity page, and that row must be the approved
		// activity.
		assertEquals("登山活动", ContentSteps.waitRows(actions, 1).getJSONObject(0).getString("titleName"));
	}
}
