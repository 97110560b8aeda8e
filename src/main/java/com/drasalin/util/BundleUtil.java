/*
 * Copies a Bundle into an object's same-named fields by reflection.
 */
package com.drasalin.util;

import android.os.Bundle;

import com.drasalin.fragment.ZBaseFragment;

import java.lang.reflect.Field;

/**
 * Fragment twin of ZBaseActivity.setDataTofields: the arguments go into the fields of the same name.
 */
public class BundleUtil {

	/**
	 * Each value of args is copied into the field of the same name, searched from the target's class
	 * up to ZBaseFragment. Keys with no such field, and values the field cannot hold, are skipped.
	 */
	public static void setBundleData(Object target, Bundle args) {
		if (target == null || args == null) {
			return;
		}
		for (String key : args.keySet()) {
			Object value = args.get(key);
			// Fields declared in ZBaseFragment or Object are never set. For a target that is not a
			// fragment, the search runs up to Object.
			for (Class<?> c = target.getClass(); c != null && c != ZBaseFragment.class && c != Object.class; c = c.getSuperclass()) {
				try {
					Field f = c.getDeclaredField(key);
					f.setAccessible(true);
					f.set(target, value);
				} catch (NoSuchFieldException e) {
					continue;
				} catch (Exception e) {
					// wrong type or null for a primitive: left as it is
				}
				// The first declaring class ends the search even if its set failed.
				break;
			}
		}
	}
}
