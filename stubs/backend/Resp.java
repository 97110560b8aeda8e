/*
 * Stand-in for the app's back end (the servers behind BsHttpUrls and WskHttpUrls): one answer.
 * The app reads a JSON object without "code", or with code 10000, as success; any other code shows "msg".
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Resp {
	public static final int CODE_OK = 10000;
	public static final int CODE_ERROR = 10001;

	final int status;
	final String contentType;
	final byte[] body;
	final List<String[]> headers = new ArrayList<String[]>();

	public Resp(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	public static Resp json(JSONObject json) {
		return text(200, "application/json;charset=UTF-8", json.toString());
	}

	public static Resp json(JSONArray json) {
		return text(200, "application/json;charset=UTF-8", json.toString());
	}

	/** {"code":10000,"msg":msg} */
	public static Resp ok(String msg) {
		return code(CODE_OK, msg);
	}

	/** {"code":10001,"msg":msg}: the app shows msg as a toast. */
	public static Resp error(String msg) {
		return code(CODE_ERROR, msg);
	}

	public static Resp code(int code, String msg) {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("msg", msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json(json);
	}

	public static Resp html(String html) {
		return text(200, "text/html;charset=UTF-8", html);
	}

	public static Resp text(int status, String contentType, String text) {
		return new Resp(status, contentType, text.getBytes(StandardCharsets.UTF_8));
	}

	public static Resp bytes(String contentType, byte[] data) {
		return new Resp(200, contentType, data);
	}

	/** A redirect to the login of the host asked: the app then logs in again and repeats the call. */
	public static Resp toLogin(Req req) {
		Resp r = new Resp(302, null, new byte[0]);
		r.header("Location", req.port == BackEnd.WSK ? "http://support.example:2088/wsk/mobilelogin"
				: "http://portal.example/baoshi/mobilelogin");
		return r;
	}

	public Resp header(String name, String value) {
		headers.add(new String[] { name, value });
		return this;
	}

	public Resp cookie(String name, String value) {
		return header("Set-Cookie", name + "=" + value + "; Path=/");
	}

	/** Thrown by Req.user() when the call has no valid session; answered with toLogin. */
	public static class NoSession extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public NoSession() {
			super("no session");
		}
	}
}
