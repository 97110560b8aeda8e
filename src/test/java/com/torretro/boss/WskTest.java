package com.torretro.boss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import backend.WskApi;

import com.drasalin.view.XListView;
import com.torretro.boss.adapter.ChatAdapter;
import com.torretro.boss.config.WskHttpUrls;
import com.torretro.boss.core.fragment.SessionFragment;
import com.torretro.boss.service.NodeService;
import com.torretro.boss.ui.activity.BsMainActivity;
import com.torretro.boss.ui.activity.BsSystemSettingActivity;
import com.torretro.boss.ui.activity.SessionRoomActivity;
import com.torretro.boss.ui.activity.WskKbActivity;
import com.torretro.boss.ui.activity.WskLoginActivity;
import com.torretro.boss.ui.activity.WskMainActivity;
import com.torretro.boss.ui.fragment.OrderListFragment;
import com.torretro.boss.ui.fragment.WskAboutFragment;
import com.torretro.boss.ui.fragment.WskCustomerIndexFragment;
import com.torretro.boss.ui.fragment.WskSearchFragment;
import com.torretro.boss.ui.fragment.WskSessionPauseFragement;
import com.torretro.boss.ui.fragment.WskSessionProcessedFragement;
import com.torretro.boss.ui.fragment.WskSessionProcessingFragement;
import com.torretro.boss.ui.fragment.WskSessionUntreatedFragement;
import com.torretro.boss.utils.SPUtil;

/** Issue 12 (Wsk), jobs 1 to 4, 8 and 9: log in, the menu, talks by status, the room, about, NodeService; the room's options (issue 16). */
public class WskTest extends WskSteps {

	/** One of the talk page's four tabs: xlvAll, xlvSina, xlvWeb or xlvWeichat (made in code, no id). */
	static XListView tab(SessionFragment f, String name) throws Exception {
		Field field = SessionFragment.class.getDeclaredField(name);
		field.setAccessible(true);
		return (XListView) field.get(f);
	}

	@Test
	public void loginOpensTheDeskWithTheAgentsNameAndStartsTheNodeService() {
		WskMainActivity main = deskLogin("13800000001", "客服小王");
		assertEquals("客服小王", text(main.getMenu(), R.id.tv_name));
		assertNull("an update offered", main.getIntent().getStringExtra("apkpath"));
		assertTrue(main.findFragment(WskSearchFragment.class).isVisible());
		assertTrue(SPUtil.autoRegisterNode());
		startNode(agentId("13800000001"));
	}

	@Test
	public void aWrongPasswordKeepsTheFormWithTheServersMessage() {
		be.store.addUser("13800000002", "pass1234", "客服小张");
		WskLoginActivity login = loginForm();
		type(login, R.id.tvUserName, "13800000002");
		type(login, R.id.tvPassword, "wrong");
		click(login, R.id.btLogin);
		waitForToast("用户名或密码错误");
		assertTrue(login.findViewById(R.id.ll_content).isShown());
		assertNull(nextStarted(login));
		assertNull(be.store.lastSession);
	}

	@Test
	public void savedCredentialsLogInSilently() {
		deskLogin("13800000003", "客服小赵");
		String first = be.store.lastSession;
		WskLoginActivity again = loginForm();
		assertEquals(View.INVISIBLE, again.findViewById(R.id.ll_content).getVisibility());
		follow(again, WskMainActivity.class);
		assertFalse(first.equals(be.store.lastSession));
	}

	@Test
	public void eachMenuRowOpensItsPageAndAboutShowsTheVersion() {
		WskMainActivity main = deskLogin("13800000004", "客服小钱");
		page(main, R.id.llCustom, WskCustomerIndexFragment.class);
		page(main, R.id.llOrder, OrderListFragment.class);
		page(main, R.id.llSessionProcessing, WskSessionProcessingFragement.class);
		page(main, R.id.llSessionPause, WskSessionPauseFragement.class);
		page(main, R.id.llSessionProcessed, WskSessionProcessedFragement.class);
		page(main, R.id.llSessionUntreated, WskSessionUntreatedFragement.class);
		assertFalse(main.findFragment(WskCustomerIndexFragment.class).isVisible());
		View about = content(page(main, R.id.llAbout, WskAboutFragment.class));
		assertEquals("Android V1.0", text(about, R.id.tv_version));
		page(main, R.id.llSearch, WskSearchFragment.class);
	}

