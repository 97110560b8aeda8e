/*
 * Drives the management screens that a team's founder and its admins reach from the My tab: the
 * list of managed teams, the per-team menu, and the screen behind each menu button. Static helpers
 * reach a list's own adapter past XListView's header and footer, find rows by the name they show,
 * and operate the app's dialog fragments; other test classes reuse menu, rows and publishAsMember.
 * Each test logs in, creates a team through AssociationSteps, and may have a member join. It then
 * acts through the UI and checks both what the screens show and the rows the back end's store
 * holds.
 */
package com.torretro.boss;

import static com.torretro.boss.AssociationSteps.createAssociation;
import static com.torretro.boss.AssociationSteps.loaded;
import static com.torretro.boss.AssociationSteps.waitForShown;
import static com.torretro.boss.AssociationSteps.waitForText;
import static com.torretro.boss.WskSteps.result;
import static com.torretro.boss.WskSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import backend.BackEnd;
import backend.BsContentApi;
import backend.Store;

import com.drasalin.adapter.JABaseAdapter;
import com.drasalin.adapter.ZBaseAdapter;
import com.torretro.boss.config.Constants;
import com.torretro.boss.core.fragment.PullListFragment;
import com.torretro.boss.model.User;
import com.torretro.boss.ui.activity.AMEActivity;
import com.torretro.boss.ui.activity.AssociationActivity;
import com.torretro.boss.ui.activity.ASSActivity;
import com.torretro.boss.ui.activity.AddAManagerActivity;
import com.torretro.boss.ui.activity.AssociationCostActivity;
import com.torretro.boss.ui.activity.AssociationManageActivity;
import com.torretro.boss.ui.activity.AssociationManagerSettingActivity;
import com.torretro.boss.ui.activity.AssociationMemberManageActvity;
import com.torretro.boss.ui.activity.AssociationUpdateActivity;
import com.torretro.boss.ui.activity.BsMainActivity;
import com.torretro.boss.ui.activity.ManageAssociationsActivity;
import com.torretro.boss.ui.activity.ManagerUpdateActivity;
import com.torretro.boss.ui.activity.SendActionActivity;
import com.torretro.boss.ui.activity.SendDynamicActivity;
import com.torretro.boss.ui.activity.SendNeedActivity;
import com.torretro.boss.ui.fragment.BsAssociationFragment;
import com.torretro.boss.ui.fragment.BsDynamicFragment;

/**
 * Issue 10, jobs 4, 5, 6, 7, 9, 10 and 12: the associations a user manages, the management menu, editing the
 * association, its search switches, members, fees, admins and the team's content.
 */
public class AssociationManageTest extends AppTestCase {

	/**
	 * Login names and team name shared with the other test classes; the store finds users by these
	 * phone strings.
	 */
	static final String FOUNDER = "13810000001";
	static final String MEMBER = "13810000002";
	static final String TEAM = "杭州青年商会";

	BsMainActivity founder() {
		return login(FOUNDER, ContentSteps.PASS, "赵会长");
	}

	/** The founder's association, joined by 李四 (MEMBER); gives the founder's home. */
	BsMainActivity teamWithMember() {
		BsMainActivity main = founder();
		long id = createAssociation(be, main, TEAM);
		return ContentSteps.join(this, main, FOUNDER, id, TEAM, MEMBER, "李四");
	}

	static long teamId(BackEnd be) {
		// Reads the team straight from the store by its name, not through the app.
		return be.store.table(Store.TEAM).first("teamName", TEAM).optLong("id");
	}

	static long userId(BackEnd be, String phone) {
		return be.store.userByLoginName(phone).optLong("id");
	}

	// ---------------------------------------------------------------- steps

