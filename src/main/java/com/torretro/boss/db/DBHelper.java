/*
 * Configures the library database helper with a fixed directory, file name and schema version,
 * registering User as the only mapped model class; each UserDao constructs its own instance.
 */
package com.torretro.boss.db;

import android.content.Context;

import com.ab.db.orm.AbSDDBHelper;
import com.torretro.boss.model.User;

/**
 * 数据库操作类
 * 
 */
public class DBHelper extends AbSDDBHelper {

    //数据库表的目录
    private final static String DBPATH = "AndBaseDemoDB";
    //数据库名称
    private final static String DBNAME = "andbasedemo.db";
    //版本
    private final static int DBVERSION = 2;

    //加载模型类
    private final static Class<?>[] clazz = {User.class};

    public DBHelper(Context context) {
        super(context, DBPATH, DBNAME, null, DBVERSION, clazz);

    }

}
