/*
 * Stand-in for the app's back end (the servers behind BsHttpUrls): the account and home calls of
 * portal.example: register with an SMS code, login and logout, user detail, passwords, profile and album,
 * followed and joined teams, the members' cards of a team, system messages and their counts, posters, the
 * service number, and the pages under /baoshi-admin/qunbao/ (about, contact, agreement, a poster's page).
 */
package backend;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BsAccountApi {
	static final String BS = "/baoshi";
	static final String HTML = "/baoshi-admin/qunbao";

	/** The profile keys that webUser/update may change. */
	private static final String[] PROFILE_KEYS = { "userName", "address", "industry", "company", "title", "signature" };

	public static void routes(BackEnd be) {
		int p = BackEnd.PORTAL;
		be.route(p, "GET", BS + "/register/validateCode", req -> registerCode(req));
		be.route(p, "POST", BS + "/register/validate", req -> {
			JSONObject json = req.json();
			if (!req.store.checkSmsCode(json.optString("phoneNumber"), json.optString("validateCode")))
				return Resp.error("验证码错误");
			return Resp.ok("验证成功");
		});
		be.route(p, "POST", BS + "/register", req -> register(req));
		be.route(p, "POST", BS + "/mobilelogin", req -> login(req));
		be.route(p, "*", BS + "/mobilelogout", req -> {
			req.store.endSession(req.sessionId());
			return Resp.ok("已退出");
		});
		be.route(p, "GET", BS + "/register/forgotpw", req -> {
			String phone = req.query("loginName");
			if (req.store.userByLoginName(phone) == null)
				return Resp.error("该手机号未注册");
			req.store.sendSmsCode(phone);
			return Resp.ok("验证码已发送");
		});
		be.route(p, "POST", BS + "/register/resetpw", req -> {
			JSONObject json = req.json();
			String phone = json.optString("loginName");
			String password = json.optString("plainPassword");
			JSONObject user = req.store.userByLoginName(phone);
			if (user == null)
				return Resp.error("该手机号未注册");
			if (!req.store.checkSmsCode(phone, json.optString("validateCode")))
				return Resp.error("验证码错误");
			if (!passwordOk(password))
				return Resp.error("密码须为6-16位");
			req.store.setPassword(user.getLong("id"), password);
			req.store.useSmsCode(phone);
			return Resp.ok("密码重置成功");
		});
		be.route(p, "POST", BS + "/mobile/account/user/updateSelfPasswd", req -> {
			long me = req.userId();
			JSONObject json = req.json();
			if (!req.store.checkPassword(me, json.optString("password")))
				return Resp.error("原密码错误");
			String password = json.optString("plainPassword");
			if (!passwordOk(password))
				return Resp.error("密码须为6-16位");
			req.store.setPassword(me, password);
			return Resp.ok("修改成功");
		});
		be.route(p, "GET", BS + "/mobile/webUser/userDetail/{id}", req -> {
			long me = req.userId();
			JSONObject detail = userDetail(req.store, req.pathLong("id"), me);
			return detail == null ? Resp.error("用户不存在") : Resp.json(detail);
		});
		be.route(p, "POST", BS + "/mobile/webUser/update", req -> updateUser(req));
		be.route(p, "POST", BS + "/upload", req -> upload(req));
		be.route(p, "GET", BS + "/files/{file}", req -> {
			String name = req.path("file");
			int dot = name.indexOf('.');
			JSONObject f;
			try {
				f = req.store.table(Store.FILE).get(Long.parseLong(dot < 0 ? name : name.substring(0, dot)));
			} catch (NumberFormatException e) {
				f = null;
			}
			if (f == null)
				return Resp.text(404, "text/plain;charset=UTF-8", "no file " + name);
			String type = URLConnection.guessContentTypeFromName(f.optString("name"));
			return Resp.bytes(type != null ? type : f.getString("contentType"),
					req.store.fileData(f.getLong("id")));
		});
		be.route(p, "POST", BS + "/mobile/imageuser/save", req -> {
			long me = req.userId();
			JSONArray ids = req.json().getJSONArray("imageId");
			Store.Table album = req.store.table(Store.USER_IMAGE);
			for (int i = 0; i < ids.length(); i++) {
				long fileId = ids.getJSONObject(i).getLong("id");
				if (req.store.table(Store.FILE).get(fileId) == null)
					return Resp.error("图片不存在");
				JSONObject row = new JSONObject();
				row.put("userId", me);
				row.put("imageId", fileId);
				album.insert(row);
			}
			return Resp.ok("保存成功");
		});
		be.route(p, "POST", BS + "/mobile/imageuser/delete", req -> {
			final long me = req.userId();
			JSONArray ids = req.json().getJSONArray("imageId");
			int n = 0;
			for (int i = 0; i < ids.length(); i++) {
				final long fileId = ids.getJSONObject(i).getLong("id");
				n += req.store.table(Store.USER_IMAGE).removeAll(new Store.Filter() {
					@Override
					public boolean accept(JSONObject row) {
						return row.optLong("userId") == me && row.optLong("imageId") == fileId;
					}
				});
			}
			return n == 0 ? Resp.error("图片不存在") : Resp.ok("删除成功");
		});
		be.route(p, "GET", BS + "/mobile/team/followAndjoin/list", req -> {
			long me = req.userId();
			JSONObject json = new JSONObject();
			json.put("followlist", teams(req.store, Store.FOLLOW, me, 1));
			json.put("joinlist", teams(req.store, Store.MEMBER, me, 2));
			return Resp.json(json);
		});
		be.route(p, "POST", BS + "/mobile/team/member/list", req -> members(req));
		be.route(p, "POST", BS + "/mobile/remind/query", req -> {
			long me = req.userId();
			return Resp.json(req.page(req.store.table(Store.REMIND).where("userId", me)));
		});
		be.route(p, "GET", BS + "/mobile/remind/allRemindCount", req -> {
			int n = 0;
			for (JSONObject r : req.store.table(Store.REMIND).where("userId", req.userId())) {
				if (r.optInt("unread") == 1)
					n++;
			}
			JSONObject json = new JSONObject();
			json.put("allRemindCount", n);
			return Resp.json(json);
		});
		be.route(p, "GET", BS + "/mobile/remind/setAllMessagesWereRead", req -> {
			for (JSONObject r : req.store.table(Store.REMIND).where("userId", req.userId()))
				r.put("unread", 0);
			return Resp.ok("操作成功");
		});
		be.route(p, "GET", BS + "/mobile/remind/setOneRemindHasReaded/{id}", req -> {
			long me = req.userId();
			JSONObject r = req.store.table(Store.REMIND).get(req.pathLong("id"));
			if (r == null || r.optLong("userId") != me)
				return Resp.error("消息不存在");
			r.put("unread", 0);
			return Resp.ok("操作成功");
		});
		be.route(p, "POST", BS + "/mobile/poster/list", req -> {
			req.userId();
			long after = req.json().optLong("queryId", 0);
			List<JSONObject> all = req.store.table(Store.POSTER).list();
			JSONArray posters = new JSONArray();
			for (int i = all.size() - 1; i >= 0; i--) {
				if (all.get(i).optLong("id") > after)
					posters.put(all.get(i));
			}
			JSONObject json = new JSONObject();
			json.put("PosterList", posters);
			return Resp.json(json);
		});
		be.route(p, "GET", BS + "/api/companyOrg/detail", req -> {
			JSONObject json = new JSONObject();
			json.put("orgNumber", req.store.orgNumber);
			return Resp.json(json);
		});
		be.route(p, "GET", HTML + "/companyOrg.html", req -> {
			return Resp.html(page("关于群宝", "<p>群宝是行业协会、商会与社群的移动服务平台。</p>"
					+ "<p>在这里可以加入和关注社群，阅读社群资讯，报名活动，发布动态与供需，和会员交流。</p>"));
		});
		be.route(p, "GET", HTML + "/contactWe.html", req -> {
			return Resp.html(page("联系我们", "<p>客服电话：" + req.store.orgNumber + "</p>"
					+ "<p>服务时间：周一至周五 9:00-18:00</p>"));
		});
		be.route(p, "GET", HTML + "/poster.html", req -> {
			JSONObject poster = req.store.table(Store.POSTER).get(WskApi.parseId(req.query("id")));
			if (poster == null)
				return Resp.text(404, "text/html;charset=UTF-8", page("广告详情", "<p>该广告已下线</p>"));
			return Resp.html(page(poster.optString("posterName"), "<p><img src=\"" + BS + "/"
					+ poster.optString("imageUrl") + "\" style=\"width:100%\"></p>"));
		});
		be.route(p, "GET", HTML + "/companyUser.html", req -> {
			return Resp.html(page("群宝用户协议", "<p>一、用户以手机号注册，应保证所填资料真实，并妥善保管密码。</p>"
					+ "<p>二、用户发布的资讯、活动、动态与供需应遵守法律法规，不得侵害他人权益。</p>"
					+ "<p>三、用户可在个人资料中设置是否公开手机号。</p>"
					+ "<p>四、注册即表示同意本协议。</p>"));
		});
	}

	static boolean passwordOk(String password) {
		return password != null && password.length() >= 6 && password.length() <= 16;
	}

	static boolean isMobile(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	static Resp registerCode(Req req) {
		String phone = req.query("phoneNumber");
		if (!isMobile(phone))
			return Resp.error("手机号格式不正确");
		if (req.store.userByLoginName(phone) != null)
			return Resp.error("该手机号已注册");
		req.store.sendSmsCode(phone);
		return Resp.ok("验证码已发送");
	}

	static Resp register(Req req) throws JSONException {
		JSONObject json = req.json();
		String phone = json.optString("phoneNumber", json.optString("loginName"));
		String password = json.optString("plainPassword");
		String name = json.optString("aliasName").trim();
		if (!isMobile(phone))
			return Resp.error("手机号格式不正确");
		if (!req.store.checkSmsCode(phone, json.optString("validateCode")))
			return Resp.error("验证码错误");
		if (req.store.userByLoginName(phone) != null)
			return Resp.error("该手机号已注册");
		if (name.isEmpty())
			return Resp.error("姓名不能为空");
		if (!passwordOk(password))
			return Resp.error("密码须为6-16位");
		JSONObject user = req.store.addUser(phone, password, name);
		req.store.useSmsCode(phone);
		JSONObject answer = new JSONObject();
		answer.put("code", Resp.CODE_OK);
		answer.put("msg", "注册成功");
		answer.put("id", user.getLong("id"));
		return Resp.json(answer);
	}

	/**
	 * The login call: checks username/password, starts a session (cookies JSESSIONID and nsid) and answers
	 * the user's id with the version fields the app checks for an update.
	 */
	public static Resp login(Req req) throws JSONException {
		JSONObject json = req.json();
		JSONObject user = req.store.userByLoginName(json.optString("username"));
		if (user == null || !req.store.checkPassword(user.getLong("id"), json.optString("password")))
			return Resp.error("用户名或密码错误");
		String sid = req.store.newSession(user.getLong("id"));
		Store s = req.store;
		JSONObject answer = new JSONObject();
		answer.put("id", user.getLong("id"));
		answer.put("loginName", user.getString("loginName"));
		answer.put("aliasName", user.getString("aliasName"));
		answer.put("version", s.version == null ? JSONObject.NULL : s.version);
		answer.put("currentVersionState", s.currentVersionState == null ? JSONObject.NULL : s.currentVersionState);
		answer.put("apkpath", s.apkpath == null ? JSONObject.NULL : s.apkpath);
		return Resp.json(answer).cookie("JSESSIONID", sid).cookie("nsid", sid);
	}

	/**
	 * A user as userDetail answers it: {id, loginName, aliasName, userInfo{...}, imageList[{id, mobileUrl,
	 * midUrl, maxUrl}]}. To anyone but the user, a hidden phone (viewPhone 0) is masked. Null if no such user.
	 */
	public static JSONObject userDetail(Store store, long id, long viewerId) throws JSONException {
		JSONObject user = store.table(Store.USER).get(id);
		if (user == null)
			return null;
		JSONObject info = new JSONObject(user.toString());
		String phone = user.optString("phoneNumber");
		if (user.optInt("viewPhone") != 1 && viewerId != id && phone.length() == 11) {
			phone = phone.substring(0, 3) + "****" + phone.substring(7);
			info.put("phoneNumber", phone);
		}
		info.put("intimatePhone", phone);
		JSONArray imageIds = new JSONArray();
		List<JSONObject> album = store.table(Store.USER_IMAGE).where("userId", id);
		for (int i = album.size() - 1; i >= 0; i--)
			imageIds.put(album.get(i).getLong("imageId"));
		JSONArray images = BsContentApi.images(store, imageIds);
		JSONObject detail = new JSONObject();
		detail.put("id", id);
		detail.put("loginName", user.getString("loginName"));
		detail.put("aliasName", user.getString("aliasName"));
		detail.put("userInfo", info);
		detail.put("imageList", images);
		return detail;
	}

	static Resp updateUser(Req req) throws JSONException {
		JSONObject user = req.user();
		JSONObject json = req.json();
		if (json.has("userName") && json.getString("userName").trim().isEmpty())
			return Resp.error("姓名不能为空");
		for (String key : PROFILE_KEYS) {
			if (json.has(key))
				user.put(key, json.getString(key));
		}
		if (json.has("userName"))
			user.put("aliasName", json.getString("userName"));
		if (json.has("viewPhone"))
			user.put("viewPhone", json.getInt("viewPhone") == 1 ? 1 : 0);
		if (json.has("imageId")) {
			JSONObject f = req.store.table(Store.FILE).get(json.getLong("imageId"));
			if (f == null)
				return Resp.error("图片不存在");
			user.put("userImgUrl", f.getString("url"));
		}
		return Resp.ok("修改成功");
	}

	/** Keeps each uploaded part and answers [{id, msg (the id), name, img, img-mid, img-min, filePath}]. */
	static Resp upload(Req req) throws JSONException {
		req.user();
		List<Req.Part> parts = req.files();
		if (parts.isEmpty())
			return Resp.error("没有上传文件");
		JSONArray answer = new JSONArray();
		for (Req.Part part : parts) {
			JSONObject f = req.store.saveFile(part.fileName, part.contentType, part.data);
			String url = f.getString("url");
			JSONObject a = new JSONObject();
			a.put("id", f.getLong("id"));
			a.put("msg", f.getLong("id"));
			a.put("name", part.fileName);
			a.put("img", url);
			a.put("img-mid", url);
			a.put("img-min", url);
			a.put("filePath", url);
			answer.put(a);
		}
		return Resp.json(answer);
	}

	/**
	 * The teams that the user's rows in the link table (follow or member) point at, newest link first, each
	 * a copy of the team row with state (1 followed, 2 member), sendInfo (1 when the user manages the team with
	 * the right to publish news) and unreadAmount (team news the user has not read and did not write).
	 */
	static JSONArray teams(Store store, String linkTable, final long userId, int state) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject link : store.table(linkTable).where("userId", userId)) {
			JSONObject team = store.table(Store.TEAM).get(link.optLong("teamId"));
			if (team == null)
				continue;
			JSONObject t = new JSONObject(team.toString());
			t.put("state", state);
			t.put("sendInfo", BsAssociationApi.hasRight(store, team.getLong("id"), userId, "sendInfo") ? 1 : 0);
			int unread = 0;
			for (final JSONObject news : store.table(Store.NEWS).where("teamId", team.getLong("id"))) {
				if (Store.same(news.opt("createBy"), userId))
					continue;
				boolean read = !store.table(Store.NEWS_READ).find(new Store.Filter() {
					@Override
					public boolean accept(JSONObject r) {
						return r.optLong("userId") == userId && r.optLong("newsId") == news.optLong("id");
					}
				}).isEmpty();
				if (!read)
					unread++;
			}
			t.put("unreadAmount", unread);
			list.put(t);
		}
		return list;
	}

	/**
	 * A team's members (the cards), newest member first, a page as the lists read it: each the member's card
	 * {id (the user's), userName, userImgUrl, company, title, phoneNumber, viewPhone, teamId}, the phone masked
	 * when hidden. queryName keeps the members whose name or company holds it.
	 */
	static Resp members(Req req) throws JSONException {
		long me = req.userId();
		JSONObject json = req.json();
		long teamId = json.optLong("teamId");
		String query = json.optString("queryName").trim();
		List<JSONObject> cards = new ArrayList<JSONObject>();
		for (JSONObject m : req.store.table(Store.MEMBER).where("teamId", teamId)) {
			JSONObject detail = userDetail(req.store, m.optLong("userId"), me);
			if (detail == null)
				continue;
			JSONObject card = detail.getJSONObject("userInfo");
			if (!query.isEmpty() && !card.optString("userName").contains(query)
					&& !card.optString("company").contains(query))
				continue;
			card.put("teamId", teamId);
			cards.add(card);
		}
		return Resp.json(req.page(cards));
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}
}
