/*
 * Drives dynamics end to end through the UI and checks the results in the backend's store. The
 * first test publishes a long dynamic with a photo, then opens its full text and image and edits
 * it. The second test passes one dynamic between a member and the founder through logouts: praise
 * and take back, comment, reply, show more, and delete a comment. Finally the founder, in manage
 * mode, deletes the member's dynamic along with its comments.
 */
package com.torretro.boss;

import static com.torretro.boss.ContentSteps.page;
import static com.torretro.boss.ContentSteps.reply;
import static com.torretro.boss.ContentSteps.row;
import static com.torretro.boss.ContentSteps.rows;
import static com.torretro.boss.ContentSteps.shown;
import static com.torretro.boss.ContentSteps.trends;
import static com.torretro.boss.ContentSteps.waitRow;
import static com.torretro.boss.ContentSteps.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;

import backend.BsContentApi;

import com.torretro.boss.core.fragment.PullListFragment;
import com.torretro.boss.ui.activity.AssociationActivity;
import com.torretro.boss.ui.activity.BsMainActivity;
import com.torretro.boss.ui.activity.SendDynamicActivity;
import com.torretro.boss.ui.activity.ShowImageActivity;
import com.torretro.boss.ui.activity.UpdateDynamicActivity;
import com.torretro.boss.ui.fragment.BsDynamicFragment;

/** Issue 9, jobs 8 to 10: dynamics, the social actions on rows, images. */
public class DynamicTest extends AppTestCase {

	@Test
	public void aDynamicWithAnImageIsPublishedOpenedInFullAndEdited() throws Exception {
		BsMainActivity main = ContentSteps.founder(this, "13940000001", "会长壬", "壬商会");
		BsDynamicFragment f = trends(main, "壬商会");
		// A founder's publish menu has 4 items, and item 2 opens the dynamic form.
		SendDynamicActivity send = ContentSteps.publish(main, f, 4, 2, SendDynamicActivity.class);
		// Sending with empty content is tried first, so the field's error must appear before
		// anything is stored.
		send.getIvRight().performClick();
		assertEquals("不能为空", String.valueOf(((EditText) send.findViewById(R.id.et_content)).getError()));
		StringBuilder text = new StringBuilder();
		// 250 repetitions make the text long enough for the row to fold it behind the 全文 toggle.
		for (int i = 0; i < 250; i++)
			text.append("今天商会举办了交流活动。");
		type(send, R.id.et_content, text.toString());
		ContentSteps.pickPhoto(send);
		send.getIvRight().performClick();
		waitForToast("发布成功！");
		// The stored row is kept, and its content is read again after the edit.
		JSONObject stored = be.store.table(BsContentApi.DYNAMIC).list().get(0);
		assertEquals(1, stored.getJSONArray("images").length());

		// Page 2 of the trends pager is dynamics.
		PullListFragment dynamics = page(f, 2);
		waitRows(dynamics, 1);
		View r = row(dynamics, 0);
		assertEquals("全文", NeedTest.text(r, R.id.tv_open));
		r.findViewById(R.id.tv_open).performClick();
		// The row is rebuilt, because the view tapped above still shows the old toggle text.
		assertEquals("收起", NeedTest.text(row(dynamics, 0), R.id.tv_open));
		GridView images = (GridView) r.findViewById(R.id.ngv_imgs);
		images.getAdapter().getView(0, null, images).performClick();
		Intent show = nextStarted(main);
		assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
		// The viewer must get the first image's maxUrl as the first entry of its urls extra.
		String url = rows(dynamics).getItem(0).getJSONArray("imageList").getJSONObject(0).getString("maxUrl");
		assertEquals(url, show.getStringArrayListExtra("urls").get(0));

		ContentSteps.popup(row(dynamics, 0), R.id.tv_edit);
		UpdateDynamicActivity edit = follow(main, UpdateDynamicActivity.class);
		assertEquals("修改动态", ContentSteps.title(edit));
		type(edit, R.id.et_content, "交流活动圆满结束");
		edit.getIvRight().performClick();
		waitForToast("修改成功！");
		assertEquals("交流活动圆满结束", stored.getString("content"));
		// The edit is seen in the list only once the row's JSON has the new content. The short
		// text then hides 全文.
		waitRow(dynamics, 0, "content", "交流活动圆满结束");
		assertFalse(shown(row(dynamics, 0).findViewById(R.id.tv_open)));
	}

	/**
	 * The first row's nested comment list; comment builds one of its item views with a null
	 * convertView.
	 */
	static ListView comments(PullListFragment f) {
		return (ListView) row(f, 0).findViewById(R.id.nlv_comments);
	}

	static View comment(PullListFragment f, int i) {
		ListView lv = comments(f);
		return lv.getAdapter().getView(i, null, lv);
	}

	/** 评论 on the first row, then the reply screen. */
	static void comment(BsMainActivity main, PullListFragment f, String text, int count) throws Exception {
		// Tapping the comment count opens the reply screen with no hint, unlike tapping an
		// existing comment.
		row(f, 0).findViewById(R.id.tv_comment_count).performClick();
		reply(main, null, text);
		waitComments(f, count);
	}

