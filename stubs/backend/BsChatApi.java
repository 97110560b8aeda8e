/*
 * Stand-in for the app's back end (the servers behind BsHttpUrls and WskHttpUrls): the chat server on portal.example:10003 (/api/...): sessions, private and group messages, groups and their members and settings.
 * Also on portal.example: a user's photo, a member's remaining muted days (silentFlag) and the request for a group
 * of more than 20 (save/approve).
 *
 * chatGroup {_id ("g" + id), name, unnamed, isDiscussion, founderRefId, extraInt1 (team), refId, extraString1
 *       (notice), profilePhoto, memberIds [user ids]}
 * chatMessage {group (a group's _id) or fromUserId + toUserId (private), fromUserId, type (0 text, 1 image, 3 voice,
 *       4 notice of the server), content, contentText, filePathUri, filePathMidUri, fileId, filePath (voice: the JSON
 *       text of [path], as the app reads it)}
 * chatSession {userId, isGroup, peer (the group's _id, or the other user's id as text), unreadCount, stick,
 *       enablePush, reject (removed from the group), removed (deleted from the list until the next message),
 *       lastId, clearedId (history up to this message id is cleared for the user)}
 * push {userId, alert, extra (JSON text), notificationId}: what JPush would deliver to the user's phone (PushReceiver's
 *       EXTRA_ALERT, EXTRA_EXTRA, EXTRA_NOTIFICATION_ID); a test hands them to the app as JPush's broadcast.
 * chatApprove {teamId, userId (who asked), memberIds [user ids], examine ("A" waiting, "B" agreed)}: a group of more
 *       than 20; approveGroup(...) makes the group once it is agreed.
 * In a private session the app's "to"/"from" are the users' ids as text; a whisper's _id is "w" + the session id.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the chat routes on the chat node and the portal by reading and changing the in-memory
 * store's session, message, group, push and approval tables. Sending a message inserts it, then
 * delivered(...) moves each involved session's lastId onto it and shows the session again,
 * counting it unread for everyone except the sender; a push row is recorded for each recipient
 * whose session has enablePush. Sessions are made on first use by session(store, ...) with default
 * flags, and find(...) returns the first match. Group changes (rename, invite, exit, removal) post
 * a type-4 notice through the same member delivery, which counts no unread and sends no push.
 * Clearing a chat copies lastId into clearedId, and both the session list and history paging hide
 * messages up to that id. A group of more than twenty is first stored as an approval request, and
 * approveGroup(...) builds it later.
 */
public class BsChatApi {
	public static final String GROUP = "chatGroup";
	public static final String MESSAGE = "chatMessage";
	public static final String SESSION = "chatSession";
	public static final String PUSH = "push";
	public static final String APPROVE = "chatApprove";

	static final String API = "/api";
	/** Push types PushReceiver reads: a private and a group chat message. */
	static final int PUSH_PRIVATE = 0;
	static final int PUSH_GROUP = 5;
	/** Members a group may have without approval, besides the one who opens it. */
	static final int MAX_GROUP = 20;
	static final int PAGE = 10;

