/*
 * Stand-in for AndBase's com.ab.db.orm.AbSDDBHelper (outside code that no registry serves).
 * A SQLiteOpenHelper whose database file lies in dbPath under the app's external files folder
 * (the internal one when there is none), with one table per given class: the table has the class's
 * simple name and a column for each instance field.
 */
package com.ab.db.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class AbSDDBHelper extends SQLiteOpenHelper {

	private Class<?>[] modelClasses;

	public AbSDDBHelper(Context context, String dbPath, String dbName, CursorFactory factory,
			int version, Class<?>[] modelClasses) {
		super(context, dbFile(context, dbPath, dbName), factory, version);
		this.modelClasses = modelClasses;
	}

	private static String dbFile(Context context, String dbPath, String dbName) {
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		File dir = new File(root, dbPath);
		dir.mkdirs();
		return new File(dir, dbName).getAbsolutePath();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> c : modelClasses) {
			db.execSQL(createTableSql(c));
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> c : modelClasses) {
			db.execSQL("DROP TABLE IF EXISTS " + c.getSimpleName());
		}
		onCreate(db);
	}

	private static String createTableSql(Class<?> c) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(c.getSimpleName()).append(" (");
		boolean first = true;
		for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
					continue;
				}
				if (!first) {
					sql.append(", ");
				}
				first = false;
				sql.append(f.getName()).append(' ').append(columnType(f.getType()));
			}
		}
		return sql.append(")").toString();
	}

	private static String columnType(Class<?> t) {
		if (t == int.class || t == long.class || t == short.class || t == byte.class || t == boolean.class
				|| t == Integer.class || t == Long.class || t == Short.class || t == Byte.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
			return "REAL";
		}
		if (t == byte[].class) {
			return "BLOB";
		}
		return "TEXT";
	}
}
