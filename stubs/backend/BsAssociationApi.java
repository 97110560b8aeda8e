/*
 * Stand-in for the app's back end (the servers behind BsHttpUrls and WskHttpUrls): associations (teams): search, detail, create, follow, join and approval, members, roles and admins, fees, search settings, approvals of group chats and activities.
 *
 * team {teamName, teamDesc, teamType, website, address, phoneNumber, createName, ownerName, createBy (founder id),
 *       teamImgUrl, bgTeamImgUrl (relative to BS_SERVER, "" for none), inOpen, outOpen (1 searchable, 0 not)}
 * The founder is a member and a manager with every right. A join request (memberApply) tells each manager
 * with manageMember through a system message (type 16, refId the team); approving it makes a member.
 * inOpen 0 hides the team from the search of all but its members, outOpen 0 from those who would apply (neither
 * members nor followers). The team also keeps its fee settings: costAlert (0 reminders on, 1 off), dayAlert (days).
 * Each route of the management screens checks the caller's right in the team (manager row), and answers a refusal
 * as an error toast. member {dueDate (ms, the day the fee is due; unset: due from the day of joining),
 * silentPeriod, silentDate}; approval: see askApproval.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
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
		be.route(p, "GET", TEAM + "/type/list", req -> {
			req.user();
			JSONArray types = new JSONArray();
			for (String t : TEAM_TYPES)
				types.put(new JSONObject().put("teamTypes", t));
			return Resp.json(types);
		});
		be.route(p, "POST", TEAM + "/list", req -> list(req));
		be.route(p, "GET", TEAM + "/validateCode", req -> {
			req.user();
			String phone = req.query("phoneNumber");
			if (!BsAccountApi.isMobile(phone))
				return Resp.error("手机号格式不正确");
			req.store.sendSmsCode(phone);
			return Resp.ok("验证码已发送");
		});
		be.route(p, "POST", TEAM + "/add", req -> create(req));
		be.route(p, "GET", TEAM + "/manageTeams", req -> {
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
		});
		be.route(p, "GET", TEAM + "/follow/{id}", req -> {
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
		});
		be.route(p, "GET", TEAM + "/deleteFollow/{id}", req -> {
			long me = req.userId();
			JSONObject follow = link(req.store, Store.FOLLOW, req.pathLong("id"), me);
			if (follow == null)
				return Resp.error("您未关注该社群");
			req.store.table(Store.FOLLOW).remove(follow.getLong("id"));
			return Resp.ok("已取消关注");
		});
		be.route(p, "GET", TEAM + "/member/saveteamMemberTemp/{id}", req -> apply(req));
		be.route(p, "GET", TEAM + "/member/approveall/{teamId}", req -> {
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
		});
		be.route(p, "POST", TEAM + "/member/approve", req -> approve(req));
		be.route(p, "GET", BsAccountApi.HTML + "/teamDetail.html", req -> {
			JSONObject team = req.store.table(Store.TEAM).get(WskApi.parseId(req.query("id")));
			if (team == null)
				return Resp.text(404, "text/html;charset=UTF-8", "社群不存在");
			return Resp.html("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + html(team.optString("teamName"))
					+ "</title></head><body><h3>" + html(team.optString("teamName")) + "</h3><p>"
					+ html(team.optString("teamType")) + "</p><p>" + html(team.optString("teamDesc")) + "</p><p>"
					+ html(team.optString("address")) + "</p></body></html>");
		});
		be.route(p, "POST", TEAM + "/update", refusing(BsAssociationApi::update));
		be.route(p, "POST", TEAM + "/find/member", refusing(req -> {
			JSONObject member = managedMember(req, req.json().getLong("teamId"), req.json().getLong("userId"));
			return member == null ? Resp.error("该用户不是本社群会员") : Resp.json(memberRecord(req.store, member));
		}));
		be.route(p, "POST", TEAM + "/update/member", refusing(BsAssociationApi::updateMember));
		be.route(p, "POST", TEAM + "/cost/remaind", refusing(BsAssociationApi::remindCost));
		be.route(p, "GET", TEAM + "/member/delete/{teamId}/{userId}", refusing(BsAssociationApi::removeMember));
		be.route(p, "GET", TEAM + "/breakdown/{teamId}", refusing(BsAssociationApi::costs));
		be.route(p, "POST", TEAM + "/saveSetting", refusing(BsAssociationApi::costSetting));
		be.route(p, "GET", TEAM + "/finddate/{teamId}/{userId}", refusing(BsAssociationApi::pay));
		be.route(p, "GET", TEAM + "/member/findadmin/{teamId}", refusing(BsAssociationApi::managers));
		be.route(p, "POST", TEAM + "/manager/add", refusing(BsAssociationApi::addManager));
		be.route(p, "POST", TEAM + "/manager/role/save", refusing(BsAssociationApi::saveRole));
		be.route(p, "GET", TEAM + "/manager/remove/{teamId}/{userId}", refusing(BsAssociationApi::removeManager));
		be.route(p, "POST", TEAM + "/findapprpve", refusing(BsAssociationApi::approvals));
		be.route(p, "GET", TEAM + "/updateActivity/{id}/{examine}", refusing(BsAssociationApi::agree));
		be.route(p, "GET", TEAM + "/findActivity/{id}", refusing(BsAssociationApi::approvalMembers));
		// last: {id} would also match a one-word GET path (validateCode, manageTeams) registered after it
		be.route(p, "GET", TEAM + "/{id}", req -> {
			long me = req.userId();
			JSONObject team = req.store.table(Store.TEAM).get(req.pathLong("id"));
			return team == null ? Resp.error("社群不存在") : Resp.json(teamFor(req.store, team, me));
		});
	}

	/**
	 * The search tab: teams whose name holds teamName, whose address holds address and whose type is teamType
	 * (each only when sent), newest first, one page; a team closed to search (inOpen 0) shows only to members, one
	 * closed to search for joining (outOpen 0) only to members and followers.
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
				if (link(store, Store.MEMBER, t.optLong("id"), me) != null)
					return true;
				return t.optInt("inOpen", 1) != 0
						&& (t.optInt("outOpen", 1) != 0 || link(store, Store.FOLLOW, t.optLong("id"), me) != null);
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

	// ---------------------------------------------------------------- management (jobs 4 to 12 of issue 10)

	/** A chatApprove row (BsChatApi) waiting for the team's managers: approveType "C". */
	public static final String TYPE_CHAT = "C";
	/** An action row (BsContentApi) waiting for the team's managers: approveType "A". */
	public static final String TYPE_ACTION = "A";
	/** SystemMsgActivity's type for a request to approve (refId the team) and for a fee reminder. */
	static final int REMIND_APPROVAL = 13;
	static final int REMIND_COST = 14;
	static final long DAY = 24L * 3600 * 1000;

	/**
	 * The edit form (name, phone, address, website, description, type, imageUrl: an uploaded file's url) and the
	 * search settings (inOpen, outOpen: 1 searchable, 0 not; the right setSearch); only the keys sent change.
	 */
	static Resp update(Req req) throws JSONException {
		long me = req.userId();
		JSONObject json = req.json();
		JSONObject team = req.store.table(Store.TEAM).get(json.getLong("id"));
		if (team == null)
			return Resp.error("社群不存在");
		long teamId = team.getLong("id");
		if (link(req.store, Store.MANAGER, teamId, me) == null)
			return Resp.error("您不是该社群的管理员");
		if ((json.has("inOpen") || json.has("outOpen")) && !hasRight(req.store, teamId, me, "setSearch"))
			return Resp.error("您没有设置搜索权限的权限");
		if (json.has("teamName")) {
			String name = json.getString("teamName").trim();
			JSONObject same = req.store.table(Store.TEAM).first("teamName", name);
			if (name.isEmpty())
				return Resp.error("社群名称不能为空");
			if (same != null && same != team)
				return Resp.error("社群名称已存在");
			json.put("teamName", name);
		}
		if (json.has("phoneNumber") && !BsAccountApi.isMobile(json.getString("phoneNumber").trim()))
			return Resp.error("手机号格式不正确");
		String imageUrl = json.optString("imageUrl");
		if (json.has("imageUrl") && req.store.table(Store.FILE).first("url", imageUrl) == null)
			return Resp.error("图片不存在");
		for (String key : new String[] { "teamName", "phoneNumber", "teamDesc", "website", "address", "teamType" }) {
			if (json.has(key))
				team.put(key, json.getString(key).trim());
		}
		if (json.has("imageUrl"))
			team.put("teamImgUrl", imageUrl);
		for (String key : new String[] { "inOpen", "outOpen" }) {
			if (json.has(key))
				team.put(key, json.getInt(key) == 0 ? 0 : 1);
		}
		return Resp.ok("修改成功");
	}

	/** The member row of the team and user when the caller may manage the team's members, else null. */
	static JSONObject managedMember(Req req, long teamId, long userId) {
		if (!hasRight(req.store, teamId, req.userId(), "manageMember"))
			throw new Refused("您没有管理会员的权限");
		return link(req.store, Store.MEMBER, teamId, userId);
	}

	/**
	 * AMEActivity's record: dueDate (ms, "" while never set), silentPeriod, silentRemainingDays, dueRemainingDays
	 * (days to the fee's due date, below 0 when past; a member who never paid is due from the day of joining).
	 */
	static JSONObject memberRecord(Store store, JSONObject member) throws JSONException {
		long teamId = member.getLong("teamId"), userId = member.getLong("userId");
		JSONObject r = new JSONObject();
		r.put("teamId", teamId);
		r.put("userId", userId);
		r.put("userName", store.table(Store.USER).get(userId).optString("userName"));
		r.put("dueDate", member.has("dueDate") ? (Object) member.getLong("dueDate") : "");
		r.put("silentPeriod", member.optInt("silentPeriod"));
		r.put("silentRemainingDays", BsChatApi.silentDays(store, teamId, userId));
		r.put("dueRemainingDays", daysLeft(member));
		return r;
	}

	/** The fee's due date of a member: the one set or paid for, or the day of joining. */
	static long due(JSONObject member) {
		return member.has("dueDate") ? member.optLong("dueDate") : member.optLong("createDate");
	}

	static int daysLeft(JSONObject member) {
		return (int) Math.round((day(due(member)) - day(System.currentTimeMillis())) / (double) DAY);
	}

	/** The start of the day of the time, here. */
	static long day(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** {teamId, userId} and silentPeriod (days muted from now, 0 unmutes) or dueDate (ms). */
	static Resp updateMember(Req req) throws JSONException {
		JSONObject json = req.json();
		JSONObject member = managedMember(req, json.getLong("teamId"), json.getLong("userId"));
		if (member == null)
			return Resp.error("该用户不是本社群会员");
		if (json.has("silentPeriod")) {
			int days = json.getInt("silentPeriod");
			if (days < 0)
				return Resp.error("禁言天数不能为负");
			member.put("silentPeriod", days);
			member.put("silentDate", System.currentTimeMillis());
		}
		if (json.has("dueDate"))
			member.put("dueDate", day(json.getLong("dueDate")));
		return Resp.ok("修改成功");
	}

	/** Tells the member (a system message) when the fee is or was due. */
	static Resp remindCost(Req req) throws JSONException {
		JSONObject json = req.json();
		JSONObject member = managedMember(req, json.getLong("teamId"), json.getLong("userId"));
		if (member == null)
			return Resp.error("该用户不是本社群会员");
		JSONObject team = req.store.table(Store.TEAM).get(member.getLong("teamId"));
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(due(member)));
		req.store.addRemind(member.getLong("userId"), REMIND_COST, team.getLong("id"), "您在" + team.optString("teamName")
				+ "的会费" + (daysLeft(member) < 0 ? "已于" + date + "到期" : "将于" + date + "到期") + "，请及时缴纳");
		return Resp.ok("提醒成功");
	}

	/** The member leaves the team, and its admins if one of them; the founder stays. */
	static Resp removeMember(Req req) throws JSONException {
		long teamId = req.pathLong("teamId"), userId = req.pathLong("userId");
		JSONObject member = managedMember(req, teamId, userId);
		if (member == null)
			return Resp.error("该用户不是本社群会员");
		if (req.store.table(Store.TEAM).get(teamId).optLong("createBy") == userId)
			return Resp.error("不能移除创始人");
		req.store.table(Store.MEMBER).remove(member.getLong("id"));
		JSONObject role = link(req.store, Store.MANAGER, teamId, userId);
		if (role != null)
			req.store.table(Store.MANAGER).remove(role.getLong("id"));
		return Resp.ok("移除成功");
	}

	/** The team of the path's teamId when the caller holds the right, else refused. */
	static JSONObject teamWithRight(Req req, long teamId, String right, String refusal) {
		JSONObject team = req.store.table(Store.TEAM).get(teamId);
		if (team == null)
			throw new Refused("社群不存在");
		if (!hasRight(req.store, teamId, req.userId(), right))
			throw new Refused(refusal);
		return team;
	}

	/**
	 * The fee screen: dayAlert (remind that many days before the due date), costAlert (0 reminders on, 1 off; a new
	 * team: off, 7 days) and each member's days to the due date, newest member first.
	 */
	static Resp costs(Req req) throws JSONException {
		JSONObject team = teamWithRight(req, req.pathLong("teamId"), "setCost", "您没有设置费用的权限");
		JSONArray list = new JSONArray();
		for (JSONObject m : req.store.table(Store.MEMBER).where("teamId", team.getLong("id"))) {
			JSONObject u = req.store.table(Store.USER).get(m.getLong("userId"));
			JSONObject row = new JSONObject();
			row.put("userId", u.getLong("id"));
			row.put("userName", u.optString("userName"));
			row.put("userImageUrl", u.optString("userImgUrl"));
			row.put("company", u.optString("company"));
			row.put("title", u.optString("title"));
			row.put("dundate", daysLeft(m));
			list.put(row);
		}
		JSONObject json = new JSONObject();
		json.put("dayAlert", team.optInt("dayAlert", 7));
		json.put("costAlert", team.optInt("costAlert", 1));
		json.put("teamMemberCostList", list);
		return Resp.json(json);
	}

	/** {teamId, costAlert, dayAlert (the text typed: a whole number of days)}. */
	static Resp costSetting(Req req) throws JSONException {
		JSONObject json = req.json();
		JSONObject team = teamWithRight(req, json.getLong("teamId"), "setCost", "您没有设置费用的权限");
		String days = json.optString("dayAlert").trim();
		if (!days.matches("\\d{1,3}"))
			return Resp.error("提醒天数须为整数");
		team.put("dayAlert", Integer.parseInt(days));
		team.put("costAlert", json.getInt("costAlert") == 0 ? 0 : 1);
		return Resp.ok("设置成功");
	}

	/** The member paid: the fee is due a year after the old due date, or after today when that has passed. */
	static Resp pay(Req req) throws JSONException {
		JSONObject team = teamWithRight(req, req.pathLong("teamId"), "setCost", "您没有设置费用的权限");
		JSONObject member = link(req.store, Store.MEMBER, team.getLong("id"), req.pathLong("userId"));
		if (member == null)
			return Resp.error("该用户不是本社群会员");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Math.max(day(due(member)), day(System.currentTimeMillis())));
		c.add(Calendar.YEAR, 1);
		member.put("dueDate", c.getTimeInMillis());
		return Resp.ok("缴费成功");
	}

	/** The team's admins, newest first: each role row with the user's imageUrl and userName. */
	static Resp managers(Req req) throws JSONException {
		JSONObject team = teamWithRight(req, req.pathLong("teamId"), "setManager", "您没有设置管理员的权限");
		JSONArray list = new JSONArray();
		for (JSONObject role : req.store.table(Store.MANAGER).where("teamId", team.getLong("id")))
			list.put(roleInfo(req.store, role));
		return Resp.json(list);
	}

	static JSONObject roleInfo(Store store, JSONObject role) throws JSONException {
		JSONObject u = store.table(Store.USER).get(role.getLong("userId"));
		return new JSONObject(role.toString()).put("imageUrl", u.optString("userImgUrl")).put("userName",
				u.optString("userName"));
	}

	/** {userId, teamId}: a member becomes an admin with no right yet; answers roleInfo (the role's JSON text). */
	static Resp addManager(Req req) throws JSONException {
		JSONObject json = req.json();
		JSONObject team = teamWithRight(req, json.getLong("teamId"), "setManager", "您没有设置管理员的权限");
		long teamId = team.getLong("id"), userId = json.getLong("userId");
		if (link(req.store, Store.MEMBER, teamId, userId) == null)
			return Resp.error("该用户不是本社群会员");
		if (link(req.store, Store.MANAGER, teamId, userId) != null)
			return Resp.error("该用户已是管理员");
		JSONObject role = new JSONObject().put("teamId", teamId).put("userId", userId).put("roleName", "管理员");
		for (String right : RIGHTS)
			role.put(right, 0);
		req.store.table(Store.MANAGER).insert(role);
		return Resp.json(new JSONObject().put("code", Resp.CODE_OK).put("msg", "添加成功")
				.put("roleInfo", roleInfo(req.store, role).toString()));
	}

	/** {userId, teamId} and one of roleName or a right (0/1); the founder's role stays as it is. */
	static Resp saveRole(Req req) throws JSONException {
		JSONObject json = req.json();
		JSONObject team = teamWithRight(req, json.getLong("teamId"), "setManager", "您没有设置管理员的权限");
		JSONObject role = link(req.store, Store.MANAGER, team.getLong("id"), json.getLong("userId"));
		if (role == null)
			return Resp.error("该用户不是管理员");
		if (team.optLong("createBy") == role.getLong("userId"))
			return Resp.error("不能修改创始人的权限");
		if (json.has("roleName")) {
			String name = json.getString("roleName").trim();
			if (name.isEmpty())
				return Resp.error("角色名称不能为空");
			role.put("roleName", name);
		}
		for (String right : RIGHTS) {
			if (json.has(right))
				role.put(right, json.getInt(right) == 1 ? 1 : 0);
		}
		return Resp.ok("保存成功");
	}

	static Resp removeManager(Req req) throws JSONException {
		JSONObject team = teamWithRight(req, req.pathLong("teamId"), "setManager", "您没有设置管理员的权限");
		JSONObject role = link(req.store, Store.MANAGER, team.getLong("id"), req.pathLong("userId"));
		if (role == null)
			return Resp.error("该用户不是管理员");
		if (team.optLong("createBy") == role.getLong("userId"))
			return Resp.error("不能删除创始人");
		req.store.table(Store.MANAGER).remove(role.getLong("id"));
		return Resp.ok("删除成功");
	}

	/**
	 * Files a request for the team's managers (approval {teamId, approveType, refId, userId, examine "A"}) and tells
	 * each who has approveChat (system message 13): a group chat of more than 20 (TYPE_CHAT, refId its chatApprove
	 * row) or an activity (TYPE_ACTION, refId its action row). Agreeing makes the group (BsChatApi.approveGroup) or
	 * sets the action's examine to "B".
	 */
	public static JSONObject askApproval(Store store, long teamId, String type, long refId, long userId)
			throws JSONException {
		JSONObject a = new JSONObject().put("teamId", teamId).put("approveType", type).put("refId", refId)
				.put("userId", userId).put("examine", "A");
		store.table(Store.APPROVAL).insert(a);
		JSONObject team = store.table(Store.TEAM).get(teamId);
		String what = TYPE_CHAT.equals(type) ? "群聊" : "活动";
		String name = store.table(Store.USER).get(userId).optString("userName");
		for (JSONObject role : store.table(Store.MANAGER).where("teamId", teamId)) {
			if (role.optInt("approveChat") == 1)
				store.addRemind(role.getLong("userId"), REMIND_APPROVAL, teamId,
						name + "在" + team.optString("teamName") + "申请了" + what + "，请审核");
		}
		return a;
	}

	/**
	 * {pageInfo, teamId?}: the requests of the team (without teamId: of each team where the caller may approve),
	 * newest first, as AuditAdapter reads them: id, approveType, refId, refName, userSize, createName, midUrl, examine.
	 */
	static Resp approvals(Req req) throws JSONException {
		final long me = req.userId();
		final JSONObject json = req.json();
		final Store store = req.store;
		if (json.has("teamId") && !hasRight(store, json.getLong("teamId"), me, "approveChat"))
			return Resp.error("您没有审核群聊活动的权限");
		List<JSONObject> rows = store.table(Store.APPROVAL).find(new Store.Filter() {
			@Override
			public boolean accept(JSONObject a) {
				long teamId = a.optLong("teamId");
				return json.has("teamId") ? json.optLong("teamId") == teamId : hasRight(store, teamId, me, "approveChat");
			}
		});
		JSONObject page = req.page(rows);
		JSONArray content = page.getJSONArray("content");
		for (int i = 0; i < content.length(); i++) {
			JSONObject a = content.getJSONObject(i);
			JSONObject u = store.table(Store.USER).get(a.getLong("userId"));
			JSONObject row = new JSONObject(a.toString());
			row.put("createName", u.optString("userName"));
			row.put("midUrl", u.optString("userImgUrl"));
			if (TYPE_CHAT.equals(a.getString("approveType"))) {
				row.put("refName", u.optString("userName") + "发起的群聊");
				row.put("userSize", requested(store, a).length());
			} else {
				JSONObject action = store.table(BsContentApi.ACTION).get(a.getLong("refId"));
				row.put("refName", action == null ? "（活动已删除）" : action.optString("titleName"));
				row.put("userSize", action == null ? 0 : action.optInt("memberLimit"));
			}
			content.put(i, row);
		}
		return Resp.json(page);
	}

	/** The ids of a group request's users, the one who asked first. */
	static JSONArray requested(Store store, JSONObject approval) throws JSONException {
		JSONObject chat = store.table(BsChatApi.APPROVE).get(approval.getLong("refId"));
		JSONArray ids = new JSONArray().put(chat.getLong("userId"));
		JSONArray others = chat.getJSONArray("memberIds");
		for (int i = 0; i < others.length(); i++)
			ids.put(others.getLong(i));
		return ids;
	}

	/** updateActivity/{id}/B: a manager with approveChat agrees; the group is made or the activity shown. */
	static Resp agree(Req req) throws JSONException {
		JSONObject a = req.store.table(Store.APPROVAL).get(req.pathLong("id"));
		if (a == null)
			return Resp.error("该申请不存在");
		teamWithRight(req, a.getLong("teamId"), "approveChat", "您没有审核群聊活动的权限");
		if (!"B".equals(req.path("examine")))
			return Resp.error("不支持的审核结果");
		if (!"A".equals(a.optString("examine")))
			return Resp.error("该申请已审核");
		a.put("examine", "B");
		if (TYPE_CHAT.equals(a.getString("approveType"))) {
			BsChatApi.approveGroup(req.store, req.store.table(BsChatApi.APPROVE).get(a.getLong("refId")));
		} else {
			JSONObject action = req.store.table(BsContentApi.ACTION).get(a.getLong("refId"));
			if (action != null)
				action.put("examine", "B");
		}
		return Resp.ok("审核成功");
	}

	/** findActivity/{refId} of a group request: the users asked for, {userImgUrl, userName}. */
	static Resp approvalMembers(Req req) throws JSONException {
		JSONObject a = null;
		for (JSONObject row : req.store.table(Store.APPROVAL).where("refId", req.pathLong("id"))) {
			if (TYPE_CHAT.equals(row.optString("approveType")))
				a = row;
		}
		if (a == null)
			return Resp.error("该申请不存在");
		teamWithRight(req, a.getLong("teamId"), "approveChat", "您没有审核群聊活动的权限");
		JSONArray list = new JSONArray();
		JSONArray ids = requested(req.store, a);
		for (int i = 0; i < ids.length(); i++) {
			JSONObject u = req.store.table(Store.USER).get(ids.getLong(i));
			list.put(new JSONObject().put("userId", u.getLong("id")).put("userName", u.optString("userName"))
					.put("userImgUrl", u.optString("userImgUrl")));
		}
		return Resp.json(new JSONObject().put("approveMemberList", list));
	}

	/** The handler, with a Refused answered as its error toast. */
	static Handler refusing(final Handler h) {
		return req -> {
			try {
				return h.handle(req);
			} catch (Refused e) {
				return Resp.error(e.getMessage());
			}
		};
	}

	/** Answered as an error toast: the caller may not do this. */
	static class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Refused(String msg) {
			super(msg);
		}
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
