/*
 * Stand-in for AndBase's com.ab.db.orm.dao.AbDBDaoImpl (outside code that no registry serves).
 * The app's DAOs only construct it over their helper; no DAO method is called.
 */
package com.ab.db.orm.dao;

import android.database.sqlite.SQLiteOpenHelper;

public class AbDBDaoImpl<T> {

	protected SQLiteOpenHelper dbHelper;

	public AbDBDaoImpl(SQLiteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
}
