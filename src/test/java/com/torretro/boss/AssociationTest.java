/*
 * Checks the association features end to end: tests log in a founder, create teams through
 * AssociationSteps, then compare what the screens show with the BackEnd's Store tables and the
 * lists SPUtil keeps for the logged-in user. Users change by logging out and in, so each login
 * reloads that user's follow and join lists. The helpers at the top read rows and pick regions for
 * the assertions.
 */
package com.torretro.boss;

import static com.torretro.boss.AssociationSteps.adapter;
import static com.torretro.boss.AssociationSteps.applyToJoin;
import static com.torretro.boss.AssociationSteps.approve;
import static com.torretro.boss.AssociationSteps.createAssociation;
import static com.torretro.boss.AssociationSteps.loadMore;
import static com.torretro.boss.AssociationSteps.newUser;
import static com.torretro.boss.AssociationSteps.openAssociation;
import static com.torretro.boss.AssociationSteps.openCreateForm;
import static com.torretro.boss.AssociationSteps.refresh;
import static com.torretro.boss.AssociationSteps.search;
import static com.torretro.boss.AssociationSteps.searchTab;
import static com.torretro.boss.AssociationSteps.switchUser;
import static com.torretro.boss.AssociationSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Store;

import com.torretro.boss.ui.activity.AssociationActivity;
import com.torretro.boss.ui.activity.BsMainActivity;
import com.torretro.boss.ui.activity.CreateAssociationActivity;
import com.torretro.boss.ui.activity.TeamMemberApproveActivity;
import com.torretro.boss.ui.activity.WebViewActivity;
import com.torretro.boss.ui.fragment.BsAssociationFragment;
import com.torretro.boss.utils.SPUtil;

/** Issue 10, jobs 1, 2, 3 and 8: find, view, follow and join associations, create one, approve members. */
public class AssociationTest extends AppTestCase {

	/**
	 * FOUNDER's last four digits give the applicant name 申请人0001 that createAssociation types.
	 */
	static final String FOUNDER = "13800000001";
	static final String MEMBER = "13800000002";

	BsMainActivity founder() {
		// AppTestCase.login creates this user and logs in with it.
		return login(FOUNDER, "abc123", "王会长");
	}

	/**
	 * Matches on the row's id field; false for an empty array.
	 */
	static boolean contains(JSONArray teams, long id) {
		for (int i = 0; i < teams.length(); i++) {
			if (teams.optJSONObject(i).optLong("id") == id)
				return true;
		}
		return false;
	}

