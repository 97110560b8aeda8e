/*
 * Tests publishing, reading, signing up for, collecting and editing an activity from the trends
 * tab of a new association's founder. Both the screens and the rows in the back end's ACTION and
 * SIGN_UP tables are checked. The fill helper opens the publish form through ContentSteps and
 * fills every field. The test then walks the list, the detail screen, the sign-up list and the
 * edit form in turn.
 */
package com.torretro.boss;

import static com.torretro.boss.ContentSteps.day;
import static com.torretro.boss.ContentSteps.page;
import static com.torretro.boss.ContentSteps.pickDay;
import static com.torretro.boss.ContentSteps.row;
import static com.torretro.boss.ContentSteps.trends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;

import backend.BsContentApi;

import com.torretro.boss.core.fragment.PullListFragment;
import com.torretro.boss.ui.activity.ActionActivity;
import com.torretro.boss.ui.activity.ActionSignUpsActivity;
import com.torretro.boss.ui.activity.BsMainActivity;
import com.torretro.boss.ui.activity.SendActionActivity;
import com.torretro.boss.ui.activity.UpdateActionActivity;
import com.torretro.boss.ui.fragment.BsDynamicFragment;

/** Issue 9, job 7: activities. */
public class ActionTest extends AppTestCase {

	/** bt_send, 活动: the form with a place and member limit, from day start at 09:00 to day end at 18:00. */
	static SendActionActivity fill(BsMainActivity main, BsDynamicFragment f, String title, int start, int end) {
		// start and end are day offsets handed to pickDay with the times 09:00 and 18:00; every
		// other field gets a fixed value.
		SendActionActivity send = ContentSteps.publish(main, f, 4, 1, SendActionActivity.class);
		type(send, R.id.et_title, title);
		type(send, R.id.et_remark, title + "，欢迎报名");
		type(send, R.id.et_place1, "北京市");
		type(send, R.id.et_place2, "海淀区");
		type(send, R.id.et_place3, "香山路1号");
		type(send, R.id.et_num, "30");
		type(send, R.id.et_cost, "50");
		pickDay(send, R.id.ll_start_date, start, 9, 0);
		pickDay(send, R.id.ll_end_date, end, 18, 0);
		return send;
	}

	@Test
	public void aComingActionIsPublishedSignedUpOnceCollectedAndEdited() throws Exception {
		BsMainActivity main = ContentSteps.founder(this, "13930000001", "会长寅", "寅商会");
		BsDynamicFragment f = trends(main, "寅商会");
		SendActionActivity send = fill(main, f, "登山活动", 1, 2);
		assertEquals(day(1, "09:00"), text(send, R.id.tv_start_date));
		// Validation runs when the right title button is clicked: zero members is refused, then an
		// end date two days back is refused, before the form is set right.
		type(send, R.id.et_num, "0");
		send.getIvRight().performClick();
		assertEquals("人数必须大于0", latestToast());
		type(send, R.id.et_num, "30");
		pickDay(send, R.id.ll_end_date, -2, 18, 0);
		send.getIvRight().performClick();
		assertEquals("结束时间必须大于开始时间！", latestToast());
		pickDay(send, R.id.ll_end_date, 2, 18, 0);
		send.getIvRight().performClick();
		waitForToast("发布成功");
		assertTrue(send.isFinishing());
		// memberLimit is stored as the text typed.
		JSONObject stored = be.store.table(BsContentApi.ACTION).first("titleName", "登山活动");
		assertEquals("30", stored.getString("memberLimit"));

		PullListFragment actions = page(f, 1);
		// The list must show one row after the refresh.
		ContentSteps.refresh(actions, 1);
		View r = row(actions, 0);
		assertEquals("进行中", NeedTest.text(r, R.id.tv_status));
		// The row shows only the district, while the detail screen joins all three place fields.
		assertEquals("海淀区", NeedTest.text(r, R.id.tv_place));
		assertEquals("活动时间：" + day(1, "09:00") + "　至　" + day(2, "18:00"), NeedTest.text(r, R.id.tv_date));
		r.performClick();
		final ActionActivity action = follow(main, ActionActivity.class);
		// Opening the detail screen counts one read.
		AssociationSteps.waitForText(action, R.id.tv_read_count, "阅读：1");
		assertEquals("北京市海淀区香山路1号", text(action, R.id.tv_place));
		assertEquals("我要报名", text(action, R.id.tv_sign));
		click(action, R.id.tv_sign);
		AssociationSteps.waitForText(action, R.id.tv_signs, "已报名（1）");
		assertEquals("已报名", text(action, R.id.tv_sign));
		// Once signed up, the button reads as signed and is disabled, and the store holds one
		// sign-up.
		assertFalse(action.findViewById(R.id.tv_sign).isEnabled());
		assertEquals(1, be.store.table(BsContentApi.SIGN_UP).list().size());
		click(action, R.id.tv_collect);
		AssociationSteps.waitForText(action, R.id.tv_collect_count, "收藏：1");

		click(action, R.id.tv_signs);
		final ActionSignUpsActivity signs = follow(action, ActionSignUpsActivity.class);
		assertEquals("已报名（1）", ContentSteps.title(signs));
		waitFor("the signed-up member", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				GridView grid = (GridView) signs.findViewById(R.id.gv_sign_ups);
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 1;
			}
		});
		GridView grid = (GridView) signs.findViewById(R.id.gv_sign_ups);
		assertEquals("会长寅", NeedTest.text(grid.getAdapter().getView(0, null, grid), R.id.tv_name));
		signs.finish();
		action.finish();

		// An activity dated about 400 days back is published. After the refresh it sits at row 0
		// as ended, which moves the first activity to row 1.
		send = fill(main, f, "去年的年会", -400, -399);
		send.getIvRight().performClick();
		waitForToast("发布成功");
		ContentSteps.refresh(actions, 2);
		assertEquals("已结束", NeedTest.text(row(actions, 0), R.id.tv_status));
		row(actions, 0).performClick();
		ActionActivity ended = follow(main, ActionActivity.class);
		AssociationSteps.waitForText(ended, R.id.tv_read_count, "阅读：1");
		assertEquals("已结束", text(ended, R.id.tv_sign));
		// Clicking the sign button of an ended activity adds no sign-up, so the count stays at
		// one.
		click(ended, R.id.tv_sign);
		settle();
		assertEquals(1, be.store.table(BsContentApi.SIGN_UP).list().size());
		ended.finish();

		// The edit form opens from row 1's popup and shows the stored end date.
		ContentSteps.popup(row(actions, 1), R.id.tv_edit);
		UpdateActionActivity edit = follow(main, UpdateActionActivity.class);
		assertEquals("修改活动", ContentSteps.title(edit));
		assertEquals(day(2, "18:00"), text(edit, R.id.tv_end_date));
		type(edit, R.id.et_title, "登山活动（改期）");
		pickDay(edit, R.id.ll_end_date, 3, 17, 30);
		edit.getIvRight().performClick();
		waitForToast("修改成功");
		// stored is read again without a new lookup; the new title and end time must show there
		// and in the list row.
		assertEquals("登山活动（改期）", stored.getString("titleName"));
		assertEquals(day(3, "17:30"), stored.getString("endTime"));
		ContentSteps.refresh(actions, 2);
		assertEquals("登山活动（改期）", ((TextView) row(actions, 1).findViewById(R.id.tv_title)).getText().toString());
	}
}
