/*
 * Binds View fields by reflection, walking the target's class chain and looking up each field name
 * as an id resource.
 */
package com.drasalin.util;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Binds every View field of the target to the view whose id has the field's name. A field with no
 * such id, or no such view under the root, is left as it is.
 */
public class FindViewUtil {

	public static void FVBI(Activity activity) {
		FVBI(activity, activity.getWindow().getDecorView());
	}

	public static void FVBI(Object target, View root) {
		if (root == null) {
			return;
		}
		String pkg = root.getContext().getPackageName();
		// The walk stops at the first class under android., java. or com.ab., so fields of
		// framework base classes are never touched.
		for (Class<?> c = target.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!View.class.isAssignableFrom(f.getType())) {
					continue;
				}
				// getIdentifier returns 0 when the package has no id of that name.
				int id = root.getResources().getIdentifier(f.getName(), "id", pkg);
				if (id == 0) {
					continue;
				}
				// findViewById returns the first match in the tree under root.
				View v = root.findViewById(id);
				if (v == null) {
					continue;
				}
				f.setAccessible(true);
				try {
					f.set(target, v);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				} catch (IllegalArgumentException e) {
					// A view of the wrong type is reported with both class names and the field, in
					// place of the bare reflection error.
					throw new ClassCastException(v.getClass().getName() + " is not a "
							+ f.getType().getName() + " (field " + c.getSimpleName() + "." + f.getName() + ")");
				}
			}
		}
	}

	private static boolean isFramework(Class<?> c) {
		String n = c.getName();
		return n.startsWith("android.") || n.startsWith("java.") || n.startsWith("com.ab.");
	}
}
