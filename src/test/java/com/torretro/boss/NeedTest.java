/*
 * Runs the supply-and-demand flow end to end. A founder fills the need form and is stopped by each
 * missing or wrong date, then publishes. The need is then found through the list's type spinner
 * and search box, and opened to count a read, a collect and a dial. Last, the row's popup edits it
 * and then deletes it. Each screen is reached from the one before, so the steps only work in this
 * order. The stored row fetched once after publishing is read again after the edit, so the test
 * relies on that JSON object reflecting later saves.
 */
package com.torretro.boss;

import static com.torretro.boss.ContentSteps.day;
import static com.torretro.boss.ContentSteps.page;
import static com.torretro.boss.ContentSteps.pickDay;
import static com.torretro.boss.ContentSteps.row;
import static com.torretro.boss.ContentSteps.trends;
import static com.torretro.boss.ContentSteps.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import backend.BsContentApi;

import com.torretro.boss.core.fragment.PullListFragment;
import com.torretro.boss.ui.activity.BsMainActivity;
import com.torretro.boss.ui.activity.NeedActivity;
import com.torretro.boss.ui.activity.SendNeedActivity;
import com.torretro.boss.ui.activity.UpdateNeedActivity;
import com.torretro.boss.ui.fragment.BsDynamicFragment;

/** Issue 9, job 6 (and the rows' own edit and delete of job 9): supply and demand. */
public class NeedTest extends AppTestCase {

	/**
	 * Finds the view by id and casts it, so the id must name a TextView or a subclass such as
	 * EditText.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The filtered list, once the spinner's and the search's refreshes (the spinner may fire twice) came back. */
	static void filtered(PullListFragment needs, int count) {
		// Settling first matters: without it, waitRows could accept the count still shown from the
		// old filter, for example 1 row just after picking a type that should leave 0.
		settle();
		waitRows(needs, count);
	}

