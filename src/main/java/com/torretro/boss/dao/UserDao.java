/*
 * Gives User records a data-access object backed by a new DBHelper built from the supplied
 * Context.
 */
package com.torretro.boss.dao;

import android.content.Context;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.torretro.boss.db.DBHelper;
import com.torretro.boss.model.User;

/**
 * 用户信息操作类
 * 
 */
public class UserDao extends AbDBDaoImpl<User> {

    public UserDao(Context context) {
        super(new DBHelper(context));
    }

}
