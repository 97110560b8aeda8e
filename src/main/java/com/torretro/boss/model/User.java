/*
 * Holds one user's id, name, title, company and avatar address behind getters, hashes by id alone,
 * and writes the fields back out as a JSON object keyed by the field names.
 */
package com.torretro.boss.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户 JsonUtil按字段名填入服务器的用户json(id, userName, title, company, userImgUrl)。
 * equals/hashCode只比较id，选中列表用new User(id)来比较。
 */
public class User extends BeanIml {

	private long id;
	private String userName;
	private String title;
	private String company;
	private String userImgUrl;

	public User() {
	}

	/**
	 * Only the id is set and the other fields stay null, which is enough for hashCode because it
	 * reads id alone.
	 */
	public User(long id) {
		this.id = id;
	}

	@Override
	public long getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public String getTitle() {
		return title;
	}

	public String getCompany() {
		return company;
	}

	public String getUserImgUrl() {
		return userImgUrl;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by XORing its upper and lower halves. For example, id
		// 0x100000002 gives 1 ^ 2 = 3.
		return (int) (id ^ (id >>> 32));
	}

	/**
	 * 名片页(VcardActivity)用的json，键与服务器的用户json相同。
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			// A null string value removes the key rather than storing it, so users with unset text
			// fields produce JSON without those keys.
			json.put("userName", userName);
			json.put("title", title);
			json.put("company", company);
			json.put("userImgUrl", userImgUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