	@Test
	public void aNeedIsPublishedWithTypeAndDatesFilteredSearchedCollectedEditedAndDeleted() throws Exception {
		// This phone number comes back prefilled in the form and later as the dial target
		// tel:13920000001.
		BsMainActivity main = ContentSteps.founder(this, "13920000001", "会长辛", "辛商会");
		BsDynamicFragment f = trends(main, "辛商会");
		// The same index 3 passed here later opens the list page where the published need appears.
		SendNeedActivity send = ContentSteps.publish(main, f, 4, 3, SendNeedActivity.class);
		assertEquals("13920000001", text(send, R.id.et_phone_number));
		// The type starts at its first choice; choose(send, 1) switches to the second, which the
		// store then saves as sdType 1.
		assertEquals("供应", text(send, R.id.tv_type));
		click(send, R.id.ll_type);
		ContentSteps.choose(send, 1);
		assertEquals("需求", text(send, R.id.tv_type));
		type(send, R.id.et_title, "求购螺纹钢");
		type(send, R.id.et_remark, "长期求购，量大从优");
		type(send, R.id.et_num, "100吨");
		// Saving before any start date is picked only shows a toast, so nothing is stored yet.
		send.getIvRight().performClick();
		assertEquals("请选择开始时间", latestToast());
		// The day offset 1 is tomorrow, and day(1, null) builds the text the field is expected to
		// show for it; the offset -1 below makes the end date fall before the start date.
		pickDay(send, R.id.ll_start_date, 1, 0, 0);
		assertEquals(day(1, null), text(send, R.id.tv_start_date));
		pickDay(send, R.id.ll_end_date, -1, 0, 0);
		send.getIvRight().performClick();
		assertEquals("结束时间必须大于开始时间！", latestToast());
		// This pickTime call, with its last flag true, leaves the end field empty so only its hint
		// shows, and the need is then stored with an empty endTime.
		ContentSteps.pickTime(send, R.id.ll_end_date, 2000, 1, 1, 0, 0, true);
		assertEquals("", text(send, R.id.tv_end_date));
		assertEquals("长期有效", String.valueOf(((TextView) send.findViewById(R.id.tv_end_date)).getHint()));
		send.getIvRight().performClick();
		waitForToast("发布成功！");
		// The row is looked up by its title; sdType 1 matches the second type choice, and the
		// empty endTime is what the list later shows as the end hint.
		JSONObject stored = be.store.table(BsContentApi.NEED).first("titleName", "求购螺纹钢");
		assertEquals(1, stored.getInt("sdType"));
		assertEquals("", stored.getString("endTime"));

		PullListFragment needs = page(f, 3);
		waitRows(needs, 1);
		View r = row(needs, 0);
		// a need that begins tomorrow is already open
		assertEquals("进行中", text(r, R.id.tv_status));
		// The date column joins start and end with full-width spaces around the separator, and
		// uses the hint text when endTime is empty.
		assertEquals(day(1, null) + "　至　长期有效", text(r, R.id.tv_date));
		Spinner type = (Spinner) needs.getView().findViewById(R.id.sp_type);
		// Spinner position 1 must hide this need and position 2 show it again; each selection
		// triggers a refresh that filtered waits out.
		type.setSelection(1);
		filtered(needs, 0);
		type.setSelection(2);
		filtered(needs, 1);
		TextView search = (TextView) needs.getView().findViewById(R.id.et_search);
		search.setText("木材");
		// The search only runs on the IME search action, not on setText, so each text change is
		// followed by onEditorAction; an unrelated word gives 0 rows and part of the title gives
		// 1.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		filtered(needs, 0);
		search.setText("螺纹钢");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		filtered(needs, 1);

		row(needs, 0).performClick();
		// Opening the detail counts one read, which is why the read count reaches exactly 1.
		NeedActivity need = follow(main, NeedActivity.class);
		AssociationSteps.waitForText(need, R.id.tv_read_count, "阅读：1");
		assertEquals("需求", text(need, R.id.tv_type));
		// Collecting writes a collect row; the delete at the end must remove it too, as the final
		// assertion checks.
		click(need, R.id.tv_collect);
		AssociationSteps.waitForText(need, R.id.tv_collect_count, "收藏：1");
		assertEquals("取消收藏", text(need, R.id.tv_collect));
		click(need, R.id.ll_contact);
		// The contact row only starts a dial intent with the publisher's number; no call is
		// placed.
		Intent dial = nextStarted(need);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13920000001", dial.getDataString());
		// Finishing the detail screen returns the flow to the list page inside main for the popup
		// steps.
		need.finish();

		ContentSteps.popup(row(needs, 0), R.id.tv_edit);
		UpdateNeedActivity edit = follow(main, UpdateNeedActivity.class);
		assertEquals("修改供需", ContentSteps.title(edit));
		assertEquals("需求", text(edit, R.id.tv_type));
		type(edit, R.id.et_title, "求购螺纹钢（急）");
		// Moving the end date 30 days out must reach the same stored object, and the list must
		// refresh to the new title before its date column is compared.
		pickDay(edit, R.id.ll_end_date, 30, 0, 0);
		edit.getIvRight().performClick();
		waitForToast("修改成功！");
		assertEquals(day(30, null), stored.getString("endTime"));
		ContentSteps.waitRow(needs, 0, "titleName", "求购螺纹钢（急）");
		assertEquals(day(1, null) + "　至　" + day(30, null), text(row(needs, 0), R.id.tv_date));

		// Deleting from the popup empties both the list and the stored need, and removes the
		// collect made earlier.
		ContentSteps.popup(row(needs, 0), R.id.tv_del);
		waitRows(needs, 0);
		assertNull(be.store.table(BsContentApi.NEED).get(stored.getLong("id")));
		assertTrue(be.store.table(BsContentApi.COLLECT).list().isEmpty());
	}
}
