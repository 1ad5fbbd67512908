package cn.rendanor.sckjy.sqlite;

import android.content.Context;

import cn.rendanor.sckjy.sqlite.dao.DaoMaster;
import cn.rendanor.sckjy.sqlite.dao.DaoSession;

/**
 * 数据库管理：the app has one database, "sckjy.db", and one greenDAO session on it, opened on
 * first use and reused afterwards.
 */
public class DbManager {
    private static final String DB_NAME = "sckjy.db";
    private static DaoSession daoSession;

    public static DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            // The application context, so the open database does not hold on to an activity.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }
}