	public static void routes(BackEnd be) {
		int n = BackEnd.NODE;
		be.route(n, "GET", API + "/historySession", BsChatApi::sessions);
		be.route(n, "POST", API + "/historySessionClearZero", req -> {
			JSONObject s = session(req, req.json().optString("id"), "G".equals(req.json().optString("type")));
			if (s != null)
				s.put("unreadCount", 0);
			return Resp.ok("ok");
		});
		be.route(n, "POST", API + "/removeHistorySession", req -> {
			JSONObject s = session(req, req.json().optString("id"), req.json().optBoolean("isGroup"));
			if (s == null)
				return Resp.error("会话不存在");
			s.put("removed", true).put("unreadCount", 0);
			return Resp.ok("ok");
		});
		be.route(n, "POST", API + "/smessage", BsChatApi::sendPrivate);
		be.route(n, "POST", API + "/gmessage", BsChatApi::sendGroup);
		be.route(n, "POST", API + "/findSMessage", req -> {
			long me = req.userId();
			String peer = String.valueOf(req.json().optLong("refId"));
			JSONObject s = find(req.store, me, false, peer);
			return history(req, s, m -> m.opt("group") == null
					&& (Store.same(m.opt("fromUserId"), me) && Store.same(m.opt("toUserId"), peer)
							|| Store.same(m.opt("fromUserId"), peer) && Store.same(m.opt("toUserId"), me)));
		});
		be.route(n, "POST", API + "/findGMessage", req -> {
			long me = req.userId();
			JSONObject g = group(req.store, req.json().optString("id"));
			if (g == null)
				return Resp.error("群组不存在");
			JSONObject s = find(req.store, me, true, g.getString("_id"));
			if (s == null && !isMember(g, me))
				return Resp.error("您不在该群组中");
			String gid = g.getString("_id");
			return history(req, s, m -> gid.equals(m.opt("group")));
		});
		be.route(n, "POST", API + "/invite", BsChatApi::invite);
		be.route(n, "POST", API + "/getGroup", req -> {
			long me = req.userId();
			JSONObject g = group(req.store, req.json().optString("id"));
			if (g == null)
				return Resp.error("群组不存在");
			if (!isMember(g, me))
				return Resp.error("您已经不在该群组中");
			JSONObject s = session(req.store, me, true, g.getString("_id"));
			JSONObject a = new JSONObject(g.toString());
			a.remove("memberIds");
			a.put("members", members(req.store, g));
			a.put("enablePush", s.optBoolean("enablePush"));
			a.put("stick", s.optBoolean("stick"));
			return Resp.json(a);
		});
		be.route(n, "POST", API + "/getWhisperSet", req -> {
			long me = req.userId();
			JSONObject peer = req.store.table(Store.USER).get(req.json().optLong("refId"));
			if (peer == null || peer.getLong("id") == me)
				return Resp.error("用户不存在");
			JSONObject s = session(req.store, me, false, String.valueOf(peer.getLong("id")));
			JSONObject a = new JSONObject();
			a.put("_id", "w" + s.getLong("id"));
			a.put("refId", peer.getLong("id"));
			a.put("nickName", peer.optString("userName"));
			a.put("profilePhoto", peer.optString("userImgUrl"));
			a.put("enablePush", s.optBoolean("enablePush"));
			a.put("stick", s.optBoolean("stick"));
			a.put("extraInt1", sharedTeam(req.store, me, peer.getLong("id")));
			return Resp.json(a);
		});
		be.route(n, "POST", API + "/renameGroup", req -> {
			JSONObject g = group(req.store, req.json().optString("id"));
			if (notFounder(req, g) != null)
				return Resp.error(notFounder(req, g));
			String name = req.json().optString("name").trim();
			if (name.isEmpty())
				return Resp.error("群名称不能为空");
			g.put("name", name).put("unnamed", false);
			notice(req.store, g, req.user().optString("userName") + "修改群名为“" + name + "”");
			return Resp.ok("修改成功");
		});
		be.route(n, "POST", API + "/editGroup", req -> {
			JSONObject g = group(req.store, req.json().optString("id"));
			if (notFounder(req, g) != null)
				return Resp.error(notFounder(req, g));
			g.put("extraString1", req.json().optString("extraString1"));
			return Resp.ok("修改成功");
		});
		be.route(n, "POST", API + "/exitGroup", req -> {
			long me = req.userId();
			JSONObject g = group(req.store, req.json().optString("id"));
			if (g == null || !isMember(g, me))
				return Resp.error("您不在该群组中");
			removeMember(g, me);
			if (g.optLong("founderRefId") == me && g.getJSONArray("memberIds").length() > 0)
				g.put("founderRefId", g.getJSONArray("memberIds").getLong(0));
			session(req.store, me, true, g.getString("_id")).put("removed", true).put("unreadCount", 0);
			notice(req.store, g, req.user().optString("userName") + "退出了群聊");
			return Resp.ok("已退出");
		});
		be.route(n, "POST", API + "/reject", req -> {
			JSONObject g = group(req.store, req.json().optString("id"));
			if (notFounder(req, g) != null)
				return Resp.error(notFounder(req, g));
			long refId = req.json().getLong("refId");
			if (!isMember(g, refId) || refId == req.userId())
				return Resp.error("该成员不在群组中");
			removeMember(g, refId);
			session(req.store, refId, true, g.getString("_id")).put("reject", true);
			JSONObject u = req.store.table(Store.USER).get(refId);
			notice(req.store, g, u.optString("userName") + "被移出了群聊");
			return Resp.ok("已移除");
		});
		be.route(n, "POST", API + "/pushBlackList", req -> {
			if ("G".equals(req.json().optString("type")) && req.json().optLong("orgId") != req.userId())
				return Resp.error("无权设置该群组");
			JSONObject s = session(req, req.json().optString("id"), "G".equals(req.json().optString("type")));
			if (s == null)
				return Resp.error("会话不存在");
			s.put("enablePush", !"add".equals(req.json().optString("set")));
			return Resp.ok("ok");
		});
		be.route(n, "POST", API + "/stick", req -> {
			JSONObject s = session(req, req.json().optString("id"), "G".equals(req.json().optString("type")));
			if (s == null)
				return Resp.error("会话不存在");
			s.put("stick", "add".equals(req.json().optString("set")));
			return Resp.ok("ok");
		});
		be.route(n, "POST", API + "/clearChatRecord", req -> {
			JSONObject s = session(req, req.json().optString("id"), "G".equals(req.json().optString("type")));
			if (s == null)
				return Resp.error("会话不存在");
			s.put("clearedId", s.optLong("lastId"));
			return Resp.ok("清除成功");
		});

		int p = BackEnd.PORTAL;
		be.route(p, "GET", BsAccountApi.BS + "/mobile/webUser/img/{uid}", req -> {
			req.user();
			JSONObject u = req.store.table(Store.USER).get(req.pathLong("uid"));
			return u == null ? Resp.error("用户不存在") : Resp.json(new JSONObject().put("userImgUrl", u.optString("userImgUrl")));
		});
		be.route(p, "GET", BsAssociationApi.TEAM + "/silentFlag/{teamId}", req -> {
			long me = req.userId();
			return Resp.json(new JSONObject().put("code", Resp.CODE_OK).put("message",
					silentDays(req.store, req.pathLong("teamId"), me)));
		});
		be.route(p, "POST", BsAssociationApi.TEAM + "/save/approve", BsChatApi::approveRequest);
	}

