/*
 * Stand-in for the app's back end (the servers behind BsHttpUrls and WskHttpUrls): the customer-service server support.example:2088 (/wsk/...) and its socket.io endpoint on :2081: talks, customers, work orders, tags, knowledge base.
 *
 * Who the agent is: the app logs in only on portal.example (AppUtil.login, BS_LOGIN), so its session cookie
 * is portal.example's and is never sent to support.example:2088. Both servers are this one process, and the
 * real pair must have shared the login somehow: the :2088 calls act for the user whose portal session was
 * started last (Store.lastSession). Once that session has ended (logout here or on the portal) they answer
 * 302; the app then logs in again on the portal with its saved credentials, which starts a new latest
 * session, and resends the call, so a 302 never loops.
 *
 * Customers, talks, FAQ entries, tags and order types come from outside the app (the customer's WeChat,
 * Sina or web chat, the desk's web admin): tests make them through the Store methods that call the
 * statics here (addCustomer, newTalk, customerSays, talkStatus, addFaq, addTag, addOrderType). Work orders,
 * their notes and mails, customer edits and the agent's replies come only from the app.
 *
 * The socket.io 0.9 endpoint: the handshake (/socket.io/1/?toUserId=..) answers "sid:25:60:xhr-polling";
 * the GET long poll of /socket.io/1/xhr-polling/{sid} delivers the frames queued for that socket ("1::"
 * first, then "5:::{whisper event}" for each message a customer writes in one of the agent's talks), or
 * "8::" (noop) after 20 s; the client's POSTs ("0::" disconnect, "2::" heartbeat) are answered "8::". Like
 * the real node server it knows the agent by toUserId alone (no cookie reaches it). A poll for a socket that
 * disconnected, or that another start of the stand-in made, is answered "7:::1+0" (not handshaken) only after
 * the 20 s: AndroidAsync keeps polling after disconnect() until a request fails, and must not spin.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WskApi {
	static final String W = "/wsk/mobile";
	/** customer {customerName, customerNumber, phoneNumber, email, remark, headimgurl} */
	public static final String CUSTOMER = "wskCustomer";
	/** talk {agentId (0 once handed back), customerId, status (1 untreated, 2 processing, 3 paused, 4 processed),
	 *  talkOrigin and newMessageOrigin (1 WeChat, 2 Sina, 9 web), newMessageContent, newMessageDateStr, seq} */
	public static final String TALK = "wskTalk";
	/** message {talkId, senderType (1 customer, 2 agent), messageType (text, link), messageContent,
	 *  messageUrl, createDateStr} */
	public static final String MESSAGE = "wskMessage";
	/** workOrder {orderNumber, orderTitle, orderDesc, orderType (id or absent), tagIdList, status (2 processing,
	 *  4 closed), customerId, talkId, updateDate, seq} */
	public static final String ORDER = "wskOrder";
	/** track {workOrderId, trackContent, createDate (text)}: an order's notes */
	public static final String TRACK = "wskTrack";
	/** mail {workOrderId, talkId, to, subject, content}: the mails sent (there is no mail server here) */
	public static final String MAIL = "wskMail";
	public static final String TAG = "wskTag";
	public static final String ORDER_TYPE = "wskOrderType";
	public static final String FAQ = "wskFaq";
	/** socket {sid, userId, open, frames (waiting for the next poll), whispers (how many were queued)} */
	public static final String SOCKET = "wskSocket";

	static final long POLL_MS = 20000;
	private static final AtomicLong SEQ = new AtomicLong();

	public static void routes(BackEnd be) {
		int p = BackEnd.WSK;
		be.route(p, "*", "/wsk/mobilelogout", req -> {
			agent(req);
			req.store.endSession(req.store.lastSession);
			return Resp.ok("已退出");
		});
		be.route(p, "POST", W + "/talks", WskApi::talks);
		be.route(p, "GET", W + "/talks/pending/{talkId}", req -> moveTalk(req, 3, "会话已暂挂"));
		be.route(p, "GET", W + "/talks/close/{talkId}", req -> moveTalk(req, 4, "会话已结束"));
		be.route(p, "GET", W + "/talks/transfer/{talkId}", req -> moveTalk(req, 1, "会话已转出"));
		be.route(p, "GET", W + "/talks/giveMeScore/{talkId}", req -> {
			JSONObject talk = myTalk(req, req.pathLong("talkId"));
			if (talk == null)
				return Resp.error("会话不存在");
			return Resp.json(agentSays(req.store, talk, "text", "请您为本次服务评分", ""));
		});
		be.route(p, "POST", W + "/messages", req -> {
			// newest first; beforeId (the oldest one the room shows) pages back without gaps or repeats
			final JSONObject talk = myTalk(req, req.json().optLong("talkId"));
			final long before = req.json().optLong("beforeId");
			if (talk == null)
				return Resp.error("会话不存在");
			return Resp.json(req.page(req.store.table(MESSAGE).find(m -> m.optLong("talkId") == talk.optLong("id")
					&& (before <= 0 || m.optLong("id") < before))));
		});
		be.route(p, "POST", W + "/messages/reply", req -> {
			JSONObject talk = myTalk(req, req.json().optLong("talkId"));
			String text = req.json().optString("messageContent").trim();
			if (talk == null)
				return Resp.error("会话不存在");
			if (text.isEmpty())
				return Resp.error("回复内容不能为空");
			return Resp.json(agentSays(req.store, talk, "text", text, ""));
		});
		be.route(p, "GET", W + "/faq/material/{faqId}/{talkId}", req -> {
			JSONObject talk = myTalk(req, req.pathLong("talkId"));
			JSONObject faq = req.store.table(FAQ).get(req.pathLong("faqId"));
			if (talk == null || faq == null)
				return Resp.error(talk == null ? "会话不存在" : "知识不存在");
			String url = faq.optString("jumpUrl");
			return Resp.json(agentSays(req.store, talk, url.isEmpty() ? "text" : "link",
					faq.getString("question") + "\n" + faq.getString("textContent"), url));
		});
		be.route(p, "POST", W + "/customer", req -> {
			agent(req);
			String q = req.json().optString("queryName").trim();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : req.store.table(CUSTOMER).list()) {
				if (contains(c, q, "customerName", "customerNumber", "phoneNumber"))
					rows.add(c);
			}
			return Resp.json(req.page(rows));
		});
		be.route(p, "GET", W + "/customer/talk/{customerId}", req -> {
			agent(req);
			JSONObject c = req.store.table(CUSTOMER).get(req.pathLong("customerId"));
			if (c == null)
				return Resp.error("客户不存在");
			JSONObject detail = new JSONObject(c.toString());
			List<JSONObject> talks = sorted(req.store.table(TALK).where("customerId", c.getLong("id")));
			if (!talks.isEmpty())
				detail.put("talk", talkView(req.store, talks.get(0)));
			return Resp.json(detail);
		});
		be.route(p, "POST", W + "/customer/save", req -> {
			agent(req);
			JSONObject json = req.json();
			JSONObject c = req.store.table(CUSTOMER).get(json.optLong("id"));
			if (c == null)
				return Resp.error("客户不存在");
			if (json.optString("customerName").trim().isEmpty())
				return Resp.error("客户名称不能为空");
			for (String k : new String[] { "customerName", "customerNumber", "phoneNumber", "email", "remark" })
				c.put(k, json.optString(k));
			return Resp.ok("保存成功");
		});
		be.route(p, "POST", W + "/workOrder/search", WskApi::orders);
		be.route(p, "GET", W + "/workOrder/types", req -> {
			agent(req);
			JSONArray types = new JSONArray();
			for (JSONObject t : req.store.table(ORDER_TYPE).list())
				types.put(t);
			return Resp.json(types);
		});
		be.route(p, "POST", W + "/workOrder/save", WskApi::saveOrder);
		be.route(p, "GET", W + "/workOrder/close/{orderId}", req -> {
			agent(req);
			JSONObject o = req.store.table(ORDER).get(req.pathLong("orderId"));
			if (o == null || o.getInt("status") == 4)
				return Resp.error(o == null ? "工单不存在" : "工单已关闭");
			o.put("status", 4);
			touch(o);
			return Resp.ok("工单已关闭");
		});
		be.route(p, "GET", W + "/workOrder/merge/{orderId}/{otherId}", req -> {
			agent(req);
			Store.Table orders = req.store.table(ORDER);
			JSONObject o = orders.get(req.pathLong("orderId"));
			JSONObject other = orders.get(req.pathLong("otherId"));
			if (o == null || other == null || o == other || o.getLong("customerId") != other.getLong("customerId"))
				return Resp.error("只能合并同一客户的两个工单");
			List<JSONObject> tracks = req.store.table(TRACK).where("workOrderId", other.getLong("id"));
			for (int i = tracks.size() - 1; i >= 0; i--)
				tracks.get(i).put("workOrderId", o.getLong("id"));
			addTrack(req.store, o, "合并工单 " + other.getString("orderNumber") + "：" + other.getString("orderTitle"));
			orders.remove(other.getLong("id"));
			return Resp.ok("合并成功");
		});
		be.route(p, "POST", W + "/workOrder/track/create", req -> {
			agent(req);
			JSONObject o = req.store.table(ORDER).get(req.json().optLong("workOrderId"));
			String text = req.json().optString("trackContent").trim();
			if (o == null)
				return Resp.error("工单不存在");
			if (text.isEmpty())
				return Resp.error("记录内容不能为空");
			JSONObject answer = new JSONObject();
			answer.put("trackRecord", addTrack(req.store, o, text));
			return Resp.json(answer);
		});
		be.route(p, "POST", W + "/workOrder/mail", req -> {
			agent(req);
			JSONObject json = req.json();
			JSONObject o = req.store.table(ORDER).get(json.optLong("workOrderId"));
			JSONArray to = json.optJSONArray("toAddresses");
			if (o == null)
				return Resp.error("工单不存在");
			if (to == null || to.length() == 0)
				return Resp.error("请填写收件人");
			for (int i = 0; i < to.length(); i++) {
				if (!to.optString(i).matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"))
					return Resp.error("邮箱格式不正确：" + to.optString(i));
			}
			for (int i = 0; i < to.length(); i++) {
				JSONObject mail = new JSONObject();
				mail.put("workOrderId", o.getLong("id"));
				mail.put("talkId", json.optLong("talkId"));
				mail.put("to", to.getString(i));
				mail.put("subject", "工单 " + o.getString("orderNumber") + "：" + o.getString("orderTitle"));
				mail.put("content", o.optString("orderDesc"));
				req.store.table(MAIL).insert(mail);
			}
			return Resp.ok("发送成功");
		});
		be.route(p, "GET", W + "/workOrder/{orderId}", req -> {
			agent(req);
			JSONObject o = req.store.table(ORDER).get(req.pathLong("orderId"));
			return o == null ? Resp.error("工单不存在") : Resp.json(orderDetail(req.store, o));
		});
		be.route(p, "POST", W + "/tag/search", req -> {
			agent(req);
			String q = req.json().optString("tagName").trim();
			String type = req.json().optString("tagType");
			JSONArray tags = new JSONArray();
			for (JSONObject t : req.store.table(TAG).list()) {
				if ((type.isEmpty() || type.equals(t.optString("tagType"))) && contains(t, q, "tagName"))
					tags.put(t);
			}
			return Resp.json(tags);
		});
		be.route(p, "POST", W + "/faq/search", req -> {
			agent(req);
			String q = req.json().optString("textContent").trim();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject f : req.store.table(FAQ).list()) {
				if (contains(f, q, "question", "textContent"))
					rows.add(f);
			}
			return Resp.json(req.page(rows));
		});

		int n = BackEnd.WSK_NODE;
		be.route(n, "*", "/socket.io/1", req -> {
			JSONObject user = req.store.table(Store.USER).get(parseId(req.query("toUserId")));
			if (user == null)
				return Resp.text(403, "text/plain;charset=UTF-8", "handshake error");
			JSONObject s = new JSONObject();
			s.put("sid", UUID.randomUUID().toString().replace("-", ""));
			s.put("userId", user.getLong("id"));
			s.put("open", true);
			s.put("frames", new JSONArray().put("1::"));
			req.store.table(SOCKET).insert(s);
			return plain(s.getString("sid") + ":25:60:xhr-polling");
		});
		be.route(n, "GET", "/socket.io/1/xhr-polling/{sid}", req -> {
			JSONObject s = req.store.table(SOCKET).first("sid", req.path("sid"));
			long end = System.currentTimeMillis() + POLL_MS;
			long left;
			try {
				while ((s == null || s.getJSONArray("frames").length() == 0 || !s.optBoolean("open"))
						&& (left = end - System.currentTimeMillis()) > 0)
					req.store.waitChange(left);
			} catch (InterruptedException e) {
				return plain("8::"); // the stand-in is stopping
			}
			if (s == null || !s.optBoolean("open"))
				return plain("7:::1+0");
			JSONArray frames = s.getJSONArray("frames");
			s.put("frames", new JSONArray());
			if (frames.length() == 0)
				return plain("8::"); // the 20 s passed with nothing to send
			if (frames.length() == 1)
				return plain(frames.getString(0));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < frames.length(); i++)
				sb.append('\ufffd').append(frames.getString(i).length()).append('\ufffd').append(frames.getString(i));
			return plain(sb.toString());
		});
		be.route(n, "POST", "/socket.io/1/xhr-polling/{sid}", req -> {
			JSONObject s = req.store.table(SOCKET).first("sid", req.path("sid"));
			if (s != null && req.text().startsWith("0:"))
				s.put("open", false);
			return plain("8::");
		});
	}

	// ---------------------------------------------------------------- the agent

	/** The agent the :2088 calls act for (see the top of this file); 302 without one. */
	static JSONObject agent(Req req) {
		Long id = req.store.sessionUser(req.store.lastSession);
		JSONObject user = id == null ? null : req.store.table(Store.USER).get(id);
		if (user == null)
			throw new Resp.NoSession();
		return user;
	}

	/** The agent's own talk, or null. */
	static JSONObject myTalk(Req req, long talkId) {
		long me = agent(req).optLong("id");
		JSONObject talk = req.store.table(TALK).get(talkId);
		return talk != null && talk.optLong("agentId") == me ? talk : null;
	}

	// ---------------------------------------------------------------- talks

	static Resp talks(Req req) throws JSONException {
		final long me = agent(req).getLong("id");
		final JSONObject json = req.json();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject t : sorted(req.store.table(TALK).find(t -> t.optLong("agentId") == me
				&& t.optInt("status") == json.optInt("status")
				&& (!json.has("talkOrigin") || t.optInt("talkOrigin") == json.optInt("talkOrigin")))))
			rows.add(talkView(req.store, t));
		return Resp.json(req.page(rows));
	}

	/** Pauses (3) or ends (4) the agent's own talk, or hands it back (1): untreated again and no agent's. */
	static Resp moveTalk(Req req, int status, String msg) throws JSONException {
		JSONObject talk = myTalk(req, req.pathLong("talkId"));
		if (talk == null)
			return Resp.error("会话不存在");
		talk.put("status", status);
		if (status == 1)
			talk.put("agentId", 0);
		touch(talk);
		return Resp.ok(msg);
	}

	/** A talk as the app reads it: the row with the customer's name and number. */
	static JSONObject talkView(Store store, JSONObject talk) throws JSONException {
		JSONObject v = new JSONObject(talk.toString());
		JSONObject c = store.table(CUSTOMER).get(talk.getLong("customerId"));
		v.put("customerNickname", c.getString("customerName"));
		v.put("customerNumber", c.getString("customerNumber"));
		return v;
	}

	/** Newest activity first. */
	static List<JSONObject> sorted(List<JSONObject> rows) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("seq"), a.optLong("seq"));
			}
		});
		return rows;
	}

	static void touch(JSONObject row) throws JSONException {
		row.put("seq", SEQ.incrementAndGet());
		row.put("updateDate", now("yyyy-MM-dd HH:mm"));
	}

	static JSONObject message(Store store, JSONObject talk, int senderType, String type, String text, String url)
			throws JSONException {
		JSONObject m = new JSONObject();
		m.put("talkId", talk.getLong("id"));
		m.put("senderType", senderType);
		m.put("messageType", type);
		m.put("messageContent", text);
		m.put("messageUrl", url);
		m.put("createDateStr", now("yyyy-MM-dd HH:mm:ss"));
		store.table(MESSAGE).insert(m);
		talk.put("newMessageContent", text);
		talk.put("newMessageDateStr", m.getString("createDateStr"));
		touch(talk);
		return m;
	}

	/** The agent's answer: a talk still untreated is taken into processing. */
	static JSONObject agentSays(Store store, JSONObject talk, String type, String text, String url) throws JSONException {
		if (talk.getInt("status") == 1)
			talk.put("status", 2);
		return message(store, talk, 2, type, text, url);
	}

	// ---------------------------------------------------------------- work orders

	static Resp orders(Req req) throws JSONException {
		agent(req);
		final JSONObject json = req.json();
		String q = json.optString("queryName").trim();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : sorted(req.store.table(ORDER).find(o -> !json.has("customerId")
				|| o.optLong("customerId") == json.optLong("customerId")))) {
			JSONObject v = orderView(req.store, o);
			if (contains(v, q, "orderTitle", "orderNumber", "customerName"))
				rows.add(v);
		}
		return Resp.json(req.page(rows));
	}

	static JSONObject orderView(Store store, JSONObject o) throws JSONException {
		JSONObject v = new JSONObject(o.toString());
		JSONObject c = store.table(CUSTOMER).get(o.getLong("customerId"));
		v.put("customerName", c == null ? "" : c.getString("customerName"));
		JSONObject type = o.has("orderType") ? store.table(ORDER_TYPE).get(o.getLong("orderType")) : null;
		v.put("orderTypeName", type == null ? "" : type.getString("orderType"));
		return v;
	}

	static JSONObject orderDetail(Store store, JSONObject o) throws JSONException {
		JSONObject d = orderView(store, o);
		JSONArray tags = new JSONArray();
		JSONArray ids = o.getJSONArray("tagIdList");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject t = store.table(TAG).get(ids.getLong(i));
			if (t != null)
				tags.put(t);
		}
		d.put("tagList", tags);
		JSONArray notes = new JSONArray();
		List<JSONObject> tracks = store.table(TRACK).where("workOrderId", o.getLong("id"));
		for (int i = tracks.size() - 1; i >= 0; i--)
			notes.put(tracks.get(i));
		d.put("trackRecordVoList", notes);
		return d;
	}

	static Resp saveOrder(Req req) throws JSONException {
		agent(req);
		JSONObject json = req.json();
		boolean create = "create".equals(json.optString("updateField"));
		JSONObject o;
		if (create) {
			JSONObject talk = req.store.table(TALK).get(json.optLong("talkId"));
			if (talk == null)
				return Resp.error("会话不存在");
			o = new JSONObject();
			o.put("status", 2);
			o.put("customerId", talk.getLong("customerId"));
			o.put("talkId", talk.getLong("id"));
		} else {
			o = req.store.table(ORDER).get(json.optLong("id"));
			if (o == null)
				return Resp.error("工单不存在");
		}
		String title = json.optString("orderTitle").trim();
		if (title.isEmpty())
			return Resp.error("工单标题不能为空");
		long type = json.optLong("orderType");
		if (json.has("orderType") && req.store.table(ORDER_TYPE).get(type) == null)
			return Resp.error("工单类型不存在");
		JSONArray tagIds = json.optJSONArray("tagIdList");
		o.put("orderTitle", title);
		o.put("orderDesc", json.optString("orderDesc"));
		if (json.has("orderType"))
			o.put("orderType", type);
		o.put("tagIdList", tagIds == null ? new JSONArray() : tagIds);
		touch(o);
		if (create) {
			req.store.table(ORDER).insert(o);
			o.put("orderNumber", "GD" + now("yyyyMMdd") + String.format("%04d", o.getLong("id")));
		}
		return Resp.ok("保存成功");
	}

	static JSONObject addTrack(Store store, JSONObject order, String text) throws JSONException {
		JSONObject t = new JSONObject();
		t.put("workOrderId", order.getLong("id"));
		t.put("trackContent", text);
		t.put("createDate", now("yyyy-MM-dd HH:mm"));
		touch(order);
		return store.table(TRACK).insert(t);
	}

	// ---------------------------------------------------------------- from outside the app (Store calls these)

	static JSONObject addCustomer(Store store, String name, String number, String phone) throws JSONException {
		JSONObject c = new JSONObject();
		c.put("customerName", name);
		c.put("customerNumber", number);
		c.put("phoneNumber", phone);
		c.put("email", "");
		c.put("remark", "");
		c.put("headimgurl", "");
		return store.table(CUSTOMER).insert(c);
	}

	static JSONObject newTalk(Store store, long agentId, long customerId, int origin, String text) throws JSONException {
		JSONObject t = new JSONObject();
		t.put("agentId", agentId);
		t.put("customerId", customerId);
		t.put("status", 1);
		t.put("talkOrigin", origin);
		t.put("newMessageOrigin", origin);
		store.table(TALK).insert(t);
		customerSays(store, t.getLong("id"), text);
		return t;
	}

	/** Stores the customer's message and whispers it to each open socket of the talk's agent. */
	static JSONObject customerSays(Store store, long talkId, String text) throws JSONException {
		JSONObject talk = store.table(TALK).get(talkId);
		JSONObject m = message(store, talk, 1, "text", text, "");
		JSONObject arg = new JSONObject();
		arg.put("message", text);
		arg.put("talk", talkView(store, talk).toString());
		JSONObject event = new JSONObject();
		event.put("name", "whisper");
		event.put("args", new JSONArray().put(arg));
		String frame = "5:::" + ascii(event.toString());
		for (JSONObject s : store.table(SOCKET).where("userId", talk.getLong("agentId"))) {
			if (s.optBoolean("open")) {
				s.getJSONArray("frames").put(frame);
				s.put("whispers", s.optInt("whispers") + 1);
			}
		}
		store.notifyAll();
		return m;
	}

	static void talkStatus(Store store, long talkId, int status) throws JSONException {
		store.table(TALK).get(talkId).put("status", status);
	}

	static JSONObject add(Store store, String table, String... keyValues) throws JSONException {
		JSONObject row = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2)
			row.put(keyValues[i], keyValues[i + 1]);
		return store.table(table).insert(row);
	}

	// ---------------------------------------------------------------- helpers

	static boolean contains(JSONObject row, String q, String... keys) {
		if (q.isEmpty())
			return true;
		for (String k : keys) {
			if (row.optString(k).contains(q))
				return true;
		}
		return false;
	}

	static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	static long parseId(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** A socket.io answer; each on its own connection, so no kept-alive one outlives a restart of the stand-in. */
	static Resp plain(String text) {
		return Resp.text(200, "text/plain;charset=UTF-8", text).header("Connection", "close");
	}

	/** Non-ASCII characters as \\uXXXX (they only occur inside JSON strings), whatever charset the client reads. */
	static String ascii(String s) {
		StringBuilder sb = new StringBuilder();
		for (char ch : s.toCharArray()) {
			if (ch < 128)
				sb.append(ch);
			else
				sb.append(String.format("\\u%04x", (int) ch));
		}
		return sb.toString();
	}
}
