/*
 * Tests system messages and their badges, posters newer than the last one seen, the cards tab with
 * search and card detail, phone privacy, and the tabs of the user's own lists. The static helpers
 * wait on asynchronous loads through waitFor, and the tests seed users, reminders and posters in
 * the backend's store before logging in.
 */
package com.torretro.boss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.drasalin.adapter.JABaseAdapter;
import com.torretro.boss.adapter.CheckUserAdapter;
import com.torretro.boss.adapter.VcardsPagerAdapter;
import com.torretro.boss.model.User;
import com.torretro.boss.ui.activity.BsLoginActivity;
import com.torretro.boss.ui.activity.BsMainActivity;
import com.torretro.boss.ui.activity.BsMyApplyActivity;
import com.torretro.boss.ui.activity.BsMyCollectActivity;
import com.torretro.boss.ui.activity.BsMyReleaseActivity;
import com.torretro.boss.ui.activity.BsUpdateInfoActivity;
import com.torretro.boss.ui.activity.ChatRoomActivity;
import com.torretro.boss.ui.activity.ShowADActivity;
import com.torretro.boss.ui.activity.SystemMsgActivity;
import com.torretro.boss.ui.activity.VcardActivity;
import com.torretro.boss.ui.activity.WebViewActivity;
import com.torretro.boss.ui.fragment.BsVcardFragment;
import com.torretro.boss.ui.fragment.CheckUserFragment;
import com.torretro.boss.utils.SPUtil;

/** Issue 8, jobs 11 to 14: system messages, posters, the cards tab and the user's own lists. */
public class HomeTest extends AppTestCase {

