/*
 * Stand-in for the app's back end (the servers behind BsHttpUrls and WskHttpUrls): associations (teams): search, detail, create, follow, join and approval, members, roles and admins, fees, search settings, approvals of group chats and activities.
 *
 * team {teamName, teamDesc, teamType, website, address, phoneNumber, createName, ownerName, createBy (founder id),
 *       teamImgUrl, bgTeamImgUrl (relative to BS_SERVER, "" for none), inOpen, outOpen (1 searchable, 0 not)}
 * The founder is a member and a manager with every right. A join request (memberApply) tells each manager
 * with manageMember through a system message (type 16, refId the team); approving it makes a member.
 */
package backend;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BsAssociationApi {
	static final String TEAM = BsAccountApi.BS + "/mobile/team";

	/** The association types the server offers (configuration: nothing in the app creates them). */
	static final String[] TEAM_TYPES = { "行业协会", "商会", "校友会", "同乡会", "兴趣社群" };

	/** The rights a manager row holds, 1 granted, 0 not. */
	static final String[] RIGHTS = { "sendInfo", "manageDynamic", "approveChat", "manageMember", "setCost", "setSearch",
			"setManager" };

	/** SystemMsgActivity's type for a join request; refId is the team. */
	static final int REMIND_MEMBER = 16;

	public static void routes(BackEnd be) {
		int p = BackEnd.PORTAL;
		be.route(p, "GET", TEAM + "/type/list", new Handler() {
			@Override
			public Resp handle(Req req) throws JSONException {
				req.user();
				JSONArray types = new JSONArray();
				for (String t : TEAM_TYPES)
					types.put(new JSONObject().put("teamTypes", t));
				return Resp.json(types);
			}
		});
		be.route(p, "POST", TEAM + "/list", new Handler() {
			@Override
			public Resp handle(Req req) throws JSONException {
				return list(req);
			}
		});
		be.route(p, "GET", TEAM + "/validateCode", new Handler() {
			@Override
			public Resp handle(Req req) {
				req.user();
				String phone = req.query("phoneNumber");
				if (!BsAccountApi.isMobile(phone))
					return Resp.error("手机号格式不正确");
				req.store.sendSmsCode(phone);
				return Resp.ok("验证码已发送");
			}
		});
		be.route(p, "POST", TEAM + "/add", new Handler() {
			@Override
			public Resp handle(Req req) throws JSONException {
				return create(req);
			}
		});
		be.route(p, "GET", TEAM + "/manageTeams", new Handler() {
			@Override
			public Resp handle(Req req) throws JSONException {
				long me = req.userId();
				JSONArray list = new JSONArray();
				for (JSONObject role : req.store.table(Store.MANAGER).where("userId", me)) {
					JSONObject team = req.store.table(Store.TEAM).get(role.getLong("teamId"));
					if (team == null)
						continue;
					JSONObject row = new JSONObject();
					row.put("team", teamFor(req.store, team, me));
					row.put("memberRole", role);
					list.put(row);
				}
				return Resp.json(list);
			}
		});
		be.route(p, "GET", TEAM + "/follow/{id}", new Handler() {
			@Override
			public Resp handle(Req req) throws JSONException {
				long me = req.userId();
				JSONObject team = req.store.table(Store.TEAM).get(req.pathLong("id"));
				if (team == null)
					return Resp.error("社群不存在");
				if (link(req.store, Store.MEMBER, team.getLong("id"), me) != null)
					return Resp.error("您已是该社群会员");
				if (link(req.store, Store.FOLLOW, team.getLong("id"), me) != null)
					return Resp.error("您已关注该社群");
				req.store.table(Store.FOLLOW).insert(new JSONObject().put("teamId", team.getLong("id")).put("userId", me));
				return Resp.ok("关注成功");
			}
		});
		be.route(p, "GET", TEAM + "/deleteFollow/{id}", new Handler() {
			@Override
			public Resp handle(Req req) throws JSONException {
				long me = req.userId();
				JSONObject follow = link(req.store, Store.FOLLOW, req.pathLong("id"), me);
				if (follow == null)
					return Resp.error("您未关注该社群");
				req.store.table(Store.FOLLOW).remove(follow.getLong("id"));
				return Resp.ok("已取消关注");
			}
		});
		be.route(p, "GET", TEAM + "/member/saveteamMemberTemp/{id}", new Handler() {
			@Override
			public Resp handle(Req req) throws JSONException {
				return apply(req);
			}
		});
		be.route(p, "GET", TEAM + "/member/approveall/{teamId}", new Handler() {
			@Override
			public Resp handle(Req req) throws JSONException {
				long teamId = req.pathLong("teamId");
				if (!hasRight(req.store, teamId, req.userId(), "manageMember"))
					return Resp.error("您没有审批会员的权限");
				JSONArray list = new JSONArray();
				for (JSONObject a : req.store.table(Store.MEMBER_APPLY).where("teamId", teamId)) {
					JSONObject user = req.store.table(Store.USER).get(a.getLong("userId"));
					if (user != null)
						list.put(user);
				}
				return Resp.json(list);
			}
		});
		be.route(p, "POST", TEAM + "/member/approve", new Handler() {
			@Override
			public Resp handle(Req req) throws JSONException {
				return approve(req);
			}
		});
		be.route(p, "GET", BsAccountApi.HTML + "/teamDetail.html", new Handler() {
			@Override
			public Resp handle(Req req) {
				JSONObject team;
				try {
					team = req.store.table(Store.TEAM).get(Long.parseLong(String.valueOf(req.query("id"))));
				} catch (NumberFormatException e) {
					team = null;
				}
				if (team == null)
					return Resp.text(404, "text/html;charset=UTF-8", "社群不存在");
				return Resp.html("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + html(team.optString("teamName"))
						+ "</title></head><body><h3>" + html(team.optString("teamName")) + "</h3><p>"
						+ html(team.optString("teamType")) + "</p><p>" + html(team.optString("teamDesc")) + "</p><p>"
						+ html(team.optString("address")) + "</p></body></html>");
			}
		});
		// last: {id} would also match a one-word GET path (validateCode, manageTeams) registered after it
		be.route(p, "GET", TEAM + "/{id}", new Handler() {
			@Override
			public Resp handle(Req req) throws JSONException {
				long me = req.userId();
				JSONObject team = req.store.table(Store.TEAM).get(req.pathLong("id"));
				return team == null ? Resp.error("社群不存在") : Resp.json(teamFor(req.store, team, me));
			}
		});
	}

	/**
	 * The search tab: teams whose name holds teamName, whose address holds address and whose type is teamType
	 * (each only when sent), newest first, one page; a team closed to search (inOpen 0) shows only to members.
	 */
	static Resp list(Req req) throws JSONException {
		final long me = req.userId();
		JSONObject json = req.json();
		final String name = json.optString("teamName").trim();
		final String address = json.optString("address").trim();
		final String type = json.optString("teamType").trim();
		final Store store = req.store;
		List<JSONObject> rows = store.table(Store.TEAM).find(new Store.Filter() {
			@Override
			public boolean accept(JSONObject t) {
				if (!t.optString("teamName").contains(name) || !t.optString("address").contains(address))
					return false;
				if (!type.isEmpty() && !type.equals(t.optString("teamType")))
					return false;
				return t.optInt("inOpen", 1) != 0 || link(store, Store.MEMBER, t.optLong("id"), me) != null;
			}
		});
		JSONObject page = req.page(rows);
		JSONArray content = page.getJSONArray("content");
		for (int i = 0; i < content.length(); i++)
			content.put(i, teamFor(store, content.getJSONObject(i), me));
		return Resp.json(page);
	}

	/** The create form; the SMS code must be the one sent to the phone. The founder joins and manages it. */
	static Resp create(Req req) throws JSONException {
		JSONObject me = req.user();
		JSONObject json = req.json();
		String createName = json.optString("createName").trim();
		String phone = json.optString("phoneNumber").trim();
		String teamName = json.optString("teamName").trim();
		if (createName.isEmpty() || teamName.isEmpty())
			return Resp.error("申请人和社群名称不能为空");
		if (!BsAccountApi.isMobile(phone))
			return Resp.error("手机号格式不正确");
		if (!req.store.checkSmsCode(phone, json.optString("validateCode")))
			return Resp.error("验证码错误");
		if (req.store.table(Store.TEAM).first("teamName", teamName) != null)
			return Resp.error("社群名称已存在");
		req.store.useSmsCode(phone);
		JSONObject team = new JSONObject();
		team.put("teamName", teamName);
		team.put("teamDesc", json.optString("teamDesc"));
		team.put("teamType", json.optString("teamType"));
		team.put("website", json.optString("website"));
		team.put("address", json.optString("address"));
		team.put("phoneNumber", phone);
		team.put("createName", createName);
		team.put("ownerName", createName);
		team.put("createBy", me.getLong("id"));
		team.put("teamImgUrl", "");
		team.put("bgTeamImgUrl", "");
		team.put("inOpen", 1);
		team.put("outOpen", 1);
		long teamId = req.store.table(Store.TEAM).insert(team).getLong("id");
		req.store.table(Store.MEMBER).insert(new JSONObject().put("teamId", teamId).put("userId", me.getLong("id")));
		JSONObject role = new JSONObject().put("teamId", teamId).put("userId", me.getLong("id")).put("roleName", "创始人");
		for (String right : RIGHTS)
			role.put(right, 1);
		req.store.table(Store.MANAGER).insert(role);
		return Resp.ok("申请提交成功");
	}

	/** A join request; each manager who may approve members gets a system message. */
	static Resp apply(Req req) throws JSONException {
		JSONObject me = req.user();
		long userId = me.getLong("id");
		JSONObject team = req.store.table(Store.TEAM).get(req.pathLong("id"));
		if (team == null)
			return Resp.error("社群不存在");
		long teamId = team.getLong("id");
		if (link(req.store, Store.MEMBER, teamId, userId) != null)
			return Resp.error("您已是该社群会员");
		if (link(req.store, Store.MEMBER_APPLY, teamId, userId) != null)
			return Resp.error("您已申请加入该社群，请等待审核");
		req.store.table(Store.MEMBER_APPLY).insert(new JSONObject().put("teamId", teamId).put("userId", userId));
		for (JSONObject role : req.store.table(Store.MANAGER).where("teamId", teamId)) {
			if (role.optInt("manageMember") == 1)
				req.store.addRemind(role.getLong("userId"), REMIND_MEMBER, teamId,
						me.optString("userName") + "申请加入" + team.optString("teamName"));
		}
		return Resp.ok("申请已提交");
	}

	/** {teamId, userId, status}: 1 makes the applicant a member (no longer only a follower), else refuses. */
	static Resp approve(Req req) throws JSONException {
		JSONObject json = req.json();
		long teamId = json.getLong("teamId");
		long userId = json.getLong("userId");
		if (!hasRight(req.store, teamId, req.userId(), "manageMember"))
			return Resp.error("您没有审批会员的权限");
		JSONObject apply = link(req.store, Store.MEMBER_APPLY, teamId, userId);
		if (apply == null)
			return Resp.error("该申请不存在");
		req.store.table(Store.MEMBER_APPLY).remove(apply.getLong("id"));
		if (json.optInt("status") != 1)
			return Resp.ok("已拒绝");
		req.store.table(Store.MEMBER).insert(new JSONObject().put("teamId", teamId).put("userId", userId));
		JSONObject follow = link(req.store, Store.FOLLOW, teamId, userId);
		if (follow != null)
			req.store.table(Store.FOLLOW).remove(follow.getLong("id"));
		return Resp.ok("操作成功");
	}

	/** A copy of the team with state for the viewer: 2 member, 1 follower, 0 neither. */
	static JSONObject teamFor(Store store, JSONObject team, long userId) throws JSONException {
		JSONObject t = new JSONObject(team.toString());
		long teamId = team.getLong("id");
		t.put("state", link(store, Store.MEMBER, teamId, userId) != null ? 2
				: link(store, Store.FOLLOW, teamId, userId) != null ? 1 : 0);
		return t;
	}

	/** The row of a {teamId, userId} table for this team and user, or null. */
	static JSONObject link(Store store, String table, final long teamId, final long userId) {
		List<JSONObject> rows = store.table(table).find(new Store.Filter() {
			@Override
			public boolean accept(JSONObject row) {
				return row.optLong("teamId") == teamId && row.optLong("userId") == userId;
			}
		});
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Whether the user manages the team with the given right. */
	static boolean hasRight(Store store, long teamId, long userId, String right) {
		JSONObject role = link(store, Store.MANAGER, teamId, userId);
		return role != null && role.optInt(right) == 1;
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