	static void waitComments(final PullListFragment f, final int count) {
		waitFor(count + " comments", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return rows(f).getItem(0).getJSONArray("commentList").length() == count;
			}
		});
	}

	@Test
	public void rowsArePraisedCommentedAndRepliedToAndManagersDeleteOthersRows() throws Exception {
		String founder = "13940000011", member = "13940000012";
		BsMainActivity main = ContentSteps.founder(this, founder, "会长癸", "癸商会");
		main = ContentSteps.join(this, main, founder, ContentSteps.teamId(this, "癸商会"), "癸商会", member, "会员子");
		main = ContentSteps.switchUser(main, member);
		BsDynamicFragment f = trends(main, "癸商会");
		// A plain member's menu has 3 items, so the dynamic form is item 1.
		SendDynamicActivity send = ContentSteps.publish(main, f, 3, 1, SendDynamicActivity.class);
		type(send, R.id.et_content, "新会员报到");
		send.getIvRight().performClick();
		waitForToast("发布成功！");
		PullListFragment dynamics = page(f, 2);
		waitRows(dynamics, 1);
		// the page loads on its own and again for the publish (BsDynamicFragment.frensh): a comment goes into the
		// rows on show, so both loads must have landed
		settle();
		// The member's comment is the first, so after this there is 1 comment.
		comment(main, dynamics, "请多关照", 1);

		main = ContentSteps.switchUser(main, founder);
		f = trends(main, "癸商会");
		dynamics = page(f, 2);
		waitRows(dynamics, 1);
		// The count and name change at once on the tap, before the store has the praise, so the
		// store is polled separately afterwards.
		row(dynamics, 0).findViewById(R.id.tv_praise_count).performClick();
		assertEquals("1", NeedTest.text(row(dynamics, 0), R.id.tv_praise_count));
		assertEquals("会长癸", NeedTest.text(row(dynamics, 0), R.id.tv_praises));
		waitFor("the praise", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return be.store.table(BsContentApi.PRAISE).list().size() == 1;
			}
		});
		// A second tap takes the praise back. The count returns to 0 and the praise block is
		// hidden before the store row disappears.
		row(dynamics, 0).findViewById(R.id.tv_praise_count).performClick();
		assertEquals("0", NeedTest.text(row(dynamics, 0), R.id.tv_praise_count));
		assertFalse(shown(row(dynamics, 0).findViewById(R.id.ll_praise)));
		waitFor("the praise taken back", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return be.store.table(BsContentApi.PRAISE).list().isEmpty();
			}
		});

		// Tapping the member's comment opens a reply whose hint names that member.
		comment(dynamics, 0).performClick();
		reply(main, "回复:会员子", "欢迎欢迎");
		waitComments(dynamics, 2);
		assertEquals("会长癸 回复 会员子", NeedTest.text(comment(dynamics, 1), R.id.tv_comment_name));
		JSONObject answer = be.store.table(BsContentApi.COMMENT).first("comment", "欢迎欢迎");
		// The reply's byReplyId must be the id of the member being answered, not the founder's.
		assertEquals(be.store.userByLoginName(member).getLong("id"), answer.getLong("byReplyId"));
		// Comments 3 to 5 bring the total to 5.
		for (int i = 3; i <= 5; i++)
			comment(main, dynamics, "第" + i + "条", i);
		View more = row(dynamics, 0).findViewById(R.id.tv_comment_more);
		assertEquals("查看更多", NeedTest.text(row(dynamics, 0), R.id.tv_comment_more));
		// Collapsed, the list shows 4 of the 5 comments until 查看更多 is tapped.
		assertEquals(4, comments(dynamics).getAdapter().getCount());
		more.performClick();
		assertEquals("收起", NeedTest.text(row(dynamics, 0), R.id.tv_comment_more));
		assertEquals(5, comments(dynamics).getAdapter().getCount());
		// Comment 1 is the founder's own reply; choice 0 of its menu deletes it, leaving 4
		// comments. The member's first comment stays in the store.
		comment(dynamics, 1).performClick();
		ContentSteps.choose(main, 0);
		waitComments(dynamics, 4);
		assertNull(be.store.table(BsContentApi.COMMENT).first("comment", "欢迎欢迎"));
		assertEquals("请多关照", be.store.table(BsContentApi.COMMENT).first("comment", "请多关照").getString("comment"));

		AssociationActivity managed = ContentSteps.manage(main);
		PullListFragment all = page((ViewPager) managed.findViewById(R.id.viewPager), 2);
		waitRows(all, 1);
		View r = row(all, 0);
		// In manage mode tv_edit shows on another user's row; the tap and 确定 delete it.
		assertTrue(shown(r.findViewById(R.id.tv_edit)));
		r.findViewById(R.id.tv_edit).performClick();
		ContentSteps.confirm(managed);
		waitRows(all, 0);
		assertTrue(be.store.table(BsContentApi.DYNAMIC).list().isEmpty());
		// Deleting the dynamic also removes its comments from the store.
		assertTrue(be.store.table(BsContentApi.COMMENT).list().isEmpty());
	}
}