	/** 我的, 社群管理, the team's row: gives its management menu. */
	static AssociationManageActivity menu(BsMainActivity main, final String teamName) {
		final View my = AssociationSteps.myTab(main);
		// waitFor keeps idling until the entry shows; a view not found yet throws inside the
		// condition, which counts as not yet.
		waitFor("社群管理 on the My tab", () -> my.findViewById(R.id.ll_association_manage).isShown());
		// The click goes to the text view, not to the layout whose visibility was awaited.
		my.findViewById(R.id.tv_association_manage).performClick();
		final ManageAssociationsActivity list = follow(main, ManageAssociationsActivity.class);
		waitFor("the managed associations", () -> AssociationSteps.adapter(list).getCount() > 0);
		// tap matches by name(), which reads a managed team's name from its nested team object.
		tap((ListView) list.findViewById(R.id.xlv), teamName);
		return follow(list, AssociationManageActivity.class);
	}

	/** The rows behind a list of the app's adapters (past XListView's header and footer). */
	static ZBaseAdapter<?> rows(ListView lv) {
		// Lists with header or footer views come wrapped in HeaderViewListAdapter; unwrapping
		// gives positions that start at the first data row. The cast fails for an adapter that is
		// not a ZBaseAdapter.
		return (ZBaseAdapter<?>) (lv.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter());
	}

	/** What a row shows as its name: a picked user's, a managed team's, an admin's role or a member's. */
	static String name(Object row) {
		if (row instanceof User)
			return ((User) row).getUserName();
		// Rows for managed teams nest the team under "team"; other JSON rows are read directly.
		JSONObject j = ((JSONObject) row).has("team") ? ((JSONObject) row).optJSONObject("team") : (JSONObject) row;
		// Falls back from teamName to roleName, then to userName, then to an empty string. An
		// admin row with a roleName but no teamName therefore gives its role, which is why the
		// admin list reads as roles.
		return j.optString("teamName", j.optString("roleName", j.optString("userName")));
	}

