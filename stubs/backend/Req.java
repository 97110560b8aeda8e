/*
 * Stand-in for the app's back end (the servers behind BsHttpUrls and WskHttpUrls): one request as the
 * handlers read it. POST bodies are JSON text without a content type; uploads are multipart, one part per
 * file, named by the file.
 */
package backend;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Req {
	public final Store store;
	public final String method;
	/** The port the call came in on: BackEnd.PORTAL, NODE, WSK or WSK_NODE. */
	public final int port;
	/** The path with "//" collapsed and the ";nsid=" suffix taken off. */
	public final String path;
	final Map<String, String> pathParams = new HashMap<String, String>();
	final Map<String, String> query = new HashMap<String, String>();
	final Map<String, String> cookies = new HashMap<String, String>();
	final Map<String, String> headers;
	final byte[] body;
	/** The value of a ";nsid=" suffix of the path or query, if any. */
	String nsid;
	private JSONObject json;
	private List<Part> parts;

	Req(Store store, String method, int port, String path, String rawQuery, Map<String, String> headers, byte[] body) {
		this.store = store;
		this.method = method;
		this.port = port;
		this.headers = headers;
		this.body = body;
		int i = path.indexOf(";nsid=");
		if (i >= 0) {
			nsid = path.substring(i + 6);
			path = path.substring(0, i);
		}
		if (rawQuery != null) {
			i = rawQuery.indexOf(";nsid=");
			if (i >= 0) {
				nsid = decode(rawQuery.substring(i + 6));
				rawQuery = rawQuery.substring(0, i);
			}
			for (String pair : rawQuery.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				if (eq < 0)
					query.put(decode(pair), "");
				else
					query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}
		this.path = BackEnd.normalize(path);
		String cookie = headers.get("cookie");
		if (cookie != null) {
			for (String c : cookie.split(";")) {
				int eq = c.indexOf('=');
				if (eq > 0) {
					String name = c.substring(0, eq).trim();
					if (!name.startsWith("$"))
						cookies.put(name, c.substring(eq + 1).trim().replace("\"", ""));
				}
			}
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	/** A {name} segment of the route's path. */
	public String path(String name) {
		return pathParams.get(name);
	}

	public long pathLong(String name) {
		return Long.parseLong(pathParams.get(name));
	}

	/** A query parameter, or null. */
	public String query(String name) {
		return query.get(name);
	}

	public String cookie(String name) {
		return cookies.get(name);
	}

	/** A request header (any case), or null. */
	public String header(String name) {
		return headers.get(name.toLowerCase());
	}

	public String text() {
		return new String(body, StandardCharsets.UTF_8);
	}

	/** The body as a JSON object; an empty body gives an empty object. */
	public JSONObject json() throws JSONException {
		if (json == null) {
			String t = text().trim();
			json = t.isEmpty() ? new JSONObject() : new JSONObject(t);
		}
		return json;
	}

	public JSONArray jsonArray() throws JSONException {
		return new JSONArray(text().trim());
	}

	/** The session id the call carries: the JSESSIONID cookie, the nsid cookie or the ";nsid=" suffix. */
	public String sessionId() {
		String[] ids = { cookies.get("JSESSIONID"), cookies.get("nsid"), nsid };
		for (String id : ids) {
			if (id != null && store.sessionUser(id) != null)
				return id;
		}
		return null;
	}

	/** The logged-in user's row, or null without a valid session. */
	public JSONObject userOrNull() {
		String sid = sessionId();
		return sid == null ? null : store.table(Store.USER).get(store.sessionUser(sid));
	}

	/** The logged-in user's row; without a valid session the call is answered with 302. */
	public JSONObject user() {
		JSONObject user = userOrNull();
		if (user == null)
			throw new Resp.NoSession();
		return user;
	}

	public long userId() {
		return user().optLong("id");
	}

	/**
	 * One page of rows as the app reads it, from the body's pageInfo {pageNumber (from 1), pageSize}:
	 * content, firstPage, lastPage, totalElements, totalPages, number, size, numberOfElements.
	 */
	public JSONObject page(List<JSONObject> rows) throws JSONException {
		JSONObject pageInfo = json().optJSONObject("pageInfo");
		int number = pageInfo == null ? 1 : Math.max(1, pageInfo.optInt("pageNumber", 1));
		int size = pageInfo == null ? 10 : Math.max(1, pageInfo.optInt("pageSize", 10));
		return Store.page(rows, number, size);
	}

	/** The file parts of a multipart body, in order. */
	public List<Part> files() {
		if (parts == null) {
			parts = new ArrayList<Part>();
			String type = header("content-type");
			int b = type == null ? -1 : type.indexOf("boundary=");
			if (b >= 0) {
				String boundary = type.substring(b + 9);
				int semi = boundary.indexOf(';');
				if (semi >= 0)
					boundary = boundary.substring(0, semi);
				parseMultipart(boundary.replace("\"", "").trim());
			}
		}
		return parts;
	}

	private void parseMultipart(String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF after the boundary
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0)
				break;
			int next = indexOf(body, delim, headEnd + 4);
			if (next < 0)
				break;
			int end = next - 2; // CRLF before the boundary
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			Part part = new Part();
			for (String line : head.split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					part.name = attr(line, "name");
					part.fileName = attr(line, "filename");
				} else if (lower.startsWith("content-type:")) {
					part.contentType = line.substring(13).trim();
				}
			}
			part.data = new byte[Math.max(0, end - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, part.data, 0, part.data.length);
			if (part.fileName == null)
				part.fileName = part.name;
			parts.add(part);
			pos = next;
		}
	}

	private static String attr(String line, String name) {
		int i = line.indexOf("; " + name + "=");
		if (i < 0)
			i = line.indexOf(";" + name + "=");
		if (i < 0)
			return null;
		String v = line.substring(line.indexOf('=', i) + 1).trim();
		if (v.startsWith("\"")) {
			int q = v.indexOf('"', 1);
			return v.substring(1, q < 0 ? v.length() : q);
		}
		int semi = v.indexOf(';');
		return semi < 0 ? v : v.substring(0, semi);
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}

	/** One part of a multipart body. */
	public static class Part {
		public String name;
		public String fileName;
		public String contentType;
		public byte[] data;
	}
}