	@Test
	public void aDeskCallAfterTheSessionEndedLogsInAgainAndIsResent() throws Exception {
		WskMainActivity main = deskLogin("13800000005", "客服小孙");
		be.store.addCustomer("张三", "C001", "");
		String ended = be.store.lastSession;
		be.store.endSession(ended);
		ListView lv = (ListView) content(page(main, R.id.llCustom, WskCustomerIndexFragment.class)).findViewById(R.id.lv_customers);
		waitForRows(lv, 1);
		assertNotNull(be.store.sessionUser(be.store.lastSession));
		assertFalse(ended.equals(be.store.lastSession));
	}

	@Test
	public void logoutReturnsToTheFormEndsTheSessionAndStopsTheNodeService() throws Exception {
		WskMainActivity main = deskLogin("13800000006", "客服小周");
		String sid = be.store.lastSession;
		WskSessionUntreatedFragement.mCounts.put(1L, 2);
		main.getMenu().findViewById(R.id.llExit).performClick();
		confirm(main);
		WskLoginActivity form = follow(main, WskLoginActivity.class);
		assertTrue(form.findViewById(R.id.ll_content).isShown());
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(NodeService.class.getName(), stopped.getComponent().getClassName());
		assertFalse(SPUtil.autoRegisterNode());
		assertTrue(WskSessionUntreatedFragement.mCounts.isEmpty());
		waitFor("the session to end", () -> be.store.sessionUser(sid) == null);
	}

