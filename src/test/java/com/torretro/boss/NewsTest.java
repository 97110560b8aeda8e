/*
 * Drives the trends tab and its news flow against the test backend. The tab is checked for a user
 * with no team, a plain member and a team founder. A founder publishes news to one or several
 * teams, and a member reads, comments on, praises, collects and shares it. The author then answers
 * and deletes comments and pages through them, and news is published from material and edited and
 * deleted in manage mode. Helpers here count the pager's pages and reach comment rows through the
 * list adapter, and publishNews is the shared way to put one news item in place. Each test builds
 * its own users and teams, and its steps must run in order because every screen is opened from the
 * previous one.
 */
package com.torretro.boss;

import static com.torretro.boss.ContentSteps.page;
import static com.torretro.boss.ContentSteps.shown;
import static com.torretro.boss.ContentSteps.trends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BsContentApi;
import backend.Store;

import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.fragment.PullListFragment;
import com.torretro.boss.ui.activity.AssociationActivity;
import com.torretro.boss.ui.activity.BsMainActivity;
import com.torretro.boss.ui.activity.BsMyCollectActivity;
import com.torretro.boss.ui.activity.CheckAssociationActivity;
import com.torretro.boss.ui.activity.NewsActivity;
import com.torretro.boss.ui.activity.NewsReadMemberActivity;
import com.torretro.boss.ui.activity.SelectNewsActivity;
import com.torretro.boss.ui.activity.SendNewsActivity;
import com.torretro.boss.ui.activity.UpdateNewsActivity;
import com.torretro.boss.ui.fragment.BsDynamicFragment;

/** Issue 9, jobs 1 to 5: the trends tab, its publish menu and news. */
public class NewsTest extends AppTestCase {

	/**
	 * Counts pages through the ViewPager's adapter, so a page counts even if it was never shown;
	 * the count is 1 for a plain member and 4 for a team's founder.
	 */
	static int pages(BsDynamicFragment f) {
		return ((ViewPager) f.getView().findViewById(R.id.viewPager)).getAdapter().getCount();
	}

