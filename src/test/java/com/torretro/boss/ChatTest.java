/*
 * End-to-end Robolectric scenarios for the chat features: private and group chats, pushes, chat
 * details, and a group request that needs approval. Each test drives the real screens through
 * ChatSteps, then checks both what the UI shows and what the BackEnd's store recorded. No push
 * travels over a network: the tests call deliver or build JPush broadcasts themselves, so the
 * order of switchUser, say and deliver decides what each phone sees. Static counters in
 * PushReceiver and BsChatListFragment (chatCount, ccc, gcc) outlive single steps, so counts are
 * compared against values read before a delivery.
 */
package com.torretro.boss;

import static com.torretro.boss.ChatSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.torretro.boss.AssociationSteps.waitForText;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import backend.BsChatApi;

import cn.jpush.android.api.JPushInterface;

import com.drasalin.view.XListView;
import com.torretro.boss.adapter.ChatsAdatpter;
import com.torretro.boss.config.Constants;
import com.torretro.boss.model.Chat;
import com.torretro.boss.ui.activity.BsMainActivity;
import com.torretro.boss.receiver.PushReceiver;
import com.torretro.boss.ui.activity.ChatRoomActivity;
import com.torretro.boss.ui.activity.AMEActivity;
import com.torretro.boss.ui.activity.AssociationManageActivity;
import com.torretro.boss.ui.activity.AssociationMemberManageActvity;
import com.torretro.boss.ui.activity.ChatDetailActivity;
import com.torretro.boss.ui.activity.ChatMembersActivity;
import com.torretro.boss.ui.activity.CheckAssociationActivity;
import com.torretro.boss.ui.activity.CheckUserActivity;
import com.torretro.boss.ui.activity.ShowImageActivity;
import com.torretro.boss.ui.fragment.CheckUserFragment;
import com.torretro.boss.ui.activity.SystemMsgActivity;
import com.torretro.boss.ui.activity.VcardActivity;
import com.torretro.boss.ui.fragment.BsChatListFragment;

/** Issue 11: the chat list, starting a chat, the chat room, pushes (the test plays JPush) and chat details. */
public class ChatTest extends AppTestCase {

	@Test
	public void aPrivateChatGoesFromThePickerToTheOthersListAndBackByPush() {
		// The team has a single member, 乙; the team id is not needed, so ids is null.
		BsMainActivity main = team(this, null, "乙");
		long jia = userId(be, "甲"), yi = userId(be, "乙");
		// 甲 picks one member: a private chat, where text and an emoji go out
		ChatRoomActivity room = startChat(main, "乙");
		assertEquals("乙", title(room));
		// Eleven texts and one emoji make 12 messages, more than the 10 the reopened room shows as
		// its newest page below.
		for (int i = 1; i <= 11; i++)
			say(be, room, "消息" + i);
		click(room, R.id.btn_face);
		settle();
		// The first page of the face ViewPager is a GridView; its item 0 puts a bracketed code
		// into et_msg.
		GridView faces = (GridView) ((ViewPager) room.findViewById(R.id.vp_contains)).getChildAt(0);
		faces.performItemClick(null, 0, 0);
		String face = text(room, R.id.et_msg);
		assertTrue(face, face.startsWith("[") && face.endsWith("]"));
		say(be, room, face);
		JSONObject m = lastMessage(be);
		assertEquals(face, m.optString("content"));
		assertEquals(yi, m.optLong("toUserId"));
		assertEquals(12, messages(room).getCount());
		// a notification with an alert and no custom extra is counted as a chat; the room stays as it is
		app().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory("com.torretro.boss")
				.setPackage(app().getPackageName()).putExtra(JPushInterface.EXTRA_ALERT, "系统维护通知"));
		settle();
		// The broadcast added no row to the open room.
		assertEquals(12, messages(room).getCount());
		// Only finish is called here, unlike close, so the room stays registered as open; 甲's
		// later delivery reaches this same room through mine.
		room.finish();

