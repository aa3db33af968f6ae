/*
 * greenDAO master for this schema. The constructor registers VetInfoEntityDao and FriendDao so
 * that sessions can create them, and each newSession wraps the same database. OpenHelper creates
 * both tables when the database file is first made.
 */
package com.sec.health.health.patient.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Registers every DAO of the schema and opens sessions over one database.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Given to both AbstractDaoMaster and OpenHelper. Raising it calls onUpgrade, which is empty,
     * so existing tables would be left unchanged.
     */
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(VetInfoEntityDao.class);
        registerDaoClass(FriendDao.class);
    }

    public DaoSession newSession() {
        // The default Session scope caches the entities loaded within each session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // false issues a plain CREATE TABLE, which works here because onCreate runs only for a
            // new database.
            VetInfoEntityDao.createTable(db, false);
            FriendDao.createTable(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
