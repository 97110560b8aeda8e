/*
 * Maps a JSON array of objects to a list of entities by reflection. convertToList creates each
 * instance, findField resolves each key to a writable field, and setField converts the value to
 * that field's type.
 */
package com.drasalin.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON转实体
 */
public class JsonUtil {

	/**
	 * One T per object of ja, made with T's no-arg constructor; each key fills the field of the same
	 * name (searched up the class chain), other keys are skipped. A null value leaves the field as
	 * it is. A value that does not fit its field (e.g. "abc" for a long) throws.
	 */
	public static <T> List<T> convertToList(Class<T> clazz, JSONArray ja) throws Exception {
		List<T> list = new ArrayList<T>();
		if (ja == null) {
			return list;
		}
		// Looked up once, before the loop. A class without a no-arg constructor throws even for an
		// empty array.
		Constructor<T> ctor = clazz.getDeclaredConstructor();
		ctor.setAccessible(true);
		for (int i = 0; i < ja.length(); i++) {
			// Throws when an element is not a JSON object.
			JSONObject jo = ja.getJSONObject(i);
			T t = ctor.newInstance();
			Iterator<String> keys = jo.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Field f = findField(clazz, key);
				if (f == null || jo.isNull(key)) {
					continue;
				}
				setField(t, f, jo, key);
			}
			list.add(t);
		}
		return list;
	}

	private static Field findField(Class<?> clazz, String name) {
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				int m = f.getModifiers();
				// A static or final field in the nearest declaring class ends the search with
				// null; a same-named field further up is not tried.
				if (Modifier.isStatic(m) || Modifier.isFinal(m)) {
					return null;
				}
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}

	private static void setField(Object t, Field f, JSONObject jo, String key) throws Exception {
		// Each primitive shares a branch with its boxed type. Any other type gets the raw value
		// from jo.get, and Field.set throws if the field cannot hold it, e.g. a List field given a
		// JSONArray.
		Class<?> type = f.getType();
		if (type == String.class) {
			// getString turns a number into its text, e.g. 12 into "12".
			f.set(t, jo.getString(key));
		} else if (type == long.class || type == Long.class) {
			f.set(t, jo.getLong(key));
		} else if (type == int.class || type == Integer.class) {
			// getInt also parses numeric strings and truncates, so 3.7 gives 3.
			f.set(t, jo.getInt(key));
		} else if (type == double.class || type == Double.class) {
			f.set(t, jo.getDouble(key));
		} else if (type == float.class || type == Float.class) {
			f.set(t, (float) jo.getDouble(key));
		} else if (type == boolean.class || type == Boolean.class) {
			f.set(t, jo.getBoolean(key));
		} else if (type == short.class || type == Short.class) {
			// The cast keeps only the low 16 bits, so 70000 becomes 4464.
			f.set(t, (short) jo.getInt(key));
		} else {
			// JSONObject, JSONArray or any type the value already is
			f.set(t, jo.get(key));
		}
	}
}