		// back from the list, the room shows the newest page; pulling down puts the older one before it
		final ChatRoomActivity mine = openFromList(main, refresh(chatTab(main)), "乙");
		assertEquals(10, messages(mine).getCount());
		// The newest 10 of 12 are 消息3 to 消息11 plus the emoji, so the page starts at 消息3.
		assertEquals("消息3", messages(mine).getItem(0).getContent());
		pullDown((XListView) mine.findViewById(R.id.xlv));
		waitFor("the older page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return messages(mine).getCount() == 12;
			}
		});
		assertEquals("消息1", messages(mine).getItem(0).getContent());
		// Pulling down put 消息1 and 消息2 first, so the emoji is now at index 11, the bottom.
		assertEquals(face, messages(mine).getItem(11).getContent());
		ListView xlv = (ListView) mine.findViewById(R.id.xlv);
		// Tapping the sender's photo on one's own message opens a VcardActivity; nextStarted is
		// checked without waiting because the start happens within the click.
		messages(mine).getView(0, null, xlv).findViewById(R.id.iv_chat_self).performClick();
		assertEquals(VcardActivity.class.getName(), nextStarted(mine).getComponent().getClassName());

		// 乙 sees the session with its unread count, on the row and on the home tab; the box filters by name
		main = AssociationSteps.switchUser(main, phone(1), PW);
		BsChatListFragment list = chatTab(main);
		// 12 is the 11 texts plus the emoji; the home tab's badge uses the same view id and shows
		// the same count.
		assertEquals("12", ((TextView) rowView(list, "甲").findViewById(R.id.tv_chat_count)).getText().toString());
		assertEquals("12", text(main, R.id.tv_chat_count));
		assertEquals(face, row(list, "甲").getContent());
		// No session involves 丙, so the filter leaves 0 rows, while 甲 leaves 1.
		list.et_search.setText("丙");
		assertEquals(0, rows(list).getCount());
		list.et_search.setText("甲");
		assertEquals(1, rows(list).getCount());

		// JPush brings 甲's messages while the room is closed: counted, listed, and a notification opens the tab
		int counted = PushReceiver.chatCount;
		// The delivered pushes make the list reload, and reloaded waits for the new rows.
		reloaded(list, new Runnable() {
			@Override
			public void run() {
				deliver(be, yi);
			}
		});
		// ccc is keyed by the sender's user id and now holds 甲's 12 messages.
		assertEquals(Integer.valueOf(12), BsChatListFragment.ccc.get(jia));
		assertEquals(counted + 12, PushReceiver.chatCount);
		Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(PushReceiver.chatNid);
		// The text carries the running total, so a count of 1 before delivery would read
		// "您收到了13条聊天消息".
		assertEquals("您收到了" + (counted + 12) + "条聊天消息", n.extras.getString(Notification.EXTRA_TEXT));
		// The notification's saved Intent is launched directly to check that it opens home on the
		// 群宝 tab.
		Intent tab = shadowOf(n.contentIntent).getSavedIntent();
		BsMainActivity opened = launch(BsMainActivity.class, tab);
		assertTrue(((RadioButton) opened.findViewById(R.id.rb_bs)).isChecked());

		// a tap opens the room and clears the count on the server; 乙 answers
		ChatRoomActivity his = openFromList(main, list, "甲");
		assertEquals(10, messages(his).getCount());
		// The record is 乙's side of the private session with 甲, whose unread count the tap has
		// reset.
		assertEquals(0, BsChatApi.find(be.store, yi, false, String.valueOf(jia)).optInt("unreadCount"));
		say(be, his, "你好甲");

		// 甲's room, still open, shows the answer JPush brings
		main = AssociationSteps.switchUser(main, phone(0), PW);
		// Back as 甲, whose room mine was only finished, the delivery of 乙's answer lands in that
		// room's list.
		deliver(be, jia);
		// Position 12 is the 13th message, after the 12 that 甲 sent.
		Chat answer = messages(mine).getItem(12);
		assertEquals(13, messages(mine).getCount());
		assertEquals("你好甲", answer.getContent());
		assertEquals("乙", answer.getName());
		assertEquals(false, answer.isMe());
		close(mine);

		// the private chat's details: stuck on the server, first in the list
		ChatRoomActivity again = openFromList(main, refresh(chatTab(main)), "乙");
		again.getIvRight().performClick();
		// The detail screen is launched from the exact Intent the room started.
		ChatDetailActivity detail = launch(ChatDetailActivity.class, started(again));
		AssociationSteps.loaded(detail);
		click(detail, R.id.ll_chat_stick);
		waitFor("the chat stuck", () -> BsChatApi.find(be.store, jia, false, String.valueOf(yi)).optBoolean("stick"));

		// a long press deletes the session, here and on the server, and opens no room
		list = refresh(chatTab(main));
		// The stuck session now comes first in the list.
		assertTrue(rows(list).getItem(0).isStick());
		// A long press needs the attached row, so shown is used instead of rowView.
		View held = shown(list, "乙");
		long t = SystemClock.uptimeMillis();
		held.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, held.getWidth() / 2f, held.getHeight() / 2f, 0));
		// Idling for the long-press timeout plus 200 ms lets the long press fire before the finger
		// lifts, so the up event makes no tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		held.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, held.getWidth() / 2f, held.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The long press must not have opened a room.
		assertNull(nextStarted(main));
		// Entry 0 of the dialog's choices deletes the session.
		choose(main, 0);
		assertNull(row(list, "乙"));
		waitFor("the session deleted", () -> BsChatApi.find(be.store, jia, false, String.valueOf(yi)).optBoolean("removed"));

		// the list's answer comes after the tab was taken away
		list.requestData();
		main.getSupportFragmentManager().beginTransaction().remove(list).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		settle();
	}

	@Test
	public void aSystemMessagePushRefreshesTheBadgeAndOpensItsScreen() {
		// Only 甲 is needed, with no team.
		BsMainActivity main = login(phone(0), PW, "甲");
		long jia = userId(be, "甲");
		settle();
		// JPush's registration broadcast has no custom extra
		app().sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID).addCategory("com.torretro.boss")
				.setPackage(app().getPackageName()).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "1a0018970a"));
		// The registration broadcast carries no extra and must be handled without effect on the
		// screens checked below.
		settle();
		// A remind stored with 15 leads to SystemMsgActivity when its push is opened; the one with
		// 12 below leads to CheckAssociationActivity.
		be.store.addRemind(jia, 15, 0, "社群消息");
		deliver(be, jia);
		// The delivered push raises the remind badge to 1.
		waitForText(main, R.id.tv_remind_count, "1");
		app().sendBroadcast(jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, BsChatApi.pushes(be.store, jia).get(0)));
		assertEquals(SystemMsgActivity.class.getName(), started(main).getComponent().getClassName());
		be.store.addRemind(jia, 12, 0, "新的评论");
		// deliver hands back the newest push, which is then opened as a notification tap.
		app().sendBroadcast(jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, deliver(be, jia)));
		assertEquals(CheckAssociationActivity.class.getName(), started(main).getComponent().getClassName());
	}

	@Test
	public void aGroupOfTwoTakesMediaAndItsDetailsAreSetByTheFounderUntilHeLeaves() throws Exception {
		long[] team = new long[1];
		be.store.addUser(phone(9), PW, "丁"); // 甲's id is then not 1
		BsMainActivity main = team(this, team, "乙", "丙");
		long yi = userId(be, "乙"), bing = userId(be, "丙");
		// two members: a new discussion group, named after them; another group's push comes before the group is made
		CheckUserActivity picker0 = picker(main);
		tick(picker0, "乙", "丙");
		picker0.getIvRight().performClick();
		// The Intent is captured instead of followed, so the room can be launched inside the lock
		// below.
		Intent toRoom = started(picker0);
		final ChatRoomActivity room;
		synchronized (be.store) { // the stand-in answers the invite only after this
			room = launch(ChatRoomActivity.class, toRoom);
			app().sendBroadcast(jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, new JSONObject().put("alert", "乙:别处").put("extra",
					new JSONObject().put("type", 5).put("ct", 0).put("uid", yi).put("team", "g999").toString())));
			shadowOf(Looper.getMainLooper()).idle();
		}
		AssociationSteps.loaded(room);
		// The title is the members' names joined with 、 once the group exists.
		waitFor("the group's name", () -> "甲、乙、丙".equals(title(room)));
		JSONObject group = be.store.table(BsChatApi.GROUP).list().get(0);
		// The group stores the team's id in extraInt1.
		assertEquals(team[0], group.getLong("extraInt1"));
		say(be, room, "大家好");
		assertEquals(group.getString("_id"), lastMessage(be).getString("group"));
		// The alert 丙 is pushed puts the sender's name before the text.
		assertEquals("甲:大家好", BsChatApi.pushes(be.store, bing).get(0).getString("alert"));

		// an image from the album, one from the camera (the phone has its card), a voice recording
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(room, R.id.btn_up);
		click(room, R.id.iv_pic);
		// The file path is set before the provider for the media authority is created; the album
		// result below names a content URI under it.
		FakeMediaStore.picked = png(new File(app().getExternalCacheDir(), "album.png"));
		Robolectric.buildContentProvider(FakeMediaStore.class).create("media");
		shadowOf(room).receiveResult(started(room), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		waitFor("the album's image sent", () -> lastMessage(be).optInt("type") == 1);
		click(room, R.id.iv_camera);
		Intent camera = started(room);
		// The camera is played by writing a file at the path the camera Intent named in
		// EXTRA_OUTPUT.
		png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		int sent = be.store.table(BsChatApi.MESSAGE).list().size();
		// The data is null because the photo is read from the output file.
		shadowOf(room).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor("the photo sent", () -> be.store.table(BsChatApi.MESSAGE).list().size() > sent);
		File voice = new File(Environment.getExternalStorageDirectory() + Constants.BS_RECORD, "rec.amr");
		voice.getParentFile().mkdirs();
		Files.write(voice.toPath(), new byte[] { 1, 2, 3, 4 });
		// The recording is sent with a length of 3, which the stored message keeps as its content.
		room.sendRecord(voice.getPath(), 3);
		waitFor("the voice sent", () -> lastMessage(be).optInt("type") == 3);
		JSONObject said = lastMessage(be);
		assertEquals("3", said.getString("content"));
		// The four messages are text, album image, photo and voice, so the voice is at index 3.
		assertEquals(4, messages(room).getCount());
		Chat record = messages(room).getItem(3);
		assertEquals(3, record.getType());
		String local = Environment.getExternalStorageDirectory() + Constants.BS_RECORD
				+ said.getString("voicePath").substring(6);
		assertTrue(new File(local).exists());
		ListView xlv = (ListView) room.findViewById(R.id.xlv);
		// Media info of 3000 ms is registered for the path, so the shadow player can prepare and
		// start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(3000, 0));
		((View) messages(room).getView(3, null, xlv).findViewById(R.id.tv_chat_self_content).getParent()).performClick();
		// The adapter's private mPlayer is read by reflection to check what it plays.
		Field f = ChatsAdatpter.class.getDeclaredField("mPlayer");
		f.setAccessible(true);
		ShadowMediaPlayer player = shadowOf((MediaPlayer) f.get(messages(room)));
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(DataSource.toDataSource(local), player.getDataSource());
		// Row 1 is the album image, and tapping it opens ShowImageActivity.
		messages(room).getView(1, null, xlv).findViewById(R.id.iv_chat_self_content).performClick();
		assertEquals(ShowImageActivity.class.getName(), started(room).getComponent().getClassName());

		// 乙 answers while 甲's room stays open: JPush brings it there, and leaving the room clears 甲's count
		long jia = userId(be, "甲");
		main = AssociationSteps.switchUser(main, phone(1), PW);
		ChatRoomActivity hers = openFromList(main, refresh(chatTab(main)), "甲、乙、丙");
		// without her card the voice fails to load; with it, a row shown again for a text meanwhile plays nothing
		ListView herXlv = (ListView) hers.findViewById(R.id.xlv);
		// With storage unmounted, tapping the voice row gives the load-failure toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		((View) messages(hers).getView(4, null, herXlv).findViewById(R.id.tv_chat_from_content).getParent()).performClick();
		waitForToast("语音加载失败！");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The local file is deleted, so showing the voice row again has to download it.
		new File(local).delete();
		View reused = messages(hers).getView(4, null, herXlv);
		// The voice row's view is reused for row 1, a text; the download still finishes, but a tap
		// on that reused view must leave the player idle.
		messages(hers).getView(1, reused, herXlv);
		waitFor("the voice downloaded", () -> new File(local).exists());
		((View) reused.findViewById(R.id.tv_chat_from_content).getParent()).performClick();
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf((MediaPlayer) f.get(messages(hers))).getState());
		say(be, hers, "收到");
		main = AssociationSteps.switchUser(main, phone(0), PW);
		// 甲's room is still open, so 乙's text appears there at index 4.
		deliver(be, jia);
		assertEquals("收到", messages(room).getItem(4).getContent());
		// gcc is keyed by the group's _id and holds one unread message.
		assertEquals(Integer.valueOf(1), BsChatListFragment.gcc.get(group.getString("_id")));
		assertEquals(1, BsChatApi.find(be.store, jia, true, group.getString("_id")).optInt("unreadCount"));
		// Leaving the room makes the app clear 甲's unread count on the server, which the wait
		// below checks.
		close(room);
		waitFor("the count cleared", () -> BsChatApi.find(be.store, jia, true, group.getString("_id")).optInt("unreadCount") == 0);
		ChatRoomActivity again = openFromList(main, refresh(chatTab(main)), "甲、乙、丙");

		// details: push off, stuck, renamed, a notice
		again.getIvRight().performClick();
		Intent toDetail = started(again);
		final ChatDetailActivity detail = launch(ChatDetailActivity.class, toDetail);
		AssociationSteps.loaded(detail);
		assertEquals("全部成员（3）", text(detail, R.id.tv_member_count));
		click(detail, R.id.ll_chat_push);
		click(detail, R.id.ll_chat_stick);
		JSONObject mine = BsChatApi.find(be.store, jia, true, group.getString("_id"));
		// mine is the store's live record, so each poll reads its current fields.
		waitFor("push off and stuck", () -> !mine.getBoolean("enablePush") && mine.getBoolean("stick"));
		click(detail, R.id.ll_rename);
		edit(detail, "项目组");
		waitForText(detail, R.id.tv_chat_name, "项目组");
		assertEquals("项目组", group.getString("name"));
		click(detail, R.id.ll_notice);
		edit(detail, "周五开会");
		waitForText(detail, R.id.tv_notice, "周五开会");
		assertEquals("周五开会", group.getString("extraString1"));

		// 丙 is removed among all members, and added again on the detail through the picker
		click(detail, R.id.tv_member_count);
		Intent toMembers = started(detail);
		final ChatMembersActivity members = launch(ChatMembersActivity.class, toMembers);
		AssociationSteps.loaded(members);
		GridView grid = (GridView) members.findViewById(R.id.gv_members);
		// With 3 members, the grid holds 5 cells; position 4's photo is tapped before position 2's
		// remove button.
		assertEquals(5, grid.getAdapter().getCount());
		grid.getAdapter().getView(4, null, grid).findViewById(R.id.member_photo).performClick();
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.member_remove).performClick();
		waitFor("丙 removed", () -> BsChatApi.find(be.store, bing, true, group.getString("_id")).optBoolean("reject"));
		// Only 甲 and 乙 remain.
		assertEquals(2, group.getJSONArray("memberIds").length());
		// the add cell now hands the picker only 甲 and 乙; a member drawn in its view is no add cell
		View addCell = grid.getAdapter().getView(2, null, grid);
		addCell.findViewById(R.id.member_photo).performClick();
		long[] checked = started(members).getLongArrayExtra("checkedIds");
		// Sorting the ids makes the check independent of the order in which the picker receives
		// them.
		Arrays.sort(checked);
		assertArrayEquals(new long[] { Math.min(jia, yi), Math.max(jia, yi) }, checked);
		// Reusing the add cell as the view for position 0 must turn it into a plain member cell:
		// the tap starts nothing and the background is gone.
		View photo = grid.getAdapter().getView(0, addCell, grid).findViewById(R.id.member_photo);
		photo.performClick();
		assertNull(nextStarted(members));
		assertNull(photo.getBackground());
		members.finish();
		// The members screen is finished first, because back requires a finishing child.
		back(detail, toMembers, members);
		final GridView few = (GridView) detail.findViewById(R.id.chat_members);
		// The detail's small grid shows 4 cells for 2 members, and 5 after 丙 is back.
		waitFor("the detail reloaded", () -> few.getAdapter().getCount() == 4);
		few.getAdapter().getView(2, null, few).findViewById(R.id.member_photo).performClick();
		Intent toPicker = started(detail);
		CheckUserActivity picker = launch(CheckUserActivity.class, toPicker);
		waitFor("the team's members", () -> page(picker).getCheckUserAdapter().getCount() > 0);
		tick(picker, "丙");
		picker.getIvRight().performClick();
		back(detail, toPicker, picker);
		waitFor("丙 back in the group", () -> group.getJSONArray("memberIds").length() == 3);
		waitFor("the detail reloaded", () -> few.getAdapter().getCount() == 5);
		assertEquals(false, BsChatApi.find(be.store, bing, true, group.getString("_id")).optBoolean("reject"));

		// the history is cleared; the founder leaves: the room closes
		click(detail, R.id.ll_chat_clear);
		confirm(detail);
		AssociationSteps.waitForShown("清除成功！");
		// Clearing sets clearedId to the newest message id, which hides everything up to it.
		assertEquals(mine.getLong("lastId"), mine.getLong("clearedId"));
		click(detail, R.id.bt_chat_out);
		confirm(detail);
		// The founder's leaving finishes the detail, and its result then finishes the room.
		waitFor("the detail to close", () -> detail.isFinishing());
		back(again, toDetail, detail);
		assertEquals("项目组", title(again));
		assertTrue(again.isFinishing());
		assertEquals("[" + yi + "," + bing + "]", group.getJSONArray("memberIds").toString());
		// The founder role passes to 乙, the first of the remaining memberIds.
		assertEquals(yi, group.getLong("founderRefId"));

		// 乙, muted for 3 days by the founder, is stopped with the days left: no private chat, a group without input
		AssociationManageActivity menu = AssociationManageTest.menu(main, TEAM);
		click(menu, R.id.bt_member_manage);
		AssociationMemberManageActvity all = follow(menu, AssociationMemberManageActvity.class);
		ListView lv = (ListView) all.findViewById(R.id.xlv);
		waitFor("the members", () -> AssociationManageTest.rows(lv).getCount() == 3);
		AssociationManageTest.tap(lv, "乙");
		AMEActivity ame = launch(AMEActivity.class, started(all));
		// The member record has loaded once the remaining-cost text is filled.
		waitFor("the record", () -> text(ame, R.id.tv_cost_remnant).length() > 0);
		click(ame, R.id.ll_jy);
		AssociationManageTest.enter(ame, R.id.et_days, "3");
		// The checkbox label takes the entered day count, which shows that the mute was stored.
		waitForText(ame, R.id.cb_jy, "禁言（3天）");
		main = AssociationSteps.switchUser(main, phone(1), PW);
		CheckUserActivity his = picker(main);
		tick(his, "甲");
		his.getIvRight().performClick();
		AssociationSteps.waitForShown("您在该社群已经被禁言，剩余3天");
		// The muted user is stopped before any room starts.
		assertNull(nextStarted(his));
		// Toasts are reset, so the assertion below sees only the toast from opening the muted
		// group.
		ShadowToast.reset();
		ChatRoomActivity muted = openFromList(main, refresh(chatTab(main)), "项目组");
		AssociationSteps.assertToast("您在该社群已经被禁言，剩余3天");
		// The input area is hidden for a muted member.
		assertEquals(View.GONE, muted.findViewById(R.id.FaceRelativeLayout).getVisibility());
	}

	@Test
	public void moreThanTwentyMembersAreConfirmedAndSentForApproval() throws Exception {
		long[] team = new long[1];
		// Besides 甲, 21 applicants are approved, so the picker lists 22 users once its second page
		// loads.
		BsMainActivity main = bigTeam(this, team, 21);
		final CheckUserActivity picker = picker(main);
		final CheckUserFragment page = page(picker);
		for (int i = 1; i <= 20; i++)
			tick(picker, "成员" + i);
		// Tapping the list footer loads the next page, which holds 成员21.
		page.getView().findViewById(R.id.xlistview_footer_content).performClick();
		waitFor("the next page", () -> page.getCheckUserAdapter().getCount() == 22);
		tick(picker, "成员21");
		// The 21st tick is held back at 20 and a confirm dialog is shown instead.
		assertEquals(20, page.getCheckUserAdapter().getSelectedsSize());
		confirm(picker);
		// After the confirm, the 21st member is selected.
		assertEquals(21, page.getCheckUserAdapter().getSelectedsSize());
		picker.getIvRight().performClick();
		// Instead of a room, the request goes for approval and the picker finishes without
		// starting anything.
		AssociationSteps.waitForShown("群聊申请已提交，请等待审核！");
		assertTrue(picker.isFinishing());
		assertNull(nextStarted(picker));
		JSONObject asked = be.store.table(BsChatApi.APPROVE).list().get(0);
		assertEquals(team[0], asked.getLong("teamId"));
		// The approval request keeps the team id and all 21 picked ids, and no group exists yet.
		assertEquals(21, asked.getJSONArray("memberIds").length());
		assertEquals(0, be.store.table(BsChatApi.GROUP).list().size());
	}
}