	@Test
	public void theTrendsTabShowsTheCheckedTeamWithItsTabsAndSwitchesTeams() {
		// newUser replaces main with a freshly logged-in user who belongs to no team, so the
		// trends fragment shows its no-team hint.
		BsMainActivity main = ContentSteps.founder(this, "13910000001", "会长乙", "乙商会");
		main = ContentSteps.newUser(this, main, "13910000002", "新人甲");
		final BsDynamicFragment none = (BsDynamicFragment) main.findFragment(BsDynamicFragment.class);
		final View noTeam = none.getView().findViewById(R.id.ll_no_faj);
		// The hint appears only after the app's team lookup answers, so it is polled rather than
		// checked at once.
		waitFor("the no-team hint", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shown(noTeam);
			}
		});
		assertFalse(shown(none.getView().findViewById(R.id.bt_send)));
		// The no-team screen's search button switches the main screen to its search tab.
		none.getView().findViewById(R.id.bt_search_association).performClick();
		assertTrue(((RadioButton) main.findViewById(R.id.rb_search)).isChecked());

		// After following 乙商会 as a plain member the tab shows one page, with neither the send
		// button nor hsv.
		AssociationSteps.follow(main, "乙商会").finish();
		BsDynamicFragment f = trends(main, "乙商会");
		assertEquals(1, pages(f));
		assertFalse(shown(f.getView().findViewById(R.id.bt_send)));
		assertFalse(shown(f.getView().findViewById(R.id.hsv)));
		page(f, 0);

		// Creating 甲商会 makes this user its founder, but the tab still shows 乙商会 until the check
		// screen picks another team.
		AssociationSteps.createAssociation(be, main, "甲商会");
		f = trends(main, "乙商会");
		f.getView().findViewById(R.id.bt_check_association).performClick();
		CheckAssociationActivity check = follow(main, CheckAssociationActivity.class);
		ExpandableListView elv = (ExpandableListView) check.findViewById(R.id.elv);
		final ExpandableListAdapter a = elv.getExpandableListAdapter();
		// Waits until group 0 holds one team; tapping its first child then finishes the check
		// screen and switches the tab to 甲商会.
		waitFor("the joined team", () -> ((org.json.JSONArray) a.getGroup(0)).length() == 1);
		a.getChildView(0, 0, true, null, elv).performClick();
		assertTrue(check.isFinishing());
		f = trends(main, "甲商会");
		assertEquals(4, pages(f));
		assertTrue(shown(f.getView().findViewById(R.id.bt_send)));
		// A founder's tab has four pages and each loads empty for the new team.
		for (int i = 0; i < 4; i++)
			ContentSteps.waitRows(page(f, i), 0);
	}

	/** bt_send, 资讯: the form with title, summary, content and the phone's photo, published for the checked team. */
	static void publishNews(BsMainActivity main, BsDynamicFragment f, String title) throws Exception {
		// Index 0 opens the news form, and the same index is the list page where published news
		// appears.
		SendNewsActivity send = ContentSteps.publish(main, f, 4, 0, SendNewsActivity.class);
		type(send, R.id.et_title, title);
		type(send, R.id.et_summary, title + "的摘要");
		type(send, R.id.et_remark, title + "的正文");
		// One photo is required: without it saving only shows a toast, as the validation test
		// shows.
		ContentSteps.pickPhoto(send);
		send.getIvRight().performClick();
		waitForToast("发布成功！");
	}

	@Test
	public void newsNeedsTitleContentAndOneImageAndGoesToTheChosenTeams() throws Exception {
		BsMainActivity main = ContentSteps.founder(this, "13910000011", "会长丙", "丙商会", "丁商会");
		BsDynamicFragment f = trends(main, "丁商会");
		SendNewsActivity send = ContentSteps.publish(main, f, 4, 0, SendNewsActivity.class);
		LinearLayout teams = (LinearLayout) send.findViewById(R.id.ll_teams);
		// The form lists one checkbox per team the founder has, with the team currently shown
		// first and checked and the other unchecked.
		assertEquals(2, teams.getChildCount());
		CheckBox other = (CheckBox) teams.getChildAt(1).findViewById(R.id.cb);
		assertEquals("丙商会", other.getText().toString());
		assertFalse(other.isChecked());
		assertTrue(((CheckBox) teams.getChildAt(0).findViewById(R.id.cb)).isChecked());

		// Validation runs in a fixed order: title error, then content error on et_remark, then the
		// image toast; nothing is stored until all pass.
		send.getIvRight().performClick();
		assertEquals("不能为空", String.valueOf(((EditText) send.findViewById(R.id.et_title)).getError()));
		type(send, R.id.et_title, "年会通知");
		send.getIvRight().performClick();
		assertEquals("不能为空", String.valueOf(((EditText) send.findViewById(R.id.et_remark)).getError()));
		type(send, R.id.et_remark, "本周五晚举行年会");
		send.getIvRight().performClick();
		assertEquals("请添加至少一张图片！", latestToast());
		assertTrue(be.store.table(Store.NEWS).list().isEmpty());

		ContentSteps.pickPhoto(send);
		// Tapping the row toggles its checkbox, and the news is then stored once per checked team,
		// hence 2 rows.
		teams.getChildAt(1).performClick();
		assertTrue(other.isChecked());
		send.getIvRight().performClick();
		waitForToast("发布成功！");
		assertTrue(send.isFinishing());
		JSONArray rows = ContentSteps.waitRows(page(f, 0), 1);
		assertEquals("年会通知", rows.getJSONObject(0).getString("titleName"));
		assertEquals(2, be.store.table(Store.NEWS).list().size());
		for (String team : new String[] { "丙商会", "丁商会" }) {
			// Each team's copy is found by its teamId and must carry the same content and the one
			// image.
			JSONObject n = be.store.table(Store.NEWS).first("teamId", ContentSteps.teamId(this, team));
			assertEquals("本周五晚举行年会", n.getString("content"));
			assertEquals(1, n.getJSONArray("images").length());
		}
	}

	@Test
	public void aMemberReadsCommentsPraisesCollectsAndSharesNewsAndTheAuthorAnswers() throws Exception {
		String founder = "13910000021", member = "13910000022";
		BsMainActivity main = ContentSteps.founder(this, founder, "会长戊", "戊商会");
		publishNews(main, trends(main, "戊商会"), "秋季年会");
		// The id is kept to check the share link further down.
		long newsId = be.store.table(Store.NEWS).first("titleName", "秋季年会").getLong("id");
		// join adds the member to the team, and switchUser makes that member the logged-in user.
		main = ContentSteps.join(this, main, founder, ContentSteps.teamId(this, "戊商会"), "戊商会", member, "会员己");
		main = ContentSteps.switchUser(main, member);
		final TextView badge = (TextView) main.findViewById(R.id.tv_news_count);
		// The badge counts unread news for the member; the founder's own item shows as 1 unread.
		waitFor("one unread news", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shown(badge) && badge.getText().toString().equals("1");
			}
		});
		PullListFragment list = page(trends(main, "戊商会"), 0);
		ContentSteps.waitRows(list, 1);
		View row = ContentSteps.row(list, 0);
		assertTrue(shown(row.findViewById(R.id.iv_unread)));
		// Opening the row clears both its unread mark and the badge.
		row.performClick();
		NewsActivity news = follow(main, NewsActivity.class);
		assertFalse(shown(ContentSteps.row(list, 0).findViewById(R.id.iv_unread)));
		assertFalse(shown(badge));
		ContentSteps.waitHeader(news, R.id.tv_read_count, "阅读：1");
		assertEquals("会长戊", ContentSteps.headerText(news, R.id.tv_name));

		// Tapping the comment count opens the reply box; a null target makes it a top-level
		// comment.
		ContentSteps.header(news, R.id.tv_comment_count).performClick();
		ContentSteps.reply(news, null, "写得好");
		ContentSteps.waitHeader(news, R.id.tv_comment_count, "1");
		waitComments(news, 1);
		// Praise toggles: the first tap adds the member's name, the second removes it and leaves
		// the praise table empty.
		ContentSteps.header(news, R.id.tv_praise_count).performClick();
		ContentSteps.waitHeader(news, R.id.tv_praise_count, "1");
		assertEquals("会员己", ContentSteps.headerText(news, R.id.tv_praises));
		ContentSteps.header(news, R.id.tv_praise_count).performClick();
		ContentSteps.waitHeader(news, R.id.tv_praise_count, "0");
		assertFalse(shown(ContentSteps.header(news, R.id.tv_praises)));
		assertTrue(be.store.table(BsContentApi.PRAISE).list().isEmpty());

		// Collect also toggles; the first page of the member's collects shows the news, then
		// reloads empty once it is uncollected.
		ContentSteps.header(news, R.id.tv_collect).performClick();
		ContentSteps.waitHeader(news, R.id.tv_collect, "取消收藏");
		AssociationSteps.myTab(main).findViewById(R.id.tv_my_collect).performClick();
		BsMyCollectActivity collects = follow(main, BsMyCollectActivity.class);
		PullListFragment collected = page((ViewPager) collects.findViewById(R.id.viewPager), 0);
		assertEquals("秋季年会", ContentSteps.waitRows(collected, 1).getJSONObject(0).getString("titleName"));
		ContentSteps.header(news, R.id.tv_collect).performClick();
		ContentSteps.waitHeader(news, R.id.tv_collect, "收藏");
		ContentSteps.waitRows(collected, 0);

		// The share dialog's title is the news title and its message holds BS_SHARE_NEWS followed
		// by the news id.
		news.getIvRight().performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("秋季年会", shadowOf(share).getTitle().toString());
		assertTrue(shadowOf(share).getMessage().toString().contains(BsHttpUrls.BS_SHARE_NEWS + newsId));

		// At this point only the member has opened the news, so tab 0 lists the member and tab 1
		// lists the founder who has not read it.
		ContentSteps.header(news, R.id.tv_read_count).performClick();
		final NewsReadMemberActivity readers = follow(news, NewsReadMemberActivity.class);
		AssociationSteps.waitForText(readers, R.id.tv_readed, "已阅读（1）");
		assertEquals("未阅读（1）", text(readers, R.id.tv_not_read));
		ViewPager tabs = (ViewPager) readers.findViewById(R.id.viewPager);
		assertEquals("会员己", ContentSteps.waitRows(page(tabs, 0), 1).getJSONObject(0).getString("userName"));
		assertEquals("会长戊", ContentSteps.waitRows(page(tabs, 1), 1).getJSONObject(0).getString("userName"));

		main = ContentSteps.switchUser(main, founder);
		list = page(trends(main, "戊商会"), 0);
		ContentSteps.waitRows(list, 1);
		ContentSteps.row(list, 0).performClick();
		news = follow(main, NewsActivity.class);
		waitComments(news, 1);
		// Tapping a comment as the author starts a reply addressed to its writer; the reply is
		// newest, so it shows at index 0 with both names.
		comment(news, 0).performClick();
		ContentSteps.reply(news, "回复:会员己", "谢谢支持");
		waitComments(news, 2);
		assertEquals("会长戊 回复 会员己", ((TextView) comment(news, 0).findViewById(R.id.tv_comment_name)).getText().toString());
		ContentSteps.waitHeader(news, R.id.tv_comment_count, "2");
		// Tapping the founder's own reply offers choices; choice 0 deletes it, leaving the
		// member's comment alone.
		comment(news, 0).performClick();
		ContentSteps.choose(news, 0);
		waitComments(news, 1);
		ContentSteps.waitHeader(news, R.id.tv_comment_count, "1");
		assertEquals("写得好", be.store.table(BsContentApi.COMMENT).list().get(0).getString("comment"));
		// Adds ten more top-level comments numbered 2 to 11, making 11 with the first one.
		for (int i = 2; i <= 11; i++) {
			ContentSteps.header(news, R.id.tv_comment_count).performClick();
			ContentSteps.reply(news, null, "第" + i + "条");
			ContentSteps.waitHeader(news, R.id.tv_comment_count, String.valueOf(i));
		}
		// On reopening, only 10 comments load; tapping the footer loads the 11th. The oldest
		// comment lands at index 10, so the newest come first.
		ContentSteps.row(list, 0).performClick();
		news = follow(main, NewsActivity.class);
		waitComments(news, 10);
		news.findViewById(R.id.xlistview_footer_content).performClick();
		waitComments(news, 11);
		assertEquals("写得好", ((TextView) comment(news, 10).findViewById(R.id.tv_comment_content)).getText().toString());
	}

	/**
	 * Builds the row through the list's adapter, so rows count even when no layout pass has
	 * created them.
	 */
	static View comment(Activity news, int i) {
		ListView lv = (ListView) news.findViewById(R.id.xlv);
		return AssociationSteps.adapter(lv).getView(i, null, lv);
	}

	/**
	 * Polls until the adapter of the activity's list holds exactly n rows.
	 */
	static void waitComments(final Activity news, final int n) {
		waitFor(n + " comments", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AssociationSteps.adapter(news).getCount() == n;
			}
		});
	}

	@Test
	public void newsIsPublishedFromMaterialShowsItsOriginalAndIsEditedAndDeletedInManageMode() throws Exception {
		// Seeds a material item with a blue image; its id must become the published news item's
		// parentId.
		long material = be.store.addMaterial("行业白皮书", "白皮书摘要", "白皮书正文", HomeTest.png(Color.BLUE)).getLong("id");
		BsMainActivity main = ContentSteps.founder(this, "13910000031", "会长庚", "庚商会");
		BsDynamicFragment f = trends(main, "庚商会");
		SendNewsActivity send = ContentSteps.publish(main, f, 4, 0, SendNewsActivity.class);
		// The select screen is launched from the intent send started, picking a row finishes it,
		// and answer hands its result back to send.
		click(send, R.id.bt_select_news);
		Intent request = nextStarted(send);
		SelectNewsActivity select = launch(SelectNewsActivity.class, request);
		PullListFragment pool = (PullListFragment) select.getSupportFragmentManager().findFragmentById(R.id.fl_container);
		ContentSteps.waitRows(pool, 1);
		ContentSteps.row(pool, 0).performClick();
		assertTrue(select.isFinishing());
		ProfileTest.answer(send, request, select);
		// The result makes send finish and open UpdateNewsActivity, prefilled from the material
		// and naming it on bt_select_news.
		UpdateNewsActivity fromMaterial = follow(send, UpdateNewsActivity.class);
		assertTrue(send.isFinishing());
		assertEquals("行业白皮书", text(fromMaterial, R.id.et_title));
		assertEquals("素材:行业白皮书", text(fromMaterial, R.id.bt_select_news));
		// Publishing from material needs no picked photo; the stored news has an image at grid
		// position 0, which the edit below removes.
		fromMaterial.getIvRight().performClick();
		waitForToast("发布成功！");
		JSONObject n = be.store.table(Store.NEWS).first("teamId", ContentSteps.teamId(this, "庚商会"));
		assertEquals(material, n.getLong("parentId"));

		PullListFragment list = page(f, 0);
		ContentSteps.waitRows(list, 1);
		ContentSteps.row(list, 0).performClick();
		NewsActivity news = follow(main, NewsActivity.class);
		// The link to the original shows once the news has loaded with a parentId; tapping it
		// opens another NewsActivity with the material's content.
		final View original = ContentSteps.header(news, R.id.tv_read_original);
		waitFor("the original's link", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shown(original);
			}
		});
		original.performClick();
		NewsActivity parent = follow(news, NewsActivity.class);
		ContentSteps.waitHeader(parent, R.id.tv_content, "白皮书正文");

		// In manage mode, the first page of the team's management screen lists the news with edit
		// and delete in each row's popup.
		AssociationActivity managed = ContentSteps.manage(main);
		PullListFragment rows = page((ViewPager) managed.findViewById(R.id.viewPager), 0);
		ContentSteps.waitRows(rows, 1);
		ContentSteps.popup(ContentSteps.row(rows, 0), R.id.tv_edit);
		UpdateNewsActivity edit = follow(managed, UpdateNewsActivity.class);
		type(edit, R.id.et_title, "白皮书解读");
		GridView grid = (GridView) edit.findViewById(R.id.ngv_imgs);
		// Long-pressing the image and taking choice 0 removes it, so the saved news has no images.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_image).performLongClick();
		ContentSteps.choose(edit, 0);
		edit.getIvRight().performClick();
		waitForToast("修改成功！");
		// n is the stored row fetched at publish time, and after the save it must show the new
		// title.
		assertEquals("白皮书解读", n.getString("titleName"));
		assertEquals(0, n.getJSONArray("images").length());
		// After a refresh the row still offers its edit button, and deleting then empties both the
		// list and the store.
		ContentSteps.refresh(rows, 1);
		assertTrue(shown(ContentSteps.row(rows, 0).findViewById(R.id.tv_edit)));
		ContentSteps.popup(ContentSteps.row(rows, 0), R.id.tv_del);
		ContentSteps.waitRows(rows, 0);
		assertNull(be.store.table(Store.NEWS).get(n.getLong("id")));
	}
}