	// ---------------------------------------------------------------- sessions

	/** The user's sessions that hold a message and were not deleted: stuck first, then the newest. */
	static Resp sessions(Req req) throws JSONException {
		long me = req.userId();
		Store store = req.store;
		List<JSONObject> rows = store.table(SESSION).find(s -> Store.same(s.opt("userId"), me) && !s.optBoolean("removed")
				&& s.optLong("lastId") > 0);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject s : rows) {
			JSONObject m = store.table(MESSAGE).get(s.getLong("lastId"));
			JSONObject from = store.table(Store.USER).get(m.getLong("fromUserId"));
			JSONObject row = new JSONObject();
			boolean cleared = s.optLong("clearedId") >= m.getLong("id");
			row.put("type", cleared ? 0 : m.getInt("type"));
			row.put("contentText", cleared ? "" : m.optString("contentText"));
			row.put("isGroup", s.getBoolean("isGroup"));
			row.put("stick", s.optBoolean("stick"));
			row.put("reject", s.optBoolean("reject"));
			row.put("unreadCount", s.optInt("unreadCount"));
			row.put("date", m.getLong("createDate"));
			row.put("fromNickName", from.optString("userName"));
			row.put("fromProfilePhoto", from.optString("userImgUrl"));
			row.put("fromRefId", from.getLong("id"));
			row.put("from", String.valueOf(from.getLong("id")));
			if (s.getBoolean("isGroup")) {
				JSONObject g = group(store, s.getString("peer"));
				row.put("to", g.getString("_id"));
				row.put("toNickName", g.optString("name"));
				row.put("toProfilePhoto", g.optString("profilePhoto"));
			} else {
				JSONObject to = store.table(Store.USER).get(m.getLong("toUserId"));
				row.put("to", String.valueOf(to.getLong("id")));
				row.put("toRefId", to.getLong("id"));
				row.put("toNickName", to.optString("userName"));
				row.put("toProfilePhoto", to.optString("userImgUrl"));
			}
			list.add(row);
		}
		Collections.sort(list, (a, b) -> a.optBoolean("stick") != b.optBoolean("stick") ? (a.optBoolean("stick") ? -1 : 1)
				: Long.compare(b.optLong("date"), a.optLong("date")));
		return Resp.json(new JSONArray(list));
	}

	/** The caller's session named as the app names it: a group's _id, a whisper's _id or the other user's id. */
	static JSONObject session(Req req, String id, boolean isGroup) throws JSONException {
		long me = req.userId();
		if (isGroup)
			return group(req.store, id) == null ? null : find(req.store, me, true, id);
		if (id.startsWith("w")) {
			JSONObject s = req.store.table(SESSION).get(Long.parseLong(id.substring(1)));
			return s != null && Store.same(s.opt("userId"), me) ? s : null;
		}
		return find(req.store, me, false, id);
	}

	/** The user's session with the group (its _id) or the other user (his id as text), or null. */
	public static JSONObject find(Store store, long userId, boolean isGroup, String peer) {
		List<JSONObject> rows = store.table(SESSION).find(s -> Store.same(s.opt("userId"), userId)
				&& s.optBoolean("isGroup") == isGroup && peer.equals(s.optString("peer")));
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The user's session, made (out of the list until a message comes) when there is none. */
	static JSONObject session(Store store, long userId, boolean isGroup, String peer) throws JSONException {
		JSONObject s = find(store, userId, isGroup, peer);
		if (s == null) {
			s = new JSONObject().put("userId", userId).put("isGroup", isGroup).put("peer", peer).put("unreadCount", 0)
					.put("stick", false).put("enablePush", true).put("reject", false).put("removed", false)
					.put("lastId", 0).put("clearedId", 0);
			store.table(SESSION).insert(s);
		}
		return s;
	}

	// ---------------------------------------------------------------- messages

	/** {toUserId, type, content | filePath, fileId}: kept, counted as unread for the other and pushed to him. */
	static Resp sendPrivate(Req req) throws JSONException {
		JSONObject me = req.user();
		JSONObject json = req.json();
		JSONObject to = req.store.table(Store.USER).get(json.optLong("toUserId"));
		if (to == null || to.getLong("id") == me.getLong("id"))
			return Resp.error("用户不存在");
		JSONObject m = message(json, me);
		if (m == null)
			return Resp.error("消息内容不能为空");
		m.put("toUserId", to.getLong("id"));
		req.store.table(MESSAGE).insert(m);
		String myId = String.valueOf(me.getLong("id"));
		delivered(req.store, session(req.store, me.getLong("id"), false, String.valueOf(to.getLong("id"))), m, false);
		JSONObject other = session(req.store, to.getLong("id"), false, myId);
		delivered(req.store, other, m, true);
		if (other.optBoolean("enablePush"))
			push(req.store, to.getLong("id"), me.optString("userName") + ":" + alert(m), pushExtra(PUSH_PRIVATE, m, null));
		return Resp.ok("发送成功");
	}

	/** {to, type, content | filePath, fileId}: kept for the group, counted and pushed to the other members. */
	static Resp sendGroup(Req req) throws JSONException {
		JSONObject me = req.user();
		JSONObject g = group(req.store, req.json().optString("to"));
		if (g == null)
			return Resp.error("群组不存在");
		if (!isMember(g, me.getLong("id")))
			return Resp.error("您已经不在该群组中");
		JSONObject m = message(req.json(), me);
		if (m == null)
			return Resp.error("消息内容不能为空");
		m.put("group", g.getString("_id"));
		req.store.table(MESSAGE).insert(m);
		toMembers(req.store, g, m, me.optString("userName") + ":" + alert(m));
		return Resp.ok("发送成功");
	}

	static JSONObject message(JSONObject json, JSONObject from) throws JSONException {
		int type = json.optInt("type");
		JSONObject m = new JSONObject().put("fromUserId", from.getLong("id")).put("type", type);
		if (type == 1) {
			JSONArray paths = json.getJSONArray("filePath");
			m.put("filePathUri", paths.getString(0)).put("filePathMidUri", paths.optString(1, paths.getString(0)));
			m.put("fileId", json.optLong("fileId")).put("contentText", "[图片]");
		} else if (type == 3) {
			m.put("content", String.valueOf(json.optInt("content")));
			m.put("filePath", new JSONArray().put(json.getString("filePath")).toString());
			m.put("voicePath", json.getString("filePath"));
			m.put("fileId", json.optLong("fileId")).put("contentText", "[语音]");
		} else {
			String text = json.optString("content");
			if (text.trim().isEmpty())
				return null;
			m.put("type", 0).put("content", text).put("contentText", text);
		}
		return m;
	}

	/** The message reached the session: it shows again, with one more unread when it came from another. */
	static void delivered(Store store, JSONObject s, JSONObject m, boolean unread) throws JSONException {
		s.put("lastId", m.getLong("id")).put("removed", false);
		if (unread)
			s.put("unreadCount", s.optInt("unreadCount") + 1);
	}

	/** Each member's session gets the message; the others count it, and those who want pushes get one. */
	static void toMembers(Store store, JSONObject g, JSONObject m, String alert) throws JSONException {
		JSONArray ids = g.getJSONArray("memberIds");
		for (int i = 0; i < ids.length(); i++) {
			long uid = ids.getLong(i);
			boolean other = uid != m.getLong("fromUserId");
			JSONObject s = session(store, uid, true, g.getString("_id"));
			delivered(store, s, m, other && m.getInt("type") != 4);
			if (other && alert != null && s.optBoolean("enablePush"))
				push(store, uid, alert, pushExtra(PUSH_GROUP, m, g.getString("_id")));
		}
	}

	/** A notice of the server in the group (type 4), shown to the members and counted for none. */
	static void notice(Store store, JSONObject g, String text) throws JSONException {
		JSONObject m = new JSONObject().put("group", g.getString("_id")).put("fromUserId", g.getLong("founderRefId"))
				.put("type", 4).put("content", text).put("contentText", text);
		store.table(MESSAGE).insert(m);
		toMembers(store, g, m, null);
	}

	static String alert(JSONObject m) {
		return m.optString("contentText");
	}

	/** EXTRA_EXTRA as PushReceiver and ChatRoomActivity read it: type, ct, uid, team, path, t. */
	static JSONObject pushExtra(int type, JSONObject m, String team) throws JSONException {
		JSONObject e = new JSONObject().put("type", type).put("ct", m.getInt("type")).put("uid", m.getLong("fromUserId"));
		if (team != null)
			e.put("team", team);
		if (m.getInt("type") == 1)
			e.put("path", m.getString("filePathUri"));
		else if (m.getInt("type") == 3)
			e.put("path", m.getString("voicePath")).put("t", m.getString("content"));
		return e;
	}

	/**
	 * One page of the conversation, pageNum from 1 counting back from the newest message that is not later than
	 * startDate and not cleared for the caller; each page oldest first, as the room shows it.
	 */
	static Resp history(Req req, JSONObject session, Store.Filter inChat) throws JSONException {
		JSONObject json = req.json();
		long cleared = session == null ? 0 : session.optLong("clearedId");
		long startDate = json.has("startDate") ? json.getLong("startDate") : Long.MAX_VALUE;
		List<JSONObject> rows = req.store.table(MESSAGE).find(m -> inChat.accept(m) && m.optLong("id") > cleared
				&& m.optLong("createDate") <= startDate);
		int pageNum = Math.max(1, json.optInt("pageNum", 1));
		int from = Math.min(rows.size(), (pageNum - 1) * PAGE);
		List<JSONObject> page = new ArrayList<JSONObject>(rows.subList(from, Math.min(rows.size(), from + PAGE)));
		Collections.reverse(page);
		JSONArray answer = new JSONArray();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (JSONObject m : page) {
			JSONObject row = new JSONObject(m.toString());
			JSONObject u = req.store.table(Store.USER).get(m.getLong("fromUserId"));
			row.put("fromUserName", u.optString("userName"));
			row.put("fromUserPhoto", u.optString("userImgUrl"));
			row.put("createDateFmt", fmt.format(new Date(m.getLong("createDate"))));
			answer.put(row);
		}
		return Resp.json(answer);
	}

	// ---------------------------------------------------------------- groups

	/**
	 * {members [{type "U", refId}], extraInt1 team}: a new discussion group of the caller and the members, all of
	 * the team; or {id, members}: the members join the group.
	 */
	static Resp invite(Req req) throws JSONException {
		JSONObject me = req.user();
		JSONObject json = req.json();
		JSONArray members = json.getJSONArray("members");
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < members.length(); i++) {
			long id = members.getJSONObject(i).getLong("refId");
			if (req.store.table(Store.USER).get(id) == null)
				return Resp.error("用户不存在");
			if (id != me.getLong("id") && !ids.contains(id))
				ids.add(id);
		}
		if (ids.isEmpty())
			return Resp.error("请选择群聊成员");
		JSONObject g;
		if (json.has("id")) {
			final JSONObject old = group(req.store, json.optString("id"));
			if (old == null || !isMember(old, me.getLong("id")))
				return Resp.error("您不在该群组中");
			g = old;
			ids.removeIf(id -> isMember(old, id));
			if (ids.isEmpty())
				return Resp.error("所选人员已在群组中");
			for (long id : ids) {
				g.getJSONArray("memberIds").put(id);
				session(req.store, id, true, g.getString("_id")).put("reject", false);
			}
		} else {
			long teamId = json.optLong("extraInt1");
			if (ids.size() > MAX_GROUP)
				return Resp.error("超过20人的群聊需要审批");
			if (!teamMember(req.store, teamId, me.getLong("id")))
				return Resp.error("您不是该社群会员");
			for (long id : ids) {
				if (!teamMember(req.store, teamId, id))
					return Resp.error("所选人员不是该社群会员");
			}
			ids.add(0, me.getLong("id"));
			g = newGroup(req.store, teamId, ids);
		}
		notice(req.store, g, me.optString("userName") + "邀请" + names(req.store, ids, me.getLong("id")) + "加入了群聊");
		JSONObject a = new JSONObject(g.toString());
		a.remove("memberIds");
		return Resp.json(a);
	}

	/** A discussion group of the team; the first id founds it; named after its members until renamed. */
	static JSONObject newGroup(Store store, long teamId, List<Long> ids) throws JSONException {
		JSONObject g = new JSONObject().put("isDiscussion", true).put("founderRefId", ids.get(0)).put("extraInt1", teamId)
				.put("refId", teamId).put("extraString1", "").put("profilePhoto", "").put("unnamed", true)
				.put("memberIds", new JSONArray(ids));
		store.table(GROUP).insert(g);
		g.put("_id", "g" + g.getLong("id"));
		g.put("name", names(store, ids, 0));
		return g;
	}

	/** The users' names joined by "、" (the first four, then "等"), leaving out one id. */
	static String names(Store store, List<Long> ids, long except) {
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (long id : ids) {
			if (id == except)
				continue;
			if (n == 4) {
				sb.append("等");
				break;
			}
			if (n++ > 0)
				sb.append("、");
			sb.append(store.table(Store.USER).get(id).optString("userName"));
		}
		return sb.toString();
	}

	static JSONObject group(Store store, String id) {
		return id == null || id.isEmpty() ? null : store.table(GROUP).first("_id", id);
	}

	/** Why the caller may not change the group: not in it, or not its founder; null if he may. */
	static String notFounder(Req req, JSONObject g) {
		if (g == null || !isMember(g, req.userId()))
			return "您不在该群组中";
		return g.optLong("founderRefId") != req.userId() ? "只有群主可以修改" : null;
	}

	static boolean teamMember(Store store, long teamId, long userId) {
		return BsAssociationApi.link(store, Store.MEMBER, teamId, userId) != null;
	}

	static boolean isMember(JSONObject g, long userId) {
		JSONArray ids = g.optJSONArray("memberIds");
		for (int i = 0; i < ids.length(); i++) {
			if (ids.optLong(i) == userId)
				return true;
		}
		return false;
	}

	static void removeMember(JSONObject g, long userId) throws JSONException {
		JSONArray ids = g.getJSONArray("memberIds");
		JSONArray left = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getLong(i) != userId)
				left.put(ids.getLong(i));
		}
		g.put("memberIds", left);
	}

	static JSONArray members(Store store, JSONObject g) throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray ids = g.getJSONArray("memberIds");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject u = store.table(Store.USER).get(ids.getLong(i));
			list.put(new JSONObject().put("refId", u.getLong("id")).put("nickName", u.optString("userName"))
					.put("profilePhoto", u.optString("userImgUrl")));
		}
		return list;
	}

	/** A team both users are members of, or 0. */
	static long sharedTeam(Store store, long a, long b) {
		for (JSONObject m : store.table(Store.MEMBER).where("userId", a)) {
			if (teamMember(store, m.optLong("teamId"), b))
				return m.optLong("teamId");
		}
		return 0;
	}

	// ---------------------------------------------------------------- more than 20: approval

	/** {approveMemberList [{userId}], teamId}: kept for the team's managers to agree (examine "A"). */
	static Resp approveRequest(Req req) throws JSONException {
		long me = req.userId();
		JSONObject json = req.json();
		long teamId = json.getLong("teamId");
		if (!teamMember(req.store, teamId, me))
			return Resp.error("您不是该社群会员");
		JSONArray list = json.getJSONArray("approveMemberList");
		JSONArray ids = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			long id = list.getJSONObject(i).getLong("userId");
			if (!teamMember(req.store, teamId, id))
				return Resp.error("所选人员不是该社群会员");
			if (id != me)
				ids.put(id);
		}
		if (ids.length() <= MAX_GROUP)
			return Resp.error("20人以内的群聊无需审批");
		JSONObject asked = req.store.table(APPROVE).insert(new JSONObject().put("teamId", teamId).put("userId", me)
				.put("memberIds", ids).put("examine", "A"));
		BsAssociationApi.askApproval(req.store, teamId, BsAssociationApi.TYPE_CHAT, asked.getLong("id"), me);
		return Resp.ok("群聊申请已提交");
	}

	/** Makes the group a request asked for, once agreed (for the approvals of the association's managers). */
	public static JSONObject approveGroup(Store store, JSONObject request) throws JSONException {
		List<Long> ids = new ArrayList<Long>();
		ids.add(request.getLong("userId"));
		JSONArray others = request.getJSONArray("memberIds");
		for (int i = 0; i < others.length(); i++)
			ids.add(others.getLong(i));
		request.put("examine", "B");
		JSONObject g = newGroup(store, request.getLong("teamId"), ids);
		JSONObject founder = store.table(Store.USER).get(request.getLong("userId"));
		notice(store, g, founder.optString("userName") + "邀请" + names(store, ids, founder.getLong("id")) + "加入了群聊");
		return g;
	}

	// ---------------------------------------------------------------- mute

	/** The days the user is still muted in the team (member.silentPeriod days from member.silentDate), 0 if not. */
	static int silentDays(Store store, long teamId, long userId) {
		JSONObject m = BsAssociationApi.link(store, Store.MEMBER, teamId, userId);
		if (m == null || m.optInt("silentPeriod") <= 0)
			return 0;
		long day = 24L * 3600 * 1000;
		long end = m.optLong("silentDate") + m.optInt("silentPeriod") * day;
		long left = end - System.currentTimeMillis();
		return left <= 0 ? 0 : (int) ((left + day - 1) / day);
	}

	// ---------------------------------------------------------------- JPush

	/** Keeps what JPush would deliver to the user's phone. */
	public static JSONObject push(Store store, long userId, String alert, JSONObject extra) {
		JSONObject p = new JSONObject();
		try {
			p.put("userId", userId).put("alert", alert).put("extra", extra.toString());
			store.table(PUSH).insert(p);
			p.put("notificationId", 1000 + p.getLong("id"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return p;
	}

	/** A system message (Store.addRemind) as JPush brings it: its type, text and refId. */
	public static void pushRemind(Store store, JSONObject remind) {
		try {
			push(store, remind.getLong("userId"), remind.optString("description"),
					new JSONObject().put("type", remind.getInt("type")).put("refId", remind.optLong("refId")));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** What JPush brought the user, oldest first. */
	public static List<JSONObject> pushes(Store store, long userId) {
		List<JSONObject> list = store.table(PUSH).where("userId", userId);
		Collections.reverse(list);
		return list;
	}
}