	/** Taps the row that shows the name, as a finger does. */
	static void tap(ListView lv, String name) {
		ZBaseAdapter<?> a = rows(lv);
		for (int i = 0; i < a.getCount(); i++) {
			// Only the first matching row is tapped, so with duplicate names it is always the
			// earliest.
			if (name.equals(name(a.getItem(i)))) {
				// A fresh row view is built and clicked so the adapter's click handler runs as on
				// a tap.
				a.getView(i, null, lv).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	static String names(ListView lv) {
		StringBuilder b = new StringBuilder();
		// Joins the shown names in adapter order with commas and no spaces, e.g. "秘书长,创始人", which
		// tests compare as a whole.
		for (int i = 0; i < rows(lv).getCount(); i++)
			b.append(i == 0 ? "" : ",").append(name(rows(lv).getItem(i)));
		return b.toString();
	}

	/** The view of the dialog (AbSampleFragment, a date picker) the activity shows under the tag. */
	static View sample(final Activity a, final String tag) {
		waitFor("the dialog " + tag, () -> {
			DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
			// All three must hold: the fragment is added, its view is built and its dialog is
			// showing. Before that, the lookup returns null or the view does not exist yet.
			return d != null && d.getView() != null && d.getDialog().isShowing();
		});
		// Looked up again, since the condition's result is not kept.
		return ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getView();
	}

	/** Types into the dialog's text box and confirms. */
	static void enter(Activity a, int box, String text) {
		// Text dialogs are looked up under the tag "dialog"; the date picker uses its own tag
		// through sample.
		View d = sample(a, "dialog");
		((TextView) d.findViewById(box)).setText(text);
		// Confirming sends the text; callers wait on the screen for the server's answer.
		d.findViewById(R.id.bt_confirm).performClick();
	}

	/** The menu's 管理员设置, once its list came. */
	static AssociationManagerSettingActivity adminSettings(AssociationManageActivity menu) {
		click(menu, R.id.bt_manager_setting);
		final AssociationManagerSettingActivity s = follow(menu, AssociationManagerSettingActivity.class);
		// Returns only once at least the founder's row is there, since callers read or extend the
		// list.
		waitFor("the admins", () -> rows((ListView) s.findViewById(R.id.xlv)).getCount() > 0);
		return s;
	}

	/** "+", the member picked, ok: the new admin's role opens at once for editing. */
	static ManagerUpdateActivity addAdmin(AssociationManagerSettingActivity s, String memberName) {
		// The title bar's right button opens the member picker; started checks that request and
		// returns its Intent for launching.
		s.getIvRight().performClick();
		Intent request = started(s, AddAManagerActivity.class);
		final AddAManagerActivity add = launch(AddAManagerActivity.class, request);
		// More than one row means both the founder and the member have come in.
		waitFor("the members to pick from", () -> rows((ListView) add.findViewById(R.id.xlv)).getCount() > 1);
		tap((ListView) add.findViewById(R.id.xlv), memberName);
		add.getIvRight().performClick();
		// result delivers the picker's answer to the settings screen, which then starts the new
		// admin's role screen that follow launches.
		result(s, request, add);
		return follow(s, ManagerUpdateActivity.class);
	}

	/** Taps a permission row of the role and waits until the server took it. */
	static void grant(final ManagerUpdateActivity u, int row, final int box) {
		// The box's state is read before the click, so the wait works for both granting and
		// revoking: it ends when the answer has flipped the box.
		final boolean was = ((CheckBox) u.findViewById(box)).isChecked();
		click(u, row);
		waitFor("the permission saved", () -> ((CheckBox) u.findViewById(box)).isChecked() != was);
	}

	// ---------------------------------------------------------------- job 4 and 10

	@Test
	public void anAdminsMenuShowsTheButtonsOfItsRights() throws Exception {
		BsMainActivity main = teamWithMember();
		// The founder makes the member an admin with only the search and member-management rights.
		ManagerUpdateActivity role = addAdmin(adminSettings(menu(main, TEAM)), "李四");
		grant(role, R.id.ll_search, R.id.cb_search);
		grant(role, R.id.ll_member_manage, R.id.cb_member_manage);

		// Logged in as the member, the menu shows the buttons of those two rights only, while chat
		// audit, fees and content stay gone.
		main = ContentSteps.switchUser(main, MEMBER);
		AssociationManageActivity menu = menu(main, TEAM);
		assertEquals(TEAM, text(menu, R.id.tv_team_name));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.bt_search_setting).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.bt_member_manage).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.bt_manage_chat_action).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.bt_cost_setting).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.bt_dynamic_manage).getVisibility());
	}

	@Test
	public void adminsAreAddedNamedGrantedAndDeleted() throws Exception {
		BsMainActivity main = teamWithMember();
		AssociationManagerSettingActivity admins = adminSettings(menu(main, TEAM));
		final ListView list = (ListView) admins.findViewById(R.id.xlv);
		// A new team's admin list holds only the founder's role.
		assertEquals("创始人", names(list));
		ManagerUpdateActivity role = addAdmin(admins, "李四");
		assertEquals("管理员", text(role, R.id.tv_role_name));
		// A new admin starts with no rights.
		assertFalse(((CheckBox) role.findViewById(R.id.cb_manager)).isChecked());
		click(role, R.id.ll_role_name);
		// The rename goes through the text dialog, and the label changes only once the server has
		// accepted it.
		enter(role, R.id.et_name, "秘书长");
		waitForText(role, R.id.tv_role_name, "秘书长");
		grant(role, R.id.ll_manager, R.id.cb_manager);
		// The store shows the new role name and the one right granted; setCost stays 0 because no
		// other right was given.
		JSONObject stored = be.store.table(Store.MANAGER).first("userId", userId(be, MEMBER));
		assertEquals("秘书长", stored.getString("roleName"));
		assertEquals(1, stored.getInt("setManager"));
		assertEquals(0, stored.getInt("setCost"));

		// finish then result hands the role screen's result back to the settings list, which
		// reloads with the renamed admin listed first.
		role.finish();
		result(admins, role.getIntent(), role);
		waitFor("the list with the new name", () -> "秘书长,创始人".equals(names(list)));

		// Row 0 is the new admin; its delete button asks first, which confirm answers.
		View row = rows(list).getView(0, null, list);
		row.findViewById(R.id.bt_del).performClick();
		WskSteps.confirm(admins);
		waitFor("the deleted row to go", () -> "创始人".equals(names(list)));
		AssociationSteps.assertToast("删除成功！");
		// first returns null once the member's manager row is gone.
		assertNull(be.store.table(Store.MANAGER).first("userId", userId(be, MEMBER)));
	}
	// ---------------------------------------------------------------- job 5 and 6

	@Test
	public void anEditedAssociationShowsInTheMenuAndOnTheSearchTab() throws Exception {
		BsMainActivity main = founder();
		long id = createAssociation(be, main, TEAM, "商会", "浙江省杭州市");
		// Taken before editing so the test can later wait on the search tab for the new name.
		final BsAssociationFragment search = (BsAssociationFragment) main.findFragment(BsAssociationFragment.class);
		final AssociationManageActivity menu = menu(main, TEAM);
		click(menu, R.id.bt_update_info);
		Intent request = started(menu, AssociationUpdateActivity.class);
		AssociationUpdateActivity edit = launch(AssociationUpdateActivity.class, request);
		final Spinner types = (Spinner) edit.findViewById(R.id.sp_type);
		// The type spinner fills from the server, and only then can its selection be compared.
		waitFor("the types", () -> types.getCount() > 0);
		assertEquals("商会", types.getSelectedItem());
		assertEquals("浙江省杭州市", text(edit, R.id.et_address));

		click(edit, R.id.ll_img);
		// The second option of the logo dialog starts a gallery pick. Both the pick and the crop
		// results are fed back by hand, since no gallery or camera app runs under Robolectric.
		ProfileTest.chooseInDialog(edit, 1);
		Intent pick = nextStarted(edit);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/3")));
		Intent crop = nextStarted(edit);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The save folder is created before the crop result arrives, because the app saves the
		// cropped image under SAVE_FILE_PATH.
		new File(Constants.SAVE_FILE_PATH).mkdirs();
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", ProfileTest.solid(Color.BLUE)));
		// One FILE row means the logo upload has reached the store.
		waitFor("the logo uploaded", () -> be.store.table(Store.FILE).list().size() == 1);
		loaded(edit);
		type(edit, R.id.et_name, "杭州青商会");
		type(edit, R.id.et_desc, "青年企业家的社群");
		AssociationSteps.select(types, "行业协会");
		click(edit, R.id.bt_update);
		// result hands the edit screen's answer to the menu, which shows the new name at once.
		result(menu, request, edit);
		assertEquals("杭州青商会", text(menu, R.id.tv_team_name));
		AssociationSteps.assertToast("修改成功！");

		JSONObject team = be.store.table(Store.TEAM).get(id);
		assertEquals("青年企业家的社群", team.getString("teamDesc"));
		assertEquals("行业协会", team.getString("teamType"));
		// The team's logo is the url of the uploaded file.
		assertEquals(be.store.table(Store.FILE).list().get(0).getString("url"), team.getString("teamImgUrl"));
		// Item 0 is the only team, and it shows the new name once the search tab reloads.
		waitFor("the search tab's new name", () -> "杭州青商会".equals(AssociationSteps.adapter(search).getItem(0).optString("teamName")));
	}

	@Test
	public void theSearchSwitchesAreSavedAndKeptByTheMenu() throws Exception {
		BsMainActivity main = founder();
		long id = createAssociation(be, main, TEAM);
		AssociationManageActivity menu = menu(main, TEAM);
		click(menu, R.id.bt_search_setting);
		Intent request = started(menu, ASSActivity.class);
		ASSActivity s = launch(ASSActivity.class, request);
		final CheckBox other = (CheckBox) s.findViewById(R.id.cb_other_search);
		final CheckBox join = (CheckBox) s.findViewById(R.id.cb_join_search);
		// Both boxes start unchecked on a new team; a checked box means the team cannot be found
		// that way.
		assertFalse(other.isChecked() || join.isChecked());
		click(s, R.id.ll_other_search);
		waitFor("not searchable by others", () -> other.isChecked());
		click(s, R.id.ll_join_search);
		waitFor("not searchable when applying", () -> join.isChecked());
		JSONObject team = be.store.table(Store.TEAM).get(id);
		// Checking the "other" box clears inOpen and checking the "join" box clears outOpen. The
		// asserts read the row fetched earlier, relying on the store changing it in place.
		assertEquals(0, team.getInt("inOpen"));
		assertEquals(0, team.getInt("outOpen"));
		click(s, R.id.ll_other_search);
		waitFor("searchable by others again", () -> !other.isChecked());
		assertEquals(1, team.getInt("inOpen"));

		// Reopening the screen shows the switches as saved: the "other" box unchecked again and
		// the "join" box still checked.
		s.finish();
		result(menu, request, s);
		click(menu, R.id.bt_search_setting);
		s = launch(ASSActivity.class, started(menu, ASSActivity.class));
		assertFalse(((CheckBox) s.findViewById(R.id.cb_other_search)).isChecked());
		assertTrue(((CheckBox) s.findViewById(R.id.cb_join_search)).isChecked());
	}

	// ---------------------------------------------------------------- job 7

	@Test
	public void aMembersRecordIsEditedAndTheListRefreshesAfterTheRemoval() throws Exception {
		BsMainActivity main = teamWithMember();
		long lisi = userId(be, MEMBER);
		AssociationManageActivity menu = menu(main, TEAM);
		click(menu, R.id.bt_member_manage);
		final AssociationMemberManageActvity members = follow(menu, AssociationMemberManageActvity.class);
		final ListView lv = (ListView) members.findViewById(R.id.xlv);
		// Two rows: the founder and the member.
		waitFor("the members", () -> rows(lv).getCount() == 2);
		assertEquals("2位成员", text(members, R.id.tv_total_count));
		// The search is typed only after the pull-to-refresh header stops, so a late refresh
		// cannot replace the filtered list.
		waitFor("the list's refresh to end", () -> !lv.findViewById(R.id.xlistview_header_progressbar).isShown());
		TextView search = (TextView) members.findViewById(R.id.et_search);
		search.setText("李");
		// Sends the query as the keyboard's search key would.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The label is built at call time, so a timeout shows the list as it was before the
		// search.
		waitFor("the found member, not " + names(lv), () -> "李四".equals(names(lv)));
		tap(lv, "李四");
		Intent request = started(members, AMEActivity.class);
		final AMEActivity ame = launch(AMEActivity.class, request);
		waitFor("the record", () -> text(ame, R.id.tv_cost_remnant).length() > 0);
		// A member with no fee date shows 0 days overdue and an empty date.
		assertEquals("会费已过期0天", text(ame, R.id.tv_cost_remnant));
		assertEquals("", text(ame, R.id.tv_cost_date));

		click(ame, R.id.ll_cost_date);
		View picker = sample(ame, "dateTimePicker");
		Calendar due = Calendar.getInstance();
		// The due date is 30 days from today; DatePicker months are 0-based like Calendar's, so
		// the fields pass straight through.
		due.add(Calendar.DAY_OF_MONTH, 30);
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH),
				due.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.bt_confirm).performClick();
		waitForText(ame, R.id.tv_cost_remnant, "会费剩余30天过期");
		// The same day in the form the screen shows, reused below in the reminder text.
		String date = new java.text.SimpleDateFormat("yyyy-MM-dd").format(due.getTime());
		assertEquals(date, text(ame, R.id.tv_cost_date));

		click(ame, R.id.ll_jy);
		enter(ame, R.id.et_days, "7");
		waitForText(ame, R.id.cb_jy, "禁言（7天）");
		assertTrue(((CheckBox) ame.findViewById(R.id.cb_jy)).isChecked());
		assertEquals("7", text(ame, R.id.tv_jy_remnant));
		// member is the store's row, read again after unmuting and after the empty entry.
		JSONObject member = be.store.table(Store.MEMBER).where("userId", lisi).get(0);
		assertEquals(7, member.getInt("silentPeriod"));
		// A second tap on the checked row unmutes at once, with no dialog.
		click(ame, R.id.ll_jy);
		waitFor("the member unmuted", () -> !((CheckBox) ame.findViewById(R.id.cb_jy)).isChecked());
		assertEquals("", text(ame, R.id.tv_jy_remnant));
		assertEquals(0, member.getInt("silentPeriod"));
		click(ame, R.id.ll_jy);
		// An empty entry changes nothing a test can wait on, so settle idles and the period must
		// stay 0.
		enter(ame, R.id.et_days, "");
		settle();
		assertEquals(0, member.getInt("silentPeriod"));

		click(ame, R.id.bt_cost_remind);
		waitForShown("提醒成功");
		// The fee reminder is stored with type 14, and its text names the team and the due date
		// set above.
		JSONObject remind = be.store.table(Store.REMIND).first("type", 14);
		assertEquals(lisi, remind.getLong("userId"));
		assertEquals("您在" + TEAM + "的会费将于" + date + "到期，请及时缴纳", remind.getString("description"));

		click(ame, R.id.bt_delete);
		// result hands the deletion back to the member list, which reloads along with its count.
		result(members, request, ame);
		waitFor("the list without 李四", () -> rows(lv).getCount() == 0);
		assertEquals("0位成员", text(members, R.id.tv_total_count));
		assertTrue(be.store.table(Store.MEMBER).where("userId", lisi).isEmpty());
	}

	// ---------------------------------------------------------------- job 9

	@Test
	public void feeRemindersAreSetAndAPaymentMovesTheDueDateAYear() throws Exception {
		BsMainActivity main = founder();
		long id = createAssociation(be, main, TEAM);
		AssociationManageActivity menu = menu(main, TEAM);
		click(menu, R.id.bt_cost_setting);
		final AssociationCostActivity cost = follow(menu, AssociationCostActivity.class);
		final ListView lv = (ListView) cost.findViewById(R.id.lv);
		// One fee row, since nobody joined the team.
		waitFor("the members' fees", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		final CheckBox on = (CheckBox) cost.findViewById(R.id.cb_cost_swich);
		// The defaults: 7 days' warning, reminders off, 0 days left.
		assertEquals("7天", text(cost, R.id.tv_days));
		assertFalse(on.isChecked());
		assertEquals("剩余0天", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_days)).getText().toString());

		click(cost, R.id.ll_days);
		enter(cost, R.id.et_days, "15");
		waitForText(cost, R.id.tv_days, "15天");
		click(cost, R.id.ll_cost_swich);
		waitFor("reminders on", () -> on.isChecked());
		JSONObject team = be.store.table(Store.TEAM).get(id);
		// dayAlert takes the 15 that was entered.
		assertEquals(15, team.getInt("dayAlert"));
		assertEquals(0, team.getInt("costAlert"));

		lv.getAdapter().getView(0, null, lv).findViewById(R.id.bt_cost).performClick();
		WskSteps.confirm(cost);
		waitForShown("该用户缴费成功!");
		Calendar today = Calendar.getInstance();
		// Sets today to midnight; the milliseconds are left as they were, but today and due share
		// them.
		today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		Calendar due = (Calendar) today.clone();
		due.add(Calendar.YEAR, 1);
		// Divides the gap by a day's 86,400,000 ms and rounds, giving 365 or 366 days; the
		// rounding absorbs an hour gained or lost to a daylight-saving change.
		final String left = "剩余" + Math.round((due.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0) + "天";
		// The fee row is rebuilt on every check, because no view from the adapter is kept.
		waitFor("the paid member's days", () -> left.equals(((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_days)).getText().toString()));
	}
	// ---------------------------------------------------------------- job 12

	/** The member's publish menu (no news right: 活动, 动态, 供需): the form of the item, filled and sent. */
	static void publishAsMember(BsMainActivity main, BsDynamicFragment f, int item, Class<? extends Activity> form,
			String title, String toast) {
		Activity send = ContentSteps.publish(main, f, 3, item, form);
		// Form 1 has only a content box. Forms 0 and 2 have a title, a remark and a start day, and
		// form 0 adds place, head count and end day.
		if (item == 1) {
			type(send, R.id.et_content, title);
		} else {
			type(send, R.id.et_title, title);
			type(send, R.id.et_remark, title + "的说明");
			ContentSteps.pickDay(send, R.id.ll_start_date, 1, 9, 0);
		}
		if (item == 0) {
			type(send, R.id.et_place1, "浙江省");
			type(send, R.id.et_place2, "杭州市");
			type(send, R.id.et_place3, "西湖边");
			type(send, R.id.et_num, "20");
			ContentSteps.pickDay(send, R.id.ll_end_date, 2, 18, 0);
		}
		((com.ab.activity.AbActivity) send).getTitleBar().getRightLayout().getChildAt(0).performClick();
		// Each form shows its own text on success, so callers pass the one to wait for.
		waitForShown(toast);
	}

	@Test
	public void theManageScreenListsTheTeamsContentAndDeletesAMembers() throws Exception {
		BsMainActivity main = teamWithMember();
		// The founder publishes news and the member one item of each of the three kinds, so each
		// managed tab ends up with one row.
		NewsTest.publishNews(main, ContentSteps.trends(main, TEAM), "年会通知");
		BsMainActivity member = ContentSteps.switchUser(main, MEMBER);
		BsDynamicFragment f = ContentSteps.trends(member, TEAM);
		publishAsMember(member, f, 0, SendActionActivity.class, "登山活动", "发布成功");
		publishAsMember(member, f, 1, SendDynamicActivity.class, "交流会圆满结束", "发布成功！");
		publishAsMember(member, f, 2, SendNeedActivity.class, "求购茶叶", "发布成功！");
		main = ContentSteps.switchUser(member, FOUNDER);

		AssociationManageActivity menu = menu(main, TEAM);
		click(menu, R.id.bt_dynamic_manage);
		AssociationActivity managed = follow(menu, AssociationActivity.class);
		// The bottom bar is hidden on the managed view of the team.
		assertEquals(View.GONE, managed.findViewById(R.id.ll_bottom).getVisibility());
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) managed.findViewById(R.id.viewPager);
		// Four tabs: news, then the three member kinds in the order of tables below.
		waitFor("the four tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
		PullListFragment news = ContentSteps.page(pager, 0);
		ContentSteps.waitRows(news, 1);
		assertEquals("年会通知", ContentSteps.rows(news).getItem(0).getString("titleName"));
		// tables[i - 1] is the store table behind tab i.
		String[] tables = { BsContentApi.ACTION, BsContentApi.DYNAMIC, BsContentApi.NEED };
		for (int i = 1; i <= 3; i++) {
			PullListFragment page = ContentSteps.page(pager, i);
			ContentSteps.waitRows(page, 1);
			long id = ContentSteps.rows(page).getItem(0).getLong("id");
			// Here tv_edit deletes the row, after asking first.
			ContentSteps.row(page, 0).findViewById(R.id.tv_edit).performClick();
			WskSteps.confirm(managed);
			ContentSteps.waitRows(page, 0);
			// The store no longer holds a row under that id.
			assertNull(be.store.table(tables[i - 1]).get(id));
		}
	}
}