	/**
	 * Joins team names in row order, e.g. rows 社群11, 社群10 give "社群11,社群10", the form the
	 * assertions compare.
	 */
	static String names(JSONArray rows) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < rows.length(); i++)
			b.append(i == 0 ? "" : ",").append(rows.optJSONObject(i).optString("teamName"));
		return b.toString();
	}

	static int visibility(android.app.Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** Picks an entry of the region popup's list (provinces left, cities right). */
	static void pickArea(PopupWindow popup, int listId, String name) {
		// Items are compared with equals against the name, and the click passes the position as
		// the row id.
		ListView lv = (ListView) popup.getContentView().findViewById(listId);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (name.equals(lv.getAdapter().getItem(i))) {
				lv.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no area " + name);
	}

	@Test
	public void createdAssociationHasItsFounderAsAMemberWithEveryRight() throws Exception {
		BsMainActivity main = founder();
		long id = createAssociation(be, main, "上海青年商会", "商会", "上海市黄浦区");

		JSONObject team = be.store.table(Store.TEAM).get(id);
		assertEquals("商会", team.getString("teamType"));
		assertEquals("上海市黄浦区", team.getString("address"));
		// The team's phoneNumber comes from the form's prefilled phone, the founder's.
		assertEquals(FOUNDER, team.getString("phoneNumber"));
		assertNotNull(be.store.table(Store.MEMBER).first("teamId", id));
		JSONObject role = be.store.table(Store.MANAGER).first("teamId", id);
		assertEquals(1, role.getInt("manageMember"));
		assertEquals(1, role.getInt("setManager"));
		// Once the team is created, the SMS code is gone from the Store.
		assertNull("the code is used up", be.store.smsCode(FOUNDER));

		// Logging the founder in again reloads the join list into SPUtil; the new team is its
		// first entry.
		main = switchUser(main, FOUNDER, "abc123");
		JSONObject joined = SPUtil.getJoinAssociations().getJSONObject(0);
		assertEquals(id, joined.getLong("id"));
		assertEquals(2, joined.getInt("state"));
		assertEquals(1, joined.getInt("sendInfo"));

		AssociationActivity home = openAssociation(main, "上海青年商会");
		assertEquals("商会", text(home, R.id.tv_type));
		// As a member, the founder sees neither 关注 nor 申请加入, plus the member-only parts and five
		// pages.
		assertEquals(View.GONE, visibility(home, R.id.bt_follow));
		assertEquals(View.GONE, visibility(home, R.id.bt_join));
		assertEquals(View.VISIBLE, visibility(home, R.id.hsv));
		assertEquals(View.VISIBLE, visibility(home, R.id.tv_needs));
		assertEquals(5, ((android.support.v4.view.ViewPager) home.findViewById(R.id.viewPager)).getAdapter().getCount());
	}

	@Test
	public void createFormRefusesEmptyFieldsAndAWrongCode() {
		BsMainActivity main = founder();
		CreateAssociationActivity form = openCreateForm(main);
		assertEquals(FOUNDER, text(form, R.id.et_phone));
		// No code was requested, so the submit fails and each required empty field shows an error,
		// but the prefilled phone does not.
		click(form, R.id.bt_submit);
		assertEquals("不能为空", ((TextView) form.findViewById(R.id.et_user_name)).getError());
		assertEquals("不能为空", ((TextView) form.findViewById(R.id.et_validate_code)).getError());
		assertEquals("不能为空", ((TextView) form.findViewById(R.id.et_association_name)).getError());
		assertNull(((TextView) form.findViewById(R.id.et_phone)).getError());

		type(form, R.id.et_user_name, "王会长");
		// No code was requested for this form, so this one is refused and no team is stored.
		type(form, R.id.et_validate_code, "000000");
		type(form, R.id.et_association_name, "未成社群");
		click(form, R.id.bt_submit);
		AssociationSteps.waitForShown("验证码错误");
		assertFalse(form.isFinishing());
		assertTrue(be.store.table(Store.TEAM).list().isEmpty());
	}

	@Test
	public void searchTabFiltersByNameRegionAndTypeAndPages() {
		BsMainActivity main = founder();
		// Eleven teams: even numbers are 校友会 and odd ones 商会, and teams 1 to 3 are in Shanghai,
		// the rest in Hebei. Newest first with ten per page, 社群11 leads and 社群01 is at index 10
		// after one loadMore.
		for (int i = 1; i <= 11; i++) {
			createAssociation(be, main, String.format("社群%02d", i), i % 2 == 0 ? "校友会" : "商会",
					i <= 3 ? "上海市黄浦区" : "河北省石家庄市");
		}
		final BsAssociationFragment f = searchTab(main);
		JSONArray page = search(f, "");
		assertEquals(10, page.length());
		assertEquals("社群11", page.optJSONObject(0).optString("teamName"));
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.xlistview_footer_content).getVisibility());
		assertEquals("社群01", loadMore(f).optJSONObject(10).optString("teamName"));
		assertEquals(View.GONE, f.getView().findViewById(R.id.xlistview_footer_content).getVisibility());

		// "社群1" is contained in 社群11 and 社群10 but not in 社群01, newest first.
		assertEquals("社群11,社群10", names(search(f, "社群1")));
		// An empty search clears the name filter before the region filter is tested.
		search(f, "");

		f.getView().findViewById(R.id.tv_city).performClick();
		final PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		pickArea(popup, R.id.lv_province, "上海市");
		// Picking the province alone loads nothing; the city pick is what triggers the reload, so
		// it runs inside refresh.
		JSONArray shanghai = refresh(f, new Runnable() {
			@Override
			public void run() {
				pickArea(popup, R.id.lv_city, "上海市");
			}
		});
		assertEquals("上海市", ((TextView) f.getView().findViewById(R.id.tv_city)).getText().toString());
		// Only teams 1 to 3 are in Shanghai, listed newest first.
		assertEquals("社群03,社群02,社群01", names(shanghai));
		f.getView().findViewById(R.id.tv_city).performClick();
		// 全部地区 clears the region: a full first page of ten again, and the label returns to 地区.
		assertEquals(10, refresh(f, new Runnable() {
			@Override
			public void run() {
				pickArea(popup, R.id.lv_province, "全部地区");
			}
		}).length());
		assertEquals("地区", ((TextView) f.getView().findViewById(R.id.tv_city)).getText().toString());

		f.getView().findViewById(R.id.tv_type).performClick();
		final Spinner types = (Spinner) f.getView().findViewById(R.id.sp_type);
		assertEquals("不限", types.getItemAtPosition(0));
		JSONArray alumni = refresh(f, new Runnable() {
			@Override
			public void run() {
				AssociationSteps.select(types, "校友会");
			}
		});
		assertEquals("校友会", ((TextView) f.getView().findViewById(R.id.tv_type)).getText().toString());
		// The five even-numbered teams are 校友会: fewer than a page, newest first.
		assertEquals("社群10,社群08,社群06,社群04,社群02", names(alumni));
		JSONArray any = refresh(f, new Runnable() {
			@Override
			public void run() {
				// Entry 0, 不限, clears the type filter and the label returns to 类型.
				types.setSelection(0);
			}
		});
		assertEquals("类型", ((TextView) f.getView().findViewById(R.id.tv_type)).getText().toString());
		assertEquals(10, any.length());

		// In the unfiltered newest-first list, row 1 is 社群10.
		tapRow(f, 1);
		AssociationActivity home = follow(main, AssociationActivity.class);
		assertEquals("社群10", text(home, R.id.tv_name));
	}

	@Test
	public void associationHomeShowsInfoFollowsUnfollowsSharesAndApplies() throws Exception {
		BsMainActivity main = founder();
		long id = createAssociation(be, main, "北京校友会", "校友会", "北京市海淀区");
		main = newUser(this, main, MEMBER, "abc123", "李四");
		AssociationActivity home = openAssociation(main, "北京校友会");
		assertEquals(View.GONE, visibility(home, R.id.hsv));
		assertEquals("关注", text(home, R.id.bt_follow));
		assertEquals(View.VISIBLE, visibility(home, R.id.bt_join));
		// tv_qz shows the applicant name that createAssociation built from the founder's phone.
		assertEquals("申请人0001", text(home, R.id.tv_qz));
		assertEquals("北京校友会的简介", text(home, R.id.tv_desc));

		click(home, R.id.ll_phone);
		assertEquals("tel:" + FOUNDER, nextStarted(home).getDataString());
		click(home, R.id.ll_website);
		Intent web = nextStarted(home);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.example.com/" + FOUNDER, web.getStringExtra("url"));
		click(home, R.id.ll_address);
		// The address opens a geo URI whose query part is not checked.
		assertTrue(nextStarted(home).getDataString().startsWith("geo:0,0?q="));

		// The flag must be clear before following, or the list refresh it starts would be skipped.
		AssociationSteps.listsRefreshed();
		click(home, R.id.bt_follow);
		AssociationSteps.waitForText(home, R.id.bt_follow, "取消关注");
		AssociationSteps.assertToast("关注成功！");
		AssociationSteps.listsRefreshed();
		assertEquals("取消关注", text(home, R.id.bt_follow));
		assertEquals(View.VISIBLE, visibility(home, R.id.hsv));
		assertEquals(View.GONE, visibility(home, R.id.tv_action));
		// A follower sees two pages, while a member sees five.
		assertEquals(2, ((android.support.v4.view.ViewPager) home.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertTrue(contains(SPUtil.getFollowAssociations(), id));

		click(home, R.id.bt_follow);
		AssociationSteps.waitForText(home, R.id.bt_follow, "关注");
		AssociationSteps.assertToast("已取消关注！");
		AssociationSteps.listsRefreshed();
		assertEquals("关注", text(home, R.id.bt_follow));
		assertEquals(View.GONE, visibility(home, R.id.hsv));
		assertFalse(contains(SPUtil.getFollowAssociations(), id));
		// Unfollowing removes the FOLLOW row from the Store, not just from SPUtil.
		assertTrue(be.store.table(Store.FOLLOW).list().isEmpty());

		click(home, R.id.bt_share);
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(share.isShowing());
		// The share dialog's message carries the team's detail link with its id.
		assertTrue(shadowOf(share).getMessage().toString().contains("teamDetail.html?id=" + id));

		click(home, R.id.bt_join);
		AssociationSteps.waitForShown("申请已提交，请等待审核！");
		assertNotNull(be.store.table(Store.MEMBER_APPLY).first("teamId", id));
		JSONObject remind = be.store.table(Store.REMIND).first("type", 16);
		assertEquals(id, remind.getLong("refId"));
		assertEquals("李四申请加入北京校友会", remind.getString("description"));
		// A second application is refused with a different toast.
		click(home, R.id.bt_join);
		AssociationSteps.waitForShown("您已申请加入该社群，请等待审核");
	}

	@Test
	public void approvedApplicantBecomesAMemberAndStopsBeingAFollower() throws Exception {
		BsMainActivity main = founder();
		long id = createAssociation(be, main, "深圳同乡会", "同乡会", "广东省深圳市");
		main = newUser(this, main, MEMBER, "abc123", "李四");
		// Following before applying lets the test check that approval removes the team from the
		// follow list.
		AssociationSteps.follow(main, "深圳同乡会");
		applyToJoin(main, "深圳同乡会");

		main = switchUser(main, FOUNDER, "abc123");
		TeamMemberApproveActivity approval = approve(main, id, "李四");
		// The only applicant was approved, so the request list is now empty.
		assertEquals(0, adapter((ListView) approval.findViewById(R.id.xlv)).getCount());
		assertNull(be.store.table(Store.MEMBER_APPLY).first("teamId", id));
		// The founder and 李四.
		assertEquals(2, be.store.table(Store.MEMBER).where("teamId", id).size());

		// Logging the member in again reloads SPUtil's join and follow lists.
		main = switchUser(main, MEMBER, "abc123");
		assertTrue(contains(SPUtil.getJoinAssociations(), id));
		assertFalse(contains(SPUtil.getFollowAssociations(), id));
		AssociationActivity home = openAssociation(main, "深圳同乡会");
		assertEquals(View.GONE, visibility(home, R.id.bt_join));
		// As a member, 李四 no longer sees 申请加入 but does see tv_action.
		assertEquals(View.VISIBLE, visibility(home, R.id.tv_action));
	}
}