	@Test
	public void thePortalsLogoutStopsTheNodeServiceToo() {
		BsMainActivity main = login("13800000007", "pass1234", "客服小吴");
		String sid = be.store.lastSession;
		assertEquals(NodeService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		BsSystemSettingActivity.toSystemSetting(main);
		BsSystemSettingActivity settings = follow(main, BsSystemSettingActivity.class);
		click(settings, R.id.bt_loginout);
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertNotNull("NodeService was not stopped", stopped);
		assertEquals(NodeService.class.getName(), stopped.getComponent().getClassName());
		waitFor("the portal's logout", () -> be.store.sessionUser(sid) == null);
	}

	@Test
	public void talksAreListedByStatusAndOriginAndPaged() throws Exception {
		WskMainActivity main = deskLogin("13800000008", "客服小郑");
		long me = agentId("13800000008");
		long other = be.store.addUser("13800000009", "pass1234", "别人").getLong("id");
		long c = be.store.addCustomer("张三", "C001", "").getLong("id");
		for (int i = 1; i <= 20; i++)
			be.store.newTalk(me, c, 1, "微信" + i);
		be.store.newTalk(me, c, 2, "新浪");
		be.store.newTalk(other, c, 1, "别人的");
		long processing = be.store.newTalk(me, c, 9, "处理中").getLong("id");
		be.store.talkStatus(processing, 2);

		SessionFragment untreated = page(main, R.id.llSessionUntreated, WskSessionUntreatedFragement.class);
		XListView all = tab(untreated, "xlvAll");
		waitForRows(all, 20);
		assertEquals("新浪", text(row(all, 0), R.id.tv_from));
		assertEquals("张三[C001]", text(row(all, 0), R.id.tv_name));
		all.findViewById(R.id.xlistview_footer_content).performClick();
		waitForRows(all, 21);
		assertEquals("微信1", text(row(all, 20), R.id.tv_from));
		assertEquals(View.GONE, all.findViewById(R.id.xlistview_footer_content).getVisibility());
		waitForRows(tab(untreated, "xlvSina"), 1);
		waitForRows(tab(untreated, "xlvWeichat"), 20);

		SessionFragment inProcess = page(main, R.id.llSessionProcessing, WskSessionProcessingFragement.class);
		waitForRows(tab(inProcess, "xlvWeb"), 1);
		waitForRows(tab(inProcess, "xlvAll"), 1);
		assertEquals("处理中", text(row(tab(inProcess, "xlvAll"), 0), R.id.tv_from));
	}

	@Test
	public void aWhisperCountsTheTalkOnTheBadgesAndRefreshesTheListWhosePagingGoesOn() throws Exception {
		WskMainActivity main = deskLogin("13800000010", "客服小冯");
		long me = agentId("13800000010");
		long c = be.store.addCustomer("张三", "C001", "").getLong("id");
		for (int i = 1; i <= 20; i++)
			be.store.newTalk(me, c, 1, "旧" + i);
		startNode(me);
		SessionFragment untreated = page(main, R.id.llSessionUntreated, WskSessionUntreatedFragement.class);
		XListView all = tab(untreated, "xlvAll");
		waitForRows(all, 20);
		long talk = be.store.newTalk(me, c, 1, "在吗").getLong("id");
		waitForText(main.getMenu(), R.id.tvCountUntread, "1");
		waitFor("the list refreshed", () -> "在吗".equals(text(row(all, 0), R.id.tv_from)));
		be.store.customerSays(talk, "我要退货");
		waitFor("the list refreshed again", () -> "我要退货".equals(text(row(all, 0), R.id.tv_from)));
		assertEquals("2", text(row(all, 0), R.id.tv_count));
		assertEquals(View.GONE, row(all, 1).findViewById(R.id.tv_count).getVisibility());
		assertEquals("1", text(main.getMenu(), R.id.tvCountUntread));
		all.findViewById(R.id.xlistview_footer_content).performClick();
		waitForRows(all, 21);
		assertEquals("旧1", text(row(all, 20), R.id.tv_from));
	}

	@Test
	public void aWhisperMovesTheTalksUnreadCountToItsNewStatus() throws Exception {
		WskMainActivity main = deskLogin("13800000011", "客服小陈");
		long me = agentId("13800000011");
		startNode(me);
		final View menu = main.getMenu();
		long talk = be.store.newTalk(me, be.store.addCustomer("张三", "C001", "").getLong("id"), 1, "在吗").getLong("id");
		int[] statuses = { 2, 1, 3, 4, 3 };
		int[] badges = { R.id.tvCountUntread, R.id.tvCountProcessing, R.id.tvCountPause, R.id.tvCountProcessed };
		for (int status : statuses) {
			be.store.talkStatus(talk, status);
			be.store.customerSays(talk, "状态" + status);
			final int shown = badges[status - 1];
			waitFor("the count under status " + status, () -> {
				for (int b : badges) {
					if ((menu.findViewById(b).getVisibility() == View.VISIBLE) != (b == shown))
						return false;
				}
				return true;
			});
		}
	}

	@Test
	public void aWhisperNotifiesWhileTheDeskIsInTheBackground() throws Exception {
		deskLogin("13800000012", "客服小褚");
		long me = agentId("13800000012");
		startNode(me);
		desk.pause().stop();
		be.store.newTalk(me, be.store.addCustomer("张三", "C001", "").getLong("id"), 2, "在吗");
		final NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the notification", () -> shadowOf(nm).getNotification(NodeService.nodeNid) != null);
		Notification n = shadowOf(nm).getNotification(NodeService.nodeNid);
		assertEquals("您收到了新的会话消息", shadowOf(n).getContentText());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(WskMainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("sessionStatus", 0));
	}

	@Test
	public void aTalkOpensItsRoomToReadReplyAndSendAKnowledgeAnswer() throws Exception {
		final WskMainActivity main = deskLogin("13800000013", "客服小卫");
		long me = agentId("13800000013");
		startNode(me);
		be.store.addFaq("如何退货", "七天内可退货", "http://portal.example/faq/1");
		long talk = be.store.newTalk(me, be.store.addCustomer("张三", "C001", "").getLong("id"), 1, "第1条").getLong("id");
		for (int i = 2; i <= 21; i++)
			be.store.customerSays(talk, "第" + i + "条");
		SessionFragment untreated = page(main, R.id.llSessionUntreated, WskSessionUntreatedFragement.class);
		final XListView all = tab(untreated, "xlvAll");
		waitFor("21 unread", () -> data(all).getCount() == 1 && "21".equals(text(row(all, 0), R.id.tv_count)));

		tap(all, 0);
		Intent request = started(main, SessionRoomActivity.class);
		SessionRoomActivity room = launch(SessionRoomActivity.class, request);
		XListView chat = (XListView) room.findViewById(R.id.mListView);
		waitForRows(chat, 20);
		assertEquals("第2条", text(row(chat, 0), R.id.tv_left_content));
		assertEquals(View.GONE, row(chat, 0).findViewById(R.id.ll_right).getVisibility());
		chat.pullRefrensh();
		waitForRows(chat, 21);
		assertEquals("第1条", text(row(chat, 0), R.id.tv_left_content));

		type(room, R.id.et_msg, "您好，请讲");
		click(room, R.id.bt_send);
		waitForRows(chat, 22);
		assertEquals("您好，请讲", text(row(chat, 21), R.id.tv_right_content));
		assertEquals(2, be.store.table(WskApi.TALK).get(talk).getInt("status"));

		for (int opt = 1; opt >= 0; opt--) {
			click(room, R.id.bt_kb_link);
			Intent toKb = started(room, WskKbActivity.class);
			WskKbActivity kb = launch(WskKbActivity.class, toKb);
			ListView faqs = (ListView) kb.findViewById(R.id.mListView);
			waitForRows(faqs, 1);
			tap(faqs, 0);
			pick(kb, "dilog", opt);
			result(room, toKb, kb);
		}
		assertEquals("七天内可退货", text(room, R.id.et_msg));
		waitForRows(chat, 23);
		assertEquals("如何退货\n七天内可退货", text(row(chat, 22), R.id.tv_right_content));
		List<JSONObject> sent = be.store.table(WskApi.MESSAGE).where("senderType", 2);
		assertEquals(2, sent.size());
		assertEquals("link", sent.get(0).getString("messageType"));

		room.onBackPressed();
		result(main, request, room);
		waitFor("the talk read", () -> main.getMenu().findViewById(R.id.tvCountUntread).getVisibility() == View.GONE);
		assertEquals(Integer.valueOf(0), WskSessionUntreatedFragement.mCounts.get(talk));
		waitForRows(all, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(room).getResultCode());
	}

	/** Opens the talk in row i of the list and waits for its messages. */
	static SessionRoomActivity openRoom(WskMainActivity main, XListView list, int i, int messages) {
		tap(list, i);
		SessionRoomActivity room = launch(SessionRoomActivity.class, started(main, SessionRoomActivity.class));
		waitForRows((ListView) room.findViewById(R.id.mListView), messages);
		return room;
	}

	@Test
	public void theRoomsOptionsPauseAndCloseTheTalkAndARefusalShowsItsMessage() throws Exception {
		WskMainActivity main = deskLogin("13800000014", "客服小蒋");
		long me = agentId("13800000014");
		long c = be.store.addCustomer("张三", "C001", "").getLong("id");
		long other = be.store.newTalk(me, c, 1, "另一个").getLong("id");
		long talk = be.store.newTalk(me, c, 1, "在吗").getLong("id");
		be.store.talkStatus(other, 2);
		be.store.talkStatus(talk, 2);
		XListView processing = tab(page(main, R.id.llSessionProcessing, WskSessionProcessingFragement.class), "xlvAll");
		waitForRows(processing, 2);

		SessionRoomActivity room = openRoom(main, processing, 0, 1);
		room.getIvRight().performClick();
		pick(room, "dialog", 3);
		XListView chat = (XListView) room.findViewById(R.id.mListView);
		waitForRows(chat, 2);
		assertEquals("请您为本次服务评分", text(row(chat, 1), R.id.tv_right_content));
		room.getIvRight().performClick();
		pick(room, "dialog", 0);
		result(main, room.getIntent(), room);
		waitForRows(processing, 1);
		assertEquals(3, be.store.table(WskApi.TALK).get(talk).getInt("status"));

		XListView paused = tab(page(main, R.id.llSessionPause, WskSessionPauseFragement.class), "xlvAll");
		waitForRows(paused, 1);
		room = openRoom(main, paused, 0, 2);
		room.getIvRight().performClick();
		ListView opts = (ListView) dialog(room, "dialog").findViewById(R.id.lv_selections);
		assertEquals(3, opts.getCount());
		assertEquals(app().getString(R.string.session_opt_deliver), opts.getAdapter().getItem(0));
		pick(room, "dialog", 1);
		result(main, room.getIntent(), room);
		waitForRows(paused, 0);
		assertEquals(4, be.store.table(WskApi.TALK).get(talk).getInt("status"));
		waitForRows(tab(page(main, R.id.llSessionProcessed, WskSessionProcessedFragement.class), "xlvAll"), 1);

		room = openRoom(main, processing, 0, 1);
		be.store.table(WskApi.TALK).get(other).put("agentId", 0); // handed on at the desk's web admin
		room.getIvRight().performClick();
		pick(room, "dialog", 2);
		waitForToast("会话不存在");
		assertFalse(room.isFinishing());
		ShadowToast.reset();
		type(room, R.id.et_msg, "您好");
		click(room, R.id.bt_send);
		waitForToast("会话不存在");
		assertEquals("您好", text(room, R.id.et_msg));
	}
	@Test
	public void aNodeServiceStartedWithNoAgentLoggedInIsDestroyedCleanly() {
		Robolectric.buildService(NodeService.class).create().destroy();
	}

	@Test
	public void voicesPlayOneAtATimeOnceReadyAndTheSpeakerIsBackWhenThePhoneMovesAway() throws Exception {
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		Sensor near = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(near).setMaximumRange(5);
		shadowOf(sensors).addSensor(near);
		WskMainActivity main = deskLogin("13800000015", "客服小沈");
		long talk = be.store.newTalk(agentId("13800000015"), be.store.addCustomer("张三", "C001", "").getLong("id"), 1, "在吗").getLong("id");
		for (String voice : new String[] { "/upload/1.amr", "/upload/2.amr" }) {
			// a voice the customer sent from WeChat
			be.store.customerSays(talk, "").put("messageType", "voice").put("messageUrl", voice);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(WskHttpUrls.WSK_SERVER + voice), new ShadowMediaPlayer.MediaInfo(3000, 500));
		}
		XListView untreated = tab(page(main, R.id.llSessionUntreated, WskSessionUntreatedFragement.class), "xlvAll");
		waitForRows(untreated, 1);
		SessionRoomActivity room = openRoom(main, untreated, 0, 3);
		ListView chat = (ListView) room.findViewById(R.id.mListView);
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(near, new float[] { 0 }).build());
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(near, new float[] { 5 }).build());
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

		Field f = ChatAdapter.class.getDeclaredField("mPlayer");
		f.setAccessible(true);
		ShadowMediaPlayer player = shadowOf((MediaPlayer) f.get(data(chat)));
		row(chat, 1).findViewById(R.id.ll_left).performClick();
		assertEquals(ShadowMediaPlayer.State.PREPARING, player.getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		row(chat, 2).findViewById(R.id.ll_left).performClick();
		assertFalse(data(chat).getItem(1).getBoolean("voiceMsgPalying"));
		assertTrue(data(chat).getItem(2).getBoolean("voiceMsgPalying"));
	}
}
