/*
 * Stand-in for the app's back end (the servers behind BsHttpUrls and WskHttpUrls): news, activities (actions), dynamics and supply/demand needs, with their comments, praises, collects and readers.
 */
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BsContentApi {
	static final String MOBILE = BsAccountApi.BS + "/mobile";

	/*
	 * Tables of this area (news and newsRead are Store.NEWS and Store.NEWS_READ):
	 * news {teamId, createBy, titleName, summary, content, images [file ids], parentId, material (1: the
	 *       platform's own pool, teamId 0)}; one row per team it was published to
	 * action {teams [ids], teamId (the first), createBy, titleName, remark, images, beginTime, endTime
	 *       ("yyyy-MM-dd HH:mm"), phoneNumber, city, region, street, cost, memberLimit, examine ("A" waiting for a manager with approveChat when
	 *       a member without that right published it, "B" shown)}
	 * dynamic {teams, teamId, createBy, content, images}
	 * need {teams, teamId, createBy, titleName, remark, images, price, number, phoneNumber, sdType (0 supply,
	 *       1 need), beginTime, endTime ("yyyy-MM-dd"; "" open end)}
	 * comment {kind, refId, replyId (the writer), byReplyId (0 or the user answered), comment}
	 * praise / collect / contentRead {kind, refId, userId}; signUp {actionId, userId}
	 */
	public static final String ACTION = "action";
	public static final String DYNAMIC = "dynamic";
	public static final String NEED = "need";
	public static final String COMMENT = "comment";
	public static final String PRAISE = "praise";
	public static final String COLLECT = "collect";
	public static final String CONTENT_READ = "contentRead";
	public static final String SIGN_UP = "signUp";

	/** One kind of content: its table, the path segment of its calls and the comment's key for it. */
	static final class Kind {
		final String table, path, commentKey, name;

		Kind(String table, String path, String commentKey, String name) {
			this.table = table;
			this.path = path;
			this.commentKey = commentKey;
			this.name = name;
		}
	}

	static final Kind NEWS_KIND = new Kind(Store.NEWS, "information", "informationId", "资讯");
	static final Kind ACTION_KIND = new Kind(ACTION, "activity", "activityId", "活动");
	static final Kind DYNAMIC_KIND = new Kind(DYNAMIC, "dynamic", "dynamicId", "动态");
	static final Kind NEED_KIND = new Kind(NEED, "supplyDemand", "supplydemandId", "供需");
	static final Kind[] KINDS = { NEWS_KIND, ACTION_KIND, DYNAMIC_KIND, NEED_KIND };

	public static void routes(BackEnd be) {
		int p = BackEnd.PORTAL;
		for (final Kind k : KINDS) {
			String base = MOBILE + "/" + k.path;
			be.route(p, "GET", base + "/praise/saveOrdelete/{id}", req -> toggle(req, k, PRAISE, "已赞", "已取消赞"));
			be.route(p, "POST", base + "/comment/save", req -> comment(req, k));
			be.route(p, "GET", base + "/comment/delete/{id}", req -> deleteComment(req, k));
			be.route(p, "GET", base + "/delete/{id}", req -> delete(req, k));
			if (k != DYNAMIC_KIND) {
				be.route(p, "GET", base + "/collect/saveOrdelete/{id}", req -> toggle(req, k, COLLECT, "收藏成功", "已取消收藏"));
				be.route(p, "POST", base + "/user/collect/list", req -> collected(req, k));
			}
			if (k != NEWS_KIND) {
				be.route(p, "POST", base + "/user/list", req -> list(req, k, req.userId(), null));
			}
		}
		// ---------------------------------------------------------------- news
		String news = MOBILE + "/information";
		be.route(p, "POST", news + "/team/list", req -> list(req, NEWS_KIND, req.json().optLong("createBy"), null));
		be.route(p, "POST", news + "/bao/list", req -> {
			long me = req.userId();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject n : req.store.table(Store.NEWS).where("material", 1))
				rows.add(newsView(req.store, n, me, false));
			return Resp.json(req.page(rows));
		});
		be.route(p, "GET", news + "/infoDetail/{id}", req -> {
			long me = req.userId();
			JSONObject n = req.store.table(Store.NEWS).get(req.pathLong("id"));
			if (n == null)
				return Resp.error("该资讯已删除");
			if (readRow(req.store, Store.NEWS_READ, "newsId", n.getLong("id"), me) == null) {
				JSONObject read = new JSONObject();
				read.put("newsId", n.getLong("id"));
				read.put("userId", me);
				req.store.table(Store.NEWS_READ).insert(read);
			}
			return Resp.json(newsView(req.store, n, me, true));
		});
		be.route(p, "POST", news + "/comment/list", req -> {
			req.userId();
			List<JSONObject> rows = comments(req.store, NEWS_KIND, req.json().optLong("id"));
			List<JSONObject> newestFirst = new ArrayList<JSONObject>();
			for (int i = rows.size() - 1; i >= 0; i--)
				newestFirst.add(rows.get(i));
			return Resp.json(req.page(newestFirst));
		});
		be.route(p, "POST", news + "/save", req -> saveNews(req));
		be.route(p, "POST", news + "/update", req -> {
			JSONObject json = req.json();
			JSONObject n = own(req, NEWS_KIND, json.optLong("id"));
			if (n == null)
				return notOwn(NEWS_KIND);
			Resp refused = newsFields(req, json, n);
			if (refused != null)
				return refused;
			return Resp.ok("修改成功");
		});
		be.route(p, "POST", news + "/readInfomation/list", req -> readers(req));
		be.route(p, "GET", BsAccountApi.HTML + "/information.html", req -> {
			JSONObject n = req.store.table(Store.NEWS).get(WskApi.parseId(req.query("id")));
			if (n == null)
				return Resp.text(404, "text/html;charset=UTF-8", "<html><body><p>该资讯已删除</p></body></html>");
			StringBuilder imgs = new StringBuilder();
			JSONArray images = images(req.store, n.optJSONArray("images"));
			for (int i = 0; i < images.length(); i++)
				imgs.append("<p><img src=\"" + BsAccountApi.BS + "/" + images.getJSONObject(i).getString("maxUrl")
						+ "\" style=\"width:100%\"></p>");
			return Resp.html("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + html(n.optString("titleName"))
					+ "</title></head><body><h3>" + html(n.optString("titleName")) + "</h3>" + imgs + "<p>"
					+ html(n.optString("content")) + "</p></body></html>");
		});
		// ---------------------------------------------------------------- activities
		String action = MOBILE + "/activity";
		be.route(p, "POST", action + "/list", req -> {
			final long me = req.userId();
			// a member's activity waits for a manager's approval: until then only its author and the approvers see it
			return list(req, ACTION_KIND, req.json().optLong("createBy"),
					row -> !"A".equals(row.optString("examine")) || row.optLong("createBy") == me
							|| BsAssociationApi.hasRight(req.store, row.optLong("teamId"), me, "approveChat"));
		});
		be.route(p, "GET", action + "/signUp/{id}", req -> signUp(req));
		be.route(p, "GET", action + "/member/list/{id}", req -> {
			req.userId();
			JSONObject a = req.store.table(ACTION).get(req.pathLong("id"));
			if (a == null)
				return Resp.error("该活动已删除");
			JSONArray members = new JSONArray();
			for (JSONObject s : signUps(req.store, a.getLong("id"))) {
				JSONObject u = req.store.table(Store.USER).get(s.getLong("userId"));
				if (u == null)
					continue;
				JSONObject m = new JSONObject();
				m.put("userId", u.getLong("id"));
				m.put("userName", u.optString("userName"));
				m.put("userImageUrl", u.optString("userImgUrl"));
				members.put(m);
			}
			JSONObject json = new JSONObject();
			json.put("memberList", members);
			return Resp.json(json);
		});
		be.route(p, "POST", action + "/create", req -> saveAction(req, null));
		be.route(p, "POST", action + "/update", req -> {
			JSONObject row = own(req, ACTION_KIND, req.json().optLong("id"));
			return row == null ? notOwn(ACTION_KIND) : saveAction(req, row);
		});
		be.route(p, "GET", action + "/{id}", req -> detail(req, ACTION_KIND));
		// ---------------------------------------------------------------- dynamics
		String dynamic = MOBILE + "/dynamic";
		be.route(p, "POST", dynamic + "/team/list", req -> list(req, DYNAMIC_KIND, req.json().optLong("createBy"), null));
		be.route(p, "POST", dynamic + "/save", req -> saveDynamic(req, null));
		be.route(p, "POST", dynamic + "/update", req -> {
			JSONObject row = own(req, DYNAMIC_KIND, req.json().optLong("id"));
			return row == null ? notOwn(DYNAMIC_KIND) : saveDynamic(req, row);
		});
		// ---------------------------------------------------------------- supply and demand
		String need = MOBILE + "/supplyDemand";
		be.route(p, "POST", need + "/team/list", req -> {
			final JSONObject json = req.json();
			final String text = json.optString("remark").trim();
			return list(req, NEED_KIND, json.optLong("createBy"), new Store.Filter() {
				@Override
				public boolean accept(JSONObject row) {
					if (json.has("sdType") && row.optInt("sdType") != json.optInt("sdType"))
						return false;
					return text.isEmpty() || row.optString("titleName").contains(text)
							|| row.optString("remark").contains(text);
				}
			});
		});
		be.route(p, "GET", need + "/sdDetail/{id}", req -> detail(req, NEED_KIND));
		be.route(p, "POST", need + "/save", req -> saveNeed(req, null));
		be.route(p, "POST", need + "/update", req -> {
			JSONObject row = own(req, NEED_KIND, req.json().optLong("id"));
			return row == null ? notOwn(NEED_KIND) : saveNeed(req, row);
		});
	}

	// ---------------------------------------------------------------- the platform's material

	/** News material the platform's back office adds to its own pool (no screen of the app adds it). */
	static JSONObject addMaterial(Store store, String titleName, String summary, String content, byte[] image)
			throws JSONException {
		JSONObject f = store.saveFile(titleName + ".png", "image/png", image);
		JSONObject n = new JSONObject();
		n.put("material", 1);
		n.put("teamId", 0);
		n.put("createBy", 0);
		n.put("titleName", titleName);
		n.put("summary", summary);
		n.put("content", content);
		n.put("images", new JSONArray().put(f.getLong("id")));
		n.put("parentId", 0);
		return store.table(Store.NEWS).insert(n);
	}

	// ---------------------------------------------------------------- lists

	/**
	 * A page of the kind's rows, newest first: of the request's team (or, without one, of the teams the
	 * user belongs to), of one author when createBy is set, passing the filter if any.
	 */
	static Resp list(final Req req, final Kind k, final long createBy, final Store.Filter filter)
			throws JSONException {
		final long me = req.userId();
		final long teamId = req.json().optLong("teamId");
		final List<Long> myTeams = new ArrayList<Long>();
		for (JSONObject m : req.store.table(Store.MEMBER).where("userId", me))
			myTeams.add(m.optLong("teamId"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : req.store.table(k.table).find(new Store.Filter() {
			@Override
			public boolean accept(JSONObject row) {
				if (row.optInt("material") == 1)
					return false;
				if (createBy != 0 && row.optLong("createBy") != createBy)
					return false;
				if (filter != null && !filter.accept(row))
					return false;
				if (teamId != 0)
					return teams(row).contains(teamId);
				if (createBy != 0)
					return true;
				for (long t : teams(row)) {
					if (myTeams.contains(t))
						return true;
				}
				return false;
			}
		}))
			rows.add(view(req.store, k, row, me));
		return Resp.json(req.page(rows));
	}

	/** The rows of the kind the user collected, newest collection first. */
	static Resp collected(Req req, Kind k) throws JSONException {
		long me = req.userId();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : req.store.table(COLLECT).where("userId", me)) {
			if (!k.path.equals(c.optString("kind")))
				continue;
			JSONObject row = req.store.table(k.table).get(c.optLong("refId"));
			if (row != null)
				rows.add(view(req.store, k, row, me));
		}
		return Resp.json(req.page(rows));
	}

	static List<Long> teams(JSONObject row) {
		List<Long> ids = new ArrayList<Long>();
		JSONArray teams = row.optJSONArray("teams");
		if (teams == null)
			ids.add(row.optLong("teamId"));
		else
			for (int i = 0; i < teams.length(); i++)
				ids.add(teams.optLong(i));
		return ids;
	}

	// ---------------------------------------------------------------- what the app reads

	static JSONObject view(Store store, Kind k, JSONObject row, long me) throws JSONException {
		if (k == NEWS_KIND)
			return newsView(store, row, me, false);
		JSONObject v = common(store, k, row, me);
		if (k == ACTION_KIND) {
			for (String key : new String[] { "titleName", "remark", "beginTime", "endTime", "phoneNumber", "city",
					"region", "street", "cost", "memberLimit" })
				v.put(key, row.optString(key));
			v.put("address", row.optString("city") + row.optString("region") + row.optString("street"));
			v.put("activityStatus", status(row.optString("endTime"), "yyyy-MM-dd HH:mm"));
		} else if (k == NEED_KIND) {
			for (String key : new String[] { "titleName", "remark", "beginTime", "endTime", "phoneNumber", "price",
					"number" })
				v.put(key, row.optString(key));
			v.put("sdType", row.optInt("sdType"));
			v.put("sdStatus", status(row.optString("endTime"), "yyyy-MM-dd"));
		} else {
			JSONObject u = store.table(Store.USER).get(row.optLong("createBy"));
			v.put("content", row.optString("content"));
			v.put("orgName", u == null ? "" : u.optString("company"));
			v.put("title", u == null ? "" : u.optString("title"));
		}
		return v;
	}

	/** The keys every action, dynamic and need row has, for the viewer. */
	static JSONObject common(Store store, Kind k, JSONObject row, long me) throws JSONException {
		long id = row.getLong("id");
		JSONObject v = new JSONObject();
		v.put("id", id);
		v.put("teamId", row.optLong("teamId"));
		v.put("createBy", row.optLong("createBy"));
		v.put("createDate", row.optLong("createDate"));
		author(store, v, row.optLong("createBy"));
		v.put("imageList", images(store, row.optJSONArray("images")));
		praises(store, k, id, me, v);
		JSONArray comments = new JSONArray();
		for (JSONObject c : comments(store, k, id))
			comments.put(c);
		v.put("commentList", comments);
		v.put("commentCount", comments.length());
		if (k != DYNAMIC_KIND) {
			v.put("readCount", count(store, CONTENT_READ, k, id));
			v.put("collectionCount", count(store, COLLECT, k, id));
			v.put("isCollection", mark(store, COLLECT, k, id, me) != null ? 1 : 0);
		}
		if (k == ACTION_KIND) {
			List<JSONObject> signs = signUps(store, id);
			JSONArray users = new JSONArray();
			boolean signed = false;
			for (JSONObject s : signs) {
				JSONObject u = store.table(Store.USER).get(s.optLong("userId"));
				JSONObject su = new JSONObject();
				su.put("userId", s.optLong("userId"));
				su.put("userImageUrl", u == null ? "" : u.optString("userImgUrl"));
				users.put(su);
				signed |= s.optLong("userId") == me;
			}
			v.put("userList", users);
			v.put("memberCount", signs.size());
			v.put("isSignUp", signed ? 1 : 0);
		}
		return v;
	}

	static JSONObject newsView(Store store, JSONObject n, long me, boolean detail) throws JSONException {
		long id = n.getLong("id");
		JSONObject v = new JSONObject();
		for (String key : new String[] { "titleName", "summary", "content" })
			v.put(key, n.optString(key));
		v.put("id", id);
		v.put("teamId", n.optLong("teamId"));
		JSONObject team = store.table(Store.TEAM).get(n.optLong("teamId"));
		v.put("teamName", team == null ? "" : team.optString("teamName"));
		v.put("createBy", n.optLong("createBy"));
		v.put("createDate", n.optLong("createDate"));
		v.put("parentId", n.optLong("parentId"));
		author(store, v, n.optLong("createBy"));
		v.put("imageList", images(store, n.optJSONArray("images")));
		boolean read = n.optLong("createBy") == me || readRow(store, Store.NEWS_READ, "newsId", id, me) != null;
		v.put("unread", read ? 1 : 0);
		if (detail) {
			praises(store, NEWS_KIND, id, me, v);
			v.put("commentCount", comments(store, NEWS_KIND, id).size());
			v.put("readCount", store.table(Store.NEWS_READ).where("newsId", id).size());
			v.put("isCollection", mark(store, COLLECT, NEWS_KIND, id, me) != null ? 1 : 0);
		}
		return v;
	}

	static void author(Store store, JSONObject v, long userId) throws JSONException {
		JSONObject u = store.table(Store.USER).get(userId);
		v.put("userName", u == null ? "群宝" : u.optString("userName"));
		v.put("userImageUrl", u == null ? "" : u.optString("userImgUrl"));
	}

	static void praises(Store store, Kind k, long id, long me, JSONObject v) throws JSONException {
		List<JSONObject> rows = marks(store, PRAISE, k, id);
		JSONArray list = new JSONArray();
		boolean mine = false;
		for (int i = rows.size() - 1; i >= 0; i--) {
			JSONObject u = store.table(Store.USER).get(rows.get(i).optLong("userId"));
			JSONObject pr = new JSONObject();
			pr.put("userId", rows.get(i).optLong("userId"));
			pr.put("userName", u == null ? "" : u.optString("userName"));
			list.put(pr);
			mine |= rows.get(i).optLong("userId") == me;
		}
		v.put("praiseList", list);
		v.put("praiseCount", list.length());
		v.put("isPraise", mine ? 1 : 0);
	}

	/** The kind's comments of the row, oldest first, as the comment rows read them. */
	static List<JSONObject> comments(Store store, Kind k, long refId) throws JSONException {
		List<JSONObject> rows = marks(store, COMMENT, k, refId);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = rows.size() - 1; i >= 0; i--) {
			JSONObject c = rows.get(i);
			JSONObject writer = store.table(Store.USER).get(c.optLong("replyId"));
			JSONObject to = store.table(Store.USER).get(c.optLong("byReplyId"));
			JSONObject v = new JSONObject();
			v.put("id", c.getLong("id"));
			v.put("comment", c.optString("comment"));
			v.put("createDate", c.optLong("createDate"));
			v.put("replyId", c.optLong("replyId"));
			v.put("replyName", writer == null ? "" : writer.optString("userName"));
			v.put("replyImageUrl", writer == null ? "" : writer.optString("userImgUrl"));
			v.put("byReplyId", c.optLong("byReplyId"));
			v.put("byReplyName", to == null ? "" : to.optString("userName"));
			list.add(v);
		}
		return list;
	}

	/** The files as the app reads images: {id, midUrl, maxUrl, mobileUrl}, each a url under BS_SERVER. */
	static JSONArray images(Store store, JSONArray ids) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject f = store.table(Store.FILE).get(ids.optLong(i));
			if (f == null)
				continue;
			JSONObject img = new JSONObject();
			img.put("id", f.getLong("id"));
			img.put("midUrl", f.getString("url"));
			img.put("maxUrl", f.getString("url"));
			img.put("mobileUrl", f.getString("url"));
			list.put(img);
		}
		return list;
	}

	/** "B" until its end has passed (or always, with no end), "C" after: the app knows no other value. */
	static String status(String end, String format) {
		Date now = new Date();
		try {
			SimpleDateFormat f = new SimpleDateFormat(format);
			if (end.isEmpty())
				return "B";
			Date e = f.parse(end);
			if (format.length() == 10)
				e = new Date(e.getTime() + 24L * 3600 * 1000);
			return e.after(now) ? "B" : "C";
		} catch (ParseException e) {
			return "B";
		}
	}

	// ---------------------------------------------------------------- marks: praises, collects, reads

	static List<JSONObject> marks(Store store, String table, final Kind k, final long refId) {
		return store.table(table).find(new Store.Filter() {
			@Override
			public boolean accept(JSONObject row) {
				return k.path.equals(row.optString("kind")) && row.optLong("refId") == refId;
			}
		});
	}

	static JSONObject mark(Store store, String table, Kind k, long refId, long userId) {
		for (JSONObject row : marks(store, table, k, refId)) {
			if (row.optLong("userId") == userId)
				return row;
		}
		return null;
	}

	static int count(Store store, String table, Kind k, long refId) {
		return marks(store, table, k, refId).size();
	}

	static JSONObject readRow(Store store, String table, final String key, final long refId, final long userId) {
		List<JSONObject> rows = store.table(table).find(new Store.Filter() {
			@Override
			public boolean accept(JSONObject row) {
				return row.optLong(key) == refId && row.optLong("userId") == userId;
			}
		});
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Praise or collect: adds the user's mark, or takes it away when there is one. */
	static Resp toggle(Req req, Kind k, String table, String on, String off) throws JSONException {
		long me = req.userId();
		long id = req.pathLong("id");
		if (req.store.table(k.table).get(id) == null)
			return Resp.error("该" + k.name + "已删除");
		JSONObject mark = mark(req.store, table, k, id, me);
		if (mark != null) {
			req.store.table(table).remove(mark.getLong("id"));
			return Resp.ok(off);
		}
		JSONObject row = new JSONObject();
		row.put("kind", k.path);
		row.put("refId", id);
		row.put("userId", me);
		req.store.table(table).insert(row);
		return Resp.ok(on);
	}

	// ---------------------------------------------------------------- comments

	static Resp comment(Req req, Kind k) throws JSONException {
		long me = req.userId();
		JSONObject json = req.json();
		long refId = json.optLong(k.commentKey);
		if (req.store.table(k.table).get(refId) == null)
			return Resp.error("该" + k.name + "已删除");
		String text = json.optString("comment").trim();
		if (text.isEmpty())
			return Resp.error("评论内容不能为空");
		JSONObject c = new JSONObject();
		c.put("kind", k.path);
		c.put("refId", refId);
		c.put("replyId", me);
		c.put("byReplyId", json.optLong("byReplyId"));
		c.put("comment", text);
		req.store.table(COMMENT).insert(c);
		JSONObject answer = new JSONObject();
		answer.put("code", Resp.CODE_OK);
		answer.put("msg", "评论成功");
		answer.put("id", c.getLong("id"));
		return Resp.json(answer);
	}

	static Resp deleteComment(Req req, Kind k) throws JSONException {
		long me = req.userId();
		JSONObject c = req.store.table(COMMENT).get(req.pathLong("id"));
		if (c == null || !k.path.equals(c.optString("kind")))
			return Resp.error("评论不存在");
		if (c.optLong("replyId") != me)
			return Resp.error("只能删除自己的评论");
		req.store.table(COMMENT).remove(c.getLong("id"));
		return Resp.ok("删除成功");
	}

	// ---------------------------------------------------------------- details, deleting

	/** An action's or need's detail; the viewer is counted as a reader. */
	static Resp detail(Req req, Kind k) throws JSONException {
		long me = req.userId();
		JSONObject row = req.store.table(k.table).get(req.pathLong("id"));
		if (row == null)
			return Resp.error("该" + k.name + "已删除");
		if (mark(req.store, CONTENT_READ, k, row.getLong("id"), me) == null) {
			JSONObject read = new JSONObject();
			read.put("kind", k.path);
			read.put("refId", row.getLong("id"));
			read.put("userId", me);
			req.store.table(CONTENT_READ).insert(read);
		}
		return Resp.json(view(req.store, k, row, me));
	}

	/** The author deletes a row, or a manager with the right to manage dynamics of one of its teams. */
	static Resp delete(Req req, final Kind k) throws JSONException {
		long me = req.userId();
		final long id = req.pathLong("id");
		JSONObject row = req.store.table(k.table).get(id);
		if (row == null)
			return Resp.error("该" + k.name + "已删除");
		boolean may = row.optLong("createBy") == me;
		for (long t : teams(row))
			may |= BsAssociationApi.hasRight(req.store, t, me, "manageDynamic");
		if (!may)
			return Resp.error("没有删除的权限");
		req.store.table(k.table).remove(id);
		Store.Filter ofRow = new Store.Filter() {
			@Override
			public boolean accept(JSONObject r) {
				return k.path.equals(r.optString("kind")) && r.optLong("refId") == id;
			}
		};
		for (String table : new String[] { COMMENT, PRAISE, COLLECT, CONTENT_READ })
			req.store.table(table).removeAll(ofRow);
		if (k == NEWS_KIND || k == ACTION_KIND) {
			req.store.table(k == NEWS_KIND ? Store.NEWS_READ : SIGN_UP).removeAll(new Store.Filter() {
				@Override
				public boolean accept(JSONObject r) {
					return r.optLong(k == NEWS_KIND ? "newsId" : "actionId") == id;
				}
			});
		}
		return Resp.ok("删除成功");
	}

	/** The user's own row of the kind, or null. */
	static JSONObject own(Req req, Kind k, long id) throws JSONException {
		long me = req.userId();
		JSONObject row = req.store.table(k.table).get(id);
		return row == null || row.optLong("createBy") != me ? null : row;
	}

	static Resp notOwn(Kind k) {
		return Resp.error("只能修改自己发布的" + k.name);
	}

	// ---------------------------------------------------------------- publishing and editing

	/** The file ids of the request's imageList [{id}], or null if one is no uploaded file. */
	static JSONArray imageIds(Store store, JSONObject json) throws JSONException {
		JSONArray ids = new JSONArray();
		JSONArray list = json.optJSONArray("imageList");
		for (int i = 0; list != null && i < list.length(); i++) {
			long id = list.getJSONObject(i).optLong("id");
			if (store.table(Store.FILE).get(id) == null)
				return null;
			ids.put(id);
		}
		return ids;
	}

	/** The teams of teamList [{id}] (or of teamId alone) where the user is a member; null if one is not. */
	static JSONArray memberTeams(Req req, JSONObject json, String right) throws JSONException {
		long me = req.userId();
		JSONArray teams = new JSONArray();
		JSONArray list = json.optJSONArray("teamList");
		if (list != null && list.length() > 0) {
			for (int i = 0; i < list.length(); i++)
				teams.put(list.getJSONObject(i).optLong("id"));
		} else if (json.optLong("teamId") != 0) {
			teams.put(json.optLong("teamId"));
		}
		if (teams.length() == 0)
			return null;
		for (int i = 0; i < teams.length(); i++) {
			long t = teams.getLong(i);
			if (BsAssociationApi.link(req.store, Store.MEMBER, t, me) == null)
				return null;
			if (right != null && !BsAssociationApi.hasRight(req.store, t, me, right))
				return null;
		}
		return teams;
	}

	static boolean blank(JSONObject json, String... keys) {
		for (String key : keys) {
			if (json.optString(key).trim().isEmpty())
				return true;
		}
		return false;
	}

	static Resp saveNews(Req req) throws JSONException {
		long me = req.userId();
		JSONObject json = req.json();
		JSONArray teams = memberTeams(req, json, "sendInfo");
		if (teams == null)
			return Resp.error("没有在该社群发布资讯的权限");
		long parentId = json.optLong("parentId");
		if (parentId != 0 && req.store.table(Store.NEWS).get(parentId) == null)
			return Resp.error("素材不存在");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < teams.length(); i++) {
			JSONObject n = new JSONObject();
			n.put("teamId", teams.getLong(i));
			n.put("createBy", me);
			n.put("parentId", parentId);
			Resp refused = newsFields(req, json, n);
			if (refused != null)
				return refused;
			rows.add(n);
		}
		for (JSONObject n : rows)
			req.store.table(Store.NEWS).insert(n);
		return Resp.ok("发布成功");
	}

	/** Copies title, summary, content and images into the news row; an answer if they are refused. */
	static Resp newsFields(Req req, JSONObject json, JSONObject n) throws JSONException {
		if (blank(json, "titleName", "content"))
			return Resp.error("标题和正文不能为空");
		JSONArray images = imageIds(req.store, json);
		if (images == null)
			return Resp.error("图片不存在");
		n.put("titleName", json.getString("titleName").trim());
		n.put("summary", json.optString("summary"));
		n.put("content", json.getString("content"));
		n.put("images", images);
		return null;
	}

	static Resp saveAction(Req req, JSONObject row) throws JSONException {
		long me = req.userId();
		JSONObject json = req.json();
		JSONArray teams = row == null ? memberTeams(req, json, null) : row.getJSONArray("teams");
		if (teams == null)
			return Resp.error("只能在已加入的社群发布活动");
		if (blank(json, "titleName", "remark", "city", "region", "street", "beginTime", "endTime"))
			return Resp.error("标题、介绍、地点和时间不能为空");
		int limit;
		try {
			limit = Integer.parseInt(json.optString("memberLimit").trim());
		} catch (NumberFormatException e) {
			limit = 0;
		}
		if (limit <= 0)
			return Resp.error("人数必须大于0");
		if (!before(json.getString("beginTime"), json.getString("endTime"), "yyyy-MM-dd HH:mm"))
			return Resp.error("结束时间必须大于开始时间");
		JSONArray images = imageIds(req.store, json);
		if (images == null)
			return Resp.error("图片不存在");
		boolean create = row == null;
		if (create) {
			row = new JSONObject();
			row.put("teams", teams);
			row.put("teamId", teams.getLong(0));
			row.put("createBy", me);
		}
		for (String key : new String[] { "titleName", "remark", "beginTime", "endTime", "phoneNumber", "city", "region",
				"street", "cost" })
			row.put(key, json.optString(key).trim());
		row.put("memberLimit", String.valueOf(limit));
		row.put("images", images);
		if (create) {
			boolean approved = BsAssociationApi.hasRight(req.store, row.getLong("teamId"), me, "approveChat");
			row.put("examine", approved ? "B" : "A");
			req.store.table(ACTION).insert(row);
			if (!approved)
				BsAssociationApi.askApproval(req.store, row.getLong("teamId"), BsAssociationApi.TYPE_ACTION,
						row.getLong("id"), me);
		}
		return Resp.ok(create ? "发布成功" : "修改成功");
	}

	static Resp saveDynamic(Req req, JSONObject row) throws JSONException {
		long me = req.userId();
		JSONObject json = req.json();
		JSONArray teams = row == null ? memberTeams(req, json, null) : row.getJSONArray("teams");
		if (teams == null)
			return Resp.error("只能在已加入的社群发布动态");
		if (blank(json, "content"))
			return Resp.error("内容不能为空");
		JSONArray images = imageIds(req.store, json);
		if (images == null)
			return Resp.error("图片不存在");
		boolean create = row == null;
		if (create) {
			row = new JSONObject();
			row.put("teams", teams);
			row.put("teamId", teams.getLong(0));
			row.put("createBy", me);
		}
		row.put("content", json.getString("content"));
		row.put("images", images);
		if (create)
			req.store.table(DYNAMIC).insert(row);
		return Resp.ok(create ? "发布成功" : "修改成功");
	}

	static Resp saveNeed(Req req, JSONObject row) throws JSONException {
		long me = req.userId();
		JSONObject json = req.json();
		JSONArray teams = row == null ? memberTeams(req, json, null) : row.getJSONArray("teams");
		if (teams == null)
			return Resp.error("只能在已加入的社群发布供需");
		if (blank(json, "titleName", "remark", "beginTime"))
			return Resp.error("标题、描述和开始日期不能为空");
		int type = json.optInt("sdType", -1);
		if (type != 0 && type != 1)
			return Resp.error("请选择供需类型");
		String end = json.optString("endTime").trim();
		if (!end.isEmpty() && !before(json.getString("beginTime"), end, "yyyy-MM-dd"))
			return Resp.error("结束时间必须大于开始时间");
		JSONArray images = imageIds(req.store, json);
		if (images == null)
			return Resp.error("图片不存在");
		boolean create = row == null;
		if (create) {
			row = new JSONObject();
			row.put("teams", teams);
			row.put("teamId", teams.getLong(0));
			row.put("createBy", me);
		}
		for (String key : new String[] { "titleName", "remark", "beginTime", "phoneNumber", "price", "number" })
			row.put(key, json.optString(key).trim());
		row.put("endTime", end);
		row.put("sdType", type);
		row.put("images", images);
		if (create)
			req.store.table(NEED).insert(row);
		return Resp.ok(create ? "发布成功" : "修改成功");
	}

	static boolean before(String a, String b, String format) {
		try {
			SimpleDateFormat f = new SimpleDateFormat(format);
			f.setLenient(false);
			return f.parse(a.trim()).before(f.parse(b.trim()));
		} catch (ParseException e) {
			return false;
		}
	}

	// ---------------------------------------------------------------- activities: sign-up

	static List<JSONObject> signUps(Store store, final long actionId) {
		List<JSONObject> rows = store.table(SIGN_UP).where("actionId", actionId);
		List<JSONObject> oldestFirst = new ArrayList<JSONObject>();
		for (int i = rows.size() - 1; i >= 0; i--)
			oldestFirst.add(rows.get(i));
		return oldestFirst;
	}

	static Resp signUp(Req req) throws JSONException {
		long me = req.userId();
		JSONObject a = req.store.table(ACTION).get(req.pathLong("id"));
		if (a == null)
			return Resp.error("该活动已删除");
		if ("C".equals(status(a.optString("endTime"), "yyyy-MM-dd HH:mm")))
			return Resp.error("活动已结束，不能报名");
		List<JSONObject> signs = signUps(req.store, a.getLong("id"));
		for (JSONObject s : signs) {
			if (s.optLong("userId") == me)
				return Resp.error("您已报名");
		}
		int limit;
		try {
			limit = Integer.parseInt(a.optString("memberLimit"));
		} catch (NumberFormatException e) {
			limit = Integer.MAX_VALUE;
		}
		if (signs.size() >= limit)
			return Resp.error("报名人数已满");
		JSONObject s = new JSONObject();
		s.put("actionId", a.getLong("id"));
		s.put("userId", me);
		req.store.table(SIGN_UP).insert(s);
		return Resp.ok("报名成功");
	}

	// ---------------------------------------------------------------- news: readers

	/**
	 * The members of the news item's team who read it (infoType 1) or not (0), a page of cards, with the
	 * team's member count and both counts.
	 */
	static Resp readers(Req req) throws JSONException {
		long me = req.userId();
		JSONObject json = req.json();
		JSONObject n = req.store.table(Store.NEWS).get(json.optLong("id"));
		if (n == null)
			return Resp.error("该资讯已删除");
		boolean wantRead = json.optInt("infoType") == 1;
		long teamId = n.optLong("teamId");
		List<JSONObject> cards = new ArrayList<JSONObject>();
		int members = 0, read = 0;
		for (JSONObject m : req.store.table(Store.MEMBER).where("teamId", teamId)) {
			long userId = m.optLong("userId");
			JSONObject detail = BsAccountApi.userDetail(req.store, userId, me);
			if (detail == null)
				continue;
			members++;
			boolean hasRead = readRow(req.store, Store.NEWS_READ, "newsId", n.getLong("id"), userId) != null;
			if (hasRead)
				read++;
			if (hasRead != wantRead)
				continue;
			JSONObject card = detail.getJSONObject("userInfo");
			card.put("teamId", teamId);
			cards.add(card);
		}
		JSONObject answer = new JSONObject();
		answer.put("memberCount", members);
		answer.put("readCount", read);
		answer.put("noReadCount", members - read);
		answer.put("list", req.page(cards));
		return Resp.json(answer);
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