	/** Waits until the badge shows the count (gone for 0). */
	static void waitForBadge(final View badge, final int count) {
		// A count of 0 means the badge is GONE, not that it shows "0".
		waitFor("the badge " + count, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				if (count == 0)
					return badge.getVisibility() == View.GONE;
				return badge.getVisibility() == View.VISIBLE
						&& String.valueOf(count).equals(((TextView) badge).getText().toString());
			}
		});
	}

	@Test
	public void systemMessagesAreReadOneByOneOrAllAndTheBadgeFollows() throws Exception {
		// Three unread reminders are added; the list must show the one added last first.
		long me = be.store.addUser("13600000001", "pass1234", "消息").getLong("id");
		be.store.addRemind(me, 14, 1, "请缴纳年费");
		be.store.addRemind(me, 15, 1, "商会发布了新通知");
		be.store.addRemind(me, 12, 1, "有人评论了你的动态");
		BsMainActivity main = AssociationSteps.loginAs("13600000001", "pass1234");
		waitForBadge(main.findViewById(R.id.tv_remind_count), 3);
		View my = AccountTest.myTab(main);
		waitForBadge(my.findViewById(R.id.tv_remind_count), 3);
		my.findViewById(R.id.tv_system_msg).performClick();
		SystemMsgActivity msgs = follow(main, SystemMsgActivity.class);
		final ListView list = (ListView) msgs.findViewById(R.id.xlv);
		waitFor("the messages", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AssociationSteps.adapter(list).getCount() == 3;
			}
		});
		final JABaseAdapter rows = AssociationSteps.adapter(list);
		assertEquals("有人评论了你的动态", rows.getItem(0).getString("description"));
		View first = rows.getView(0, null, list);
		assertEquals(View.VISIBLE, first.findViewById(R.id.v_read).getVisibility());
		// Opening one message marks only that message read: the badge goes from 3 to 2 and its dot
		// hides, while row 1 stays unread.
		first.performClick();
		waitForBadge(main.findViewById(R.id.tv_remind_count), 2);
		assertEquals(0, be.store.table(backend.Store.REMIND).get(3).getInt("unread"));
		assertEquals(View.GONE, rows.getView(0, null, list).findViewById(R.id.v_read).getVisibility());
		assertEquals(1, rows.getItem(1).getInt("unread"));
		// The right button marks all as read; both badges go GONE and the reloaded list shows
		// every row with unread 0.
		ProfileTest.rightButton(msgs).performClick();
		waitForBadge(main.findViewById(R.id.tv_remind_count), 0);
		waitForBadge(my.findViewById(R.id.tv_remind_count), 0);
		waitFor("the list reloaded", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				JABaseAdapter a = AssociationSteps.adapter(list);
				return a.getCount() == 3 && a.getItem(1).getInt("unread") == 0 && a.getItem(2).getInt("unread") == 0;
			}
		});
	}

	static byte[] png(int color) {
		// Builds a 40 by 20 bitmap of one colour and encodes it as PNG in memory, so each poster
		// gets a distinct image.
		Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static ShowADActivity posters(BsMainActivity main, final int count) {
		ShowADActivity ad = follow(main, ShowADActivity.class);
		final ViewPager pager = (ViewPager) ad.findViewById(R.id.view_pager);
		waitFor(count + " posters", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for the child views as well as the adapter count, because the test reads
				// pages through getChildAt.
				return pager.getAdapter().getCount() == count && pager.getChildCount() == count;
			}
		});
		return ad;
	}

	@Test
	public void postersNewerThanTheLastSeenShowOnTheHomeScreen() throws Exception {
		be.store.addPoster("开业大吉", png(Color.BLUE));
		long second = be.store.addPoster("年会", png(Color.YELLOW)).getLong("id");
		BsMainActivity main = login("13600000002", "pass1234", "海报");
		// With both posters new, both show, and the last seen id becomes the second poster's id.
		ShowADActivity ad = posters(main, 2);
		assertEquals(second, SPUtil.getPosterLastId());
		ViewPager pager = (ViewPager) ad.findViewById(R.id.view_pager);
		pager.getChildAt(0).findViewById(R.id.iv_img).performClick();
		WebViewActivity detail = follow(ad, WebViewActivity.class);
		assertEquals("广告详情", ContentSteps.title(detail));

		BsMainActivity next = follow(launch(BsLoginActivity.class, new Intent(app(), BsLoginActivity.class)),
				BsMainActivity.class);
		// A later login with no newer poster starts nothing after the home screen.
		settle();
		assertNull(nextStarted(next));

		long third = be.store.addPoster("新品", png(Color.GREEN)).getLong("id");
		BsMainActivity later = follow(launch(BsLoginActivity.class, new Intent(app(), BsLoginActivity.class)),
				BsMainActivity.class);
		// Only the poster newer than the stored id shows: 1 page, not 3.
		posters(later, 1);
		assertEquals(third, SPUtil.getPosterLastId());
		// the My tab's poster button shows them all again
		AccountTest.myTab(later).findViewById(R.id.bt_poster).performClick();
		// From the My tab, all 3 posters show regardless of the last seen id.
		posters(later, 3);
	}

	/** The cards tab's page of the team, once its members are listed. */
	static CheckUserFragment cardsPage(final BsMainActivity main, final String teamName, final int members) {
		main.findViewById(R.id.rb_vcard).performClick();
		final CheckUserFragment[] page = new CheckUserFragment[1];
		waitFor(members + " cards of " + teamName, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The pager is looked up again on every poll, and the page is chosen by title
				// matching teamName, not by position.
				ViewPager pager = (ViewPager) main.findFragment(BsVcardFragment.class).getView().findViewById(R.id.pager);
				VcardsPagerAdapter a = (VcardsPagerAdapter) pager.getAdapter();
				for (int i = 0; i < a.getCount(); i++) {
					if (teamName.equals(a.getPageTitle(i)))
						page[0] = a.getItem(i);
				}
				return page[0].getCheckUserAdapter().getCount() == members;
			}
		});
		return page[0];
	}

	/** Taps the card's row in the page's list. */
	static void tapCard(CheckUserFragment page, String userName) {
		CheckUserAdapter a = page.getCheckUserAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (userName.equals(((User) a.getItem(i)).getUserName())) {
				// The row is rebuilt with a null convertView and clicked; the first name that
				// matches wins.
				a.getView(i, null, page.xlv).performClick();
				return;
			}
		}
		throw new AssertionError("no card of " + userName);
	}

	/** The member's card opened from the cards tab, once its detail came. */
	VcardActivity openCard(final BsMainActivity main, CheckUserFragment page, String userName) {
		tapCard(page, userName);
		final Intent[] next = new Intent[1];
		waitFor("the card started", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The assignment keeps the intent that made the condition true.
				return (next[0] = nextStarted(main)) != null;
			}
		});
		final VcardActivity card;
		// As on a phone, the detail comes after the screen's first frame (Robolectric would run the answer
		// between onCreate and the first layout): the stand-in answers once the card is laid out.
		synchronized (be.store) {
			card = launch(VcardActivity.class, next[0]);
			// Idling the main looper for 100 ms lets the card lay out, which the isShown assertion
			// then checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertTrue(card.findViewById(R.id.tv_area).isShown());
		}
		waitFor("the card's detail", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The phone field fills in only once the detail answer arrives.
				return !text(card, R.id.tv_phone).isEmpty();
			}
		});
		return card;
	}

	@Test
	public void theCardsTabListsEachTeamsMembersAndOpensTheirCards() throws Exception {
		BsMainActivity founder = login("13500000001", "pass1234", "会长甲");
		long teamId = AssociationSteps.createAssociation(be, founder, "建材商会");
		be.store.addUser("13500000002", "abc123", "会员乙");
		BsMainActivity member = AccountTest.switchUser(founder, "13500000002", "abc123");
		AssociationSteps.applyToJoin(member, "建材商会");
		founder = AccountTest.switchUser(member, "13500000001", "pass1234");
		AssociationSteps.approve(founder, teamId, "会员乙");
		// The team's 2 cards are the founder and the new member.
		final CheckUserFragment page = cardsPage(founder, "建材商会", 2);
		final EditText search = page.et_search;
		// "会员" matches 会员乙 but not 会长甲, so the search leaves 1 card.
		search.setText("会员");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor("the search", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return page.getCheckUserAdapter().getCount() == 1;
			}
		});
		VcardActivity card = openCard(founder, page, "会员乙");
		assertEquals("会员乙", text(card, R.id.tv_name));
		assertEquals(4, ((ViewPager) card.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals("13500000002", text(card, R.id.tv_phone));
		assertEquals("未填写简介", text(card, R.id.tv_desc));
		assertTrue(card.findViewById(R.id.bt_call_phone).isEnabled());
		click(card, R.id.bt_call_phone);
		Intent dial = nextStarted(card);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13500000002", dial.getDataString());
		click(card, R.id.bt_chat);
		Intent chat = nextStarted(card);
		assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());

		member = AccountTest.switchUser(founder, "13500000002", "abc123");
		BsUpdateInfoActivity info = ProfileTest.openProfile(member);
		// Ticking phone secrecy saves viewPhone as "0". The founder then sees the number masked as
		// 135****0002, and the call button is disabled.
		click(info, R.id.cb_phone_secrecy);
		ProfileTest.waitForSaved("viewPhone", "0");
		info.finish();
		founder = AccountTest.switchUser(member, "13500000001", "pass1234");
		card = openCard(founder, cardsPage(founder, "建材商会", 2), "会员乙");
		assertEquals("135****0002", text(card, R.id.tv_phone));
		assertFalse(card.findViewById(R.id.bt_call_phone).isEnabled());
	}

	/** Taps each tab title and checks the pager follows. */
	static void tabsFollow(Activity screen, int... tabs) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
		assertEquals(tabs.length, pager.getAdapter().getCount());
		// The tabs are clicked from last to first, so the first assertion cannot pass just because
		// the pager already sat on page 0.
		for (int i = tabs.length - 1; i >= 0; i--) {
			click(screen, tabs[i]);
			assertEquals(i, pager.getCurrentItem());
		}
	}

	@Test
	public void favouritesPostsAndApplicationsOpenWithTheirTabs() {
		BsMainActivity main = login("13600000003", "pass1234", "收藏");
		View my = AccountTest.myTab(main);
		my.findViewById(R.id.tv_my_collect).performClick();
		tabsFollow(follow(main, BsMyCollectActivity.class), R.id.tv_news, R.id.tv_action, R.id.tv_needs);
		my.findViewById(R.id.tv_my_relese).performClick();
		tabsFollow(follow(main, BsMyReleaseActivity.class), R.id.tv_action, R.id.tv_trends, R.id.tv_needs);
		// The applications screen is launched directly with an intent rather than from a My tab
		// row.
		Activity apply = launch(BsMyApplyActivity.class, new Intent(main, BsMyApplyActivity.class));
		tabsFollow(apply, R.id.tv_action, R.id.tv_need);
	}
}
