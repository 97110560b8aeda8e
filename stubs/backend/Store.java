/*
 * Stand-in for the app's back end (the servers behind BsHttpUrls and WskHttpUrls): the state it keeps in
 * memory, shared by the area classes. Every request runs while holding this object's monitor (BackEnd), so
 * rows may be read and changed freely inside a handler.
 */
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {

	/*
	 * Table names shared by the areas, with the keys others rely on:
	 * user {id, loginName, aliasName, userName, phoneNumber, userImgUrl, address, industry, company, title,
	 *       signature, viewPhone (1 shown, 0 hidden)}; passwords are kept apart
	 * userImage {userId, imageId (a file id)}: the user's album
	 * file {id, name, contentType, size, url (relative to BS_SERVER)}
	 * remind {userId, type, refId, description, unread (1/0)}: system messages
	 * poster {imageUrl, posterName}
	 * team {teamName, teamImgUrl, teamDesc, ...}; member {teamId, userId}; follow {teamId, userId}
	 * memberApply {teamId, userId}: a join request waiting for approval
	 * manager {teamId, userId, roleName, sendInfo, manageDynamic, approveChat, manageMember, setCost, setSearch,
	 *       setManager (1 granted, 0 not)}: a team's admins; the founder's row has every right
	 * news {teamId, createBy, ...}; newsRead {newsId, userId}
	 * chatGroup, chatMessage, chatSession, push (what JPush delivers: every remind is pushed too), chatApprove: see
	 *       BsChatApi. chatApprove {teamId, userId (who asked), memberIds [the others' ids], examine "A"/"B"} holds the
	 *       requests for a group chat of more than 20; BsChatApi.approveGroup(store, row) makes the group once agreed.
	 * silentFlag (BsChatApi) reads a member's mute from member {silentPeriod (days), silentDate (ms it was set)}
	 * member also {dueDate (ms, the day the member's fee is due)}; team also {inOpen, outOpen, costAlert, dayAlert}
	 * approval {teamId, approveType ("C" refId a chatApprove row, "A" refId an action row), refId, userId (who asked),
	 *       examine ("A" waiting, "B" agreed)}: what the team's managers approve (ChatActionAuditActivity); file one
	 *       with BsAssociationApi.askApproval(store, teamId, type, refId, userId); agreeing an "A" sets the action's
	 *       examine to "B"
	 */
	public static final String USER = "user";
	public static final String USER_IMAGE = "userImage";
	public static final String FILE = "file";
	public static final String REMIND = "remind";
	public static final String POSTER = "poster";
	public static final String TEAM = "team";
	public static final String MEMBER = "member";
	public static final String FOLLOW = "follow";
	public static final String MEMBER_APPLY = "memberApply";
	public static final String MANAGER = "manager";
	public static final String NEWS = "news";
	public static final String NEWS_READ = "newsRead";
	public static final String APPROVAL = "approval";

	/**
	 * What login answers as the newest app version: the app's own (its manifest's versionName, read from
	 * src/main/AndroidManifest.xml under the working directory) unless a test sets another; null leaves the
	 * key present with a null value.
	 */
	public String version = manifestVersion();
	/** "1" offers the update, "2" forces it, anything else none. */
	public String currentVersionState = "0";
	/** Where the update dialog sends the user. */
	public String apkpath;
	/** The service number that "contact service" dials (BS_ORG_SERVICE). */
	public String orgNumber = "4008000000";
	/** The session started last: the customer-service server (:2088) acts for its user (see WskApi). */
	public String lastSession;

	private final Map<String, Table> tables = new HashMap<String, Table>();
	private final Map<Long, String> passwords = new HashMap<Long, String>();
	private final Map<String, Long> sessions = new HashMap<String, Long>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<Long, byte[]> fileData = new HashMap<Long, byte[]>();
	private final Random random = new Random();

	static String manifestVersion() {
		try {
			String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("android:versionName=\"([^\"]*)\"").matcher(manifest);
			return m.find() ? m.group(1) : null;
		} catch (IOException e) {
			return null;
		}
	}

	public synchronized Table table(String name) {
		Table t = tables.get(name);
		if (t == null) {
			t = new Table(this);
			tables.put(name, t);
		}
		return t;
	}

	/** Waits, giving up the monitor, until another request has been handled or the time is up (long polls). */
	public synchronized void waitChange(long millis) throws InterruptedException {
		wait(millis);
	}

	// ---------------------------------------------------------------- users and sessions

	/** Creates a user, as registration does; the phone is the login name. */
	public synchronized JSONObject addUser(String phone, String password, String name) {
		JSONObject u = new JSONObject();
		try {
			u.put("loginName", phone);
			u.put("aliasName", name);
			u.put("userName", name);
			u.put("phoneNumber", phone);
			u.put("userImgUrl", "");
			u.put("address", "");
			u.put("industry", "");
			u.put("company", "");
			u.put("title", "");
			u.put("signature", "");
			u.put("viewPhone", 1);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		table(USER).insert(u);
		passwords.put(u.optLong("id"), password);
		return u;
	}

	public synchronized JSONObject userByLoginName(String loginName) {
		return loginName == null ? null : table(USER).first("loginName", loginName);
	}

	public synchronized boolean checkPassword(long userId, String password) {
		return password != null && password.equals(passwords.get(userId));
	}

	public synchronized void setPassword(long userId, String password) {
		passwords.put(userId, password);
	}

	/** Starts a session for the user and gives its id (the JSESSIONID and nsid cookie value). */
	public synchronized String newSession(long userId) {
		String sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
		sessions.put(sid, userId);
		lastSession = sid;
		return sid;
	}

	/** The user id of a session, or null. */
	public synchronized Long sessionUser(String sid) {
		return sid == null ? null : sessions.get(sid);
	}

	public synchronized void endSession(String sid) {
		if (sid != null)
			sessions.remove(sid);
	}

	/** Ends every session, as a server restart or a session time-out does: later calls get 302. */
	public synchronized void expireSessions() {
		sessions.clear();
	}

	// ---------------------------------------------------------------- SMS codes

	/** Makes a new 6-digit code for the phone, keeps it and prints it (there is no phone here). */
	public synchronized String sendSmsCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("backend: 短信验证码 " + phone + " -> " + code);
		return code;
	}

	/** The code last sent to the phone and not used yet, or null (for tests). */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	public synchronized boolean checkSmsCode(String phone, String code) {
		return code != null && phone != null && code.equals(smsCodes.get(phone));
	}

	/** A code that did its work (registration, reset) can't be used again. */
	public synchronized void useSmsCode(String phone) {
		smsCodes.remove(phone);
	}

	// ---------------------------------------------------------------- files

	/** Keeps an uploaded file; its row's url (relative to BS_SERVER) serves it back. */
	public synchronized JSONObject saveFile(String name, String contentType, byte[] data) {
		JSONObject f = new JSONObject();
		try {
			f.put("name", name);
			f.put("contentType", contentType == null ? "application/octet-stream" : contentType);
			f.put("size", data.length);
			table(FILE).insert(f);
			String ext = "";
			int dot = name == null ? -1 : name.lastIndexOf('.');
			if (dot >= 0 && name.length() - dot <= 6)
				ext = name.substring(dot);
			f.put("url", "files/" + f.getLong("id") + ext);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		fileData.put(f.optLong("id"), data);
		return f;
	}

	public synchronized byte[] fileData(long id) {
		return fileData.get(id);
	}

	// ---------------------------------------------------------------- system messages

	/** A system message for the user (type as SystemMsgActivity reads it: 13 activity audit, 16 member...). */
	public synchronized JSONObject addRemind(long userId, int type, long refId, String description) {
		JSONObject r = new JSONObject();
		try {
			r.put("userId", userId);
			r.put("type", type);
			r.put("refId", refId);
			r.put("description", description);
			r.put("unread", 1);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		table(REMIND).insert(r);
		BsChatApi.pushRemind(this, r);
		return r;
	}

	// ---------------------------------------------------------------- customer service (WskApi), from outside the app

	/** A customer of the service desk (they come from WeChat, Sina or the web site; no screen adds one). */
	public synchronized JSONObject addCustomer(String name, String number, String phone) throws JSONException {
		return WskApi.addCustomer(this, name, number, phone);
	}

	/** The customer opens a talk with the agent from origin 1 WeChat, 2 Sina or 9 web; it waits untreated (1). */
	public synchronized JSONObject newTalk(long agentId, long customerId, int origin, String text) throws JSONException {
		return WskApi.newTalk(this, agentId, customerId, origin, text);
	}

	/** The customer writes in the talk (there is no customer app): stored, and whispered to the agent's socket. */
	public synchronized JSONObject customerSays(long talkId, String text) throws JSONException {
		return WskApi.customerSays(this, talkId, text);
	}

	/** The desk's web admin moves a talk: 1 untreated, 2 processing, 3 paused, 4 processed. */
	public synchronized void talkStatus(long talkId, int status) throws JSONException {
		WskApi.talkStatus(this, talkId, status);
	}

	/** Knowledge-base entries, order tags and order types are kept on the desk's web admin. */
	public synchronized JSONObject addFaq(String question, String text, String jumpUrl) throws JSONException {
		return WskApi.add(this, WskApi.FAQ, "question", question, "textContent", text, "picUrl", "", "jumpUrl", jumpUrl);
	}

	public synchronized JSONObject addTag(String name) throws JSONException {
		return WskApi.add(this, WskApi.TAG, "tagName", name, "tagType", "W");
	}

	public synchronized JSONObject addOrderType(String name) throws JSONException {
		return WskApi.add(this, WskApi.ORDER_TYPE, "orderType", name);
	}

	// ---------------------------------------------------------------- posters

	/** A poster the back office publishes: its image kept as a file; the app shows the ones newer than it saw. */
	public synchronized JSONObject addPoster(String posterName, byte[] image) {
		JSONObject f = saveFile(posterName + ".png", "image/png", image);
		JSONObject p = new JSONObject();
		try {
			p.put("posterName", posterName);
			p.put("imageUrl", f.getString("url"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return table(POSTER).insert(p);
	}

	// ---------------------------------------------------------------- news material (BsContentApi)

	/** News material the platform's back office puts in its own pool, which SelectNewsActivity lists. */
	public synchronized JSONObject addMaterial(String titleName, String summary, String content, byte[] image)
			throws JSONException {
		return BsContentApi.addMaterial(this, titleName, summary, content, image);
	}

	// ---------------------------------------------------------------- paging

	/** Page number (from 1) of the rows, in the shape the app's lists read. */
	public static JSONObject page(List<JSONObject> rows, int number, int size) throws JSONException {
		int total = rows.size();
		int from = Math.min(total, (number - 1) * size);
		int to = Math.min(total, from + size);
		JSONArray content = new JSONArray();
		for (JSONObject row : rows.subList(from, to))
			content.put(row);
		int totalPages = (total + size - 1) / size;
		JSONObject page = new JSONObject();
		page.put("content", content);
		page.put("firstPage", number == 1);
		page.put("lastPage", number >= totalPages);
		page.put("totalElements", total);
		page.put("totalPages", totalPages);
		page.put("number", number);
		page.put("size", size);
		page.put("numberOfElements", to - from);
		return page;
	}

	/** Whether a row's value equals the given one, numbers and their text alike (teamId 3 and "3"). */
	public static boolean same(Object a, Object b) {
		if (a == null || a == JSONObject.NULL || b == null || b == JSONObject.NULL)
			return (a == null || a == JSONObject.NULL) && (b == null || b == JSONObject.NULL);
		return String.valueOf(a).equals(String.valueOf(b));
	}

	/** Rows of one kind, with ids from 1 and createDate (ms) set on insert. */
	public static class Table {
		private final Store store;
		private final LinkedHashMap<Long, JSONObject> rows = new LinkedHashMap<Long, JSONObject>();
		private long nextId = 1;

		Table(Store store) {
			this.store = store;
		}

		/** Stores the row itself (not a copy), giving it an id and, if it has none, createDate. */
		public JSONObject insert(JSONObject row) {
			synchronized (store) {
				try {
					long id = nextId++;
					row.put("id", id);
					if (!row.has("createDate"))
						row.put("createDate", System.currentTimeMillis());
					rows.put(id, row);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				return row;
			}
		}

		public JSONObject get(long id) {
			synchronized (store) {
				return rows.get(id);
			}
		}

		public JSONObject remove(long id) {
			synchronized (store) {
				return rows.remove(id);
			}
		}

		/** All rows, newest first. */
		public List<JSONObject> list() {
			synchronized (store) {
				List<JSONObject> all = new ArrayList<JSONObject>(rows.values());
				Collections.reverse(all);
				return all;
			}
		}

		/** The rows that pass the filter, newest first. */
		public List<JSONObject> find(Filter filter) {
			synchronized (store) {
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject row : list()) {
					if (filter.accept(row))
						found.add(row);
				}
				return found;
			}
		}

		/** The rows whose key equals the value (see same), newest first. */
		public List<JSONObject> where(final String key, final Object value) {
			return find(new Filter() {
				@Override
				public boolean accept(JSONObject row) {
					return same(row.opt(key), value);
				}
			});
		}

		/** The oldest row whose key equals the value, or null. */
		public JSONObject first(String key, Object value) {
			synchronized (store) {
				for (JSONObject row : rows.values()) {
					if (same(row.opt(key), value))
						return row;
				}
				return null;
			}
		}

		/** Removes the rows that pass the filter; gives how many. */
		public int removeAll(Filter filter) {
			synchronized (store) {
				int n = 0;
				for (Iterator<JSONObject> it = rows.values().iterator(); it.hasNext();) {
					if (filter.accept(it.next())) {
						it.remove();
						n++;
					}
				}
				return n;
			}
		}
	}

	public interface Filter {
		boolean accept(JSONObject row);
	}
}
