/*
 * A greenDAO DAO that maps Friend objects to the FRIEND table, keyed by the friendId string rather
 * than by a row id. Column positions are fixed by the Properties ordinals (0 to 7), and the same
 * positions are used in createTable, as cursor offsets in readEntity and, shifted by one, as
 * statement indices in bindValues. Adding or reordering a column means changing all four together.
 * DaoSession creates this DAO through the two-argument constructor so that it shares the session's
 * identity scope.
 */
package com.sec.health.health.patient.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class FriendDao extends AbstractDao<Friend, String> {

    public static final String TABLENAME = "FRIEND";

    /**
     * Each Property gives its ordinal, Java type, field name, primary-key flag and column name.
     * Ordinal n is cursor column offset + n and statement index n + 1.
     */
    public static class Properties {
        public final static Property RelId = new Property(0, String.class, "relId", false, "REL_ID");
        /**
         * The only property flagged as primary key, so greenDAO uses friendId to look up, update
         * and delete rows.
         */
        public final static Property FriendId = new Property(1, String.class, "friendId", true, "FRIEND_ID");
        public final static Property FriendType = new Property(2, String.class, "friendType", false, "FRIEND_TYPE");
        public final static Property FriendName = new Property(3, String.class, "friendName", false, "FRIEND_NAME");
        public final static Property FriendHeadImgUrl = new Property(4, String.class, "friendHeadImgUrl", false, "FRIEND_HEAD_IMG_URL");
        public final static Property ApplyRemark = new Property(5, String.class, "applyRemark", false, "APPLY_REMARK");
        public final static Property SickType = new Property(6, String.class, "sickType", false, "SICK_TYPE");
        public final static Property DoctorHospital = new Property(7, String.class, "doctorHospital", false, "DOCTOR_HOSPITAL");
    };


    public FriendDao(DaoConfig config) {
        super(config);
    }

    /**
     * Used by DaoSession, which passes a config whose identity scope it created, plus itself as
     * the owning session.
     */
    public FriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement is harmless when the table already exists. Without
        // it, creating an existing table throws.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'FRIEND' (" +
                "'REL_ID' TEXT," + // 0: relId
                "'FRIEND_ID' TEXT PRIMARY KEY NOT NULL UNIQUE ," + // 1: friendId
                "'FRIEND_TYPE' TEXT," + // 2: friendType
                "'FRIEND_NAME' TEXT," + // 3: friendName
                "'FRIEND_HEAD_IMG_URL' TEXT," + // 4: friendHeadImgUrl
                "'APPLY_REMARK' TEXT," + // 5: applyRemark
                "'SICK_TYPE' TEXT," + // 6: sickType
                "'DOCTOR_HOSPITAL' TEXT);"); // 7: doctorHospital
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FRIEND'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Friend entity) {
        // Null fields are skipped below rather than bound, so clearing first stops a reused
        // statement from keeping the previous entity's values. Parameters left unbound are NULL in
        // SQLite.
        stmt.clearBindings();
 
        String relId = entity.getRelId();
        if (relId != null) {
            stmt.bindString(1, relId);
        }
 
        // A null friendId leaves parameter 2 as NULL, and the NOT NULL constraint on FRIEND_ID
        // then makes the database reject the row.
        String friendId = entity.getFriendId();
        if (friendId != null) {
            stmt.bindString(2, friendId);
        }
 
        String friendType = entity.getFriendType();
        if (friendType != null) {
            stmt.bindString(3, friendType);
        }
 
        String friendName = entity.getFriendName();
        if (friendName != null) {
            stmt.bindString(4, friendName);
        }
 
        String friendHeadImgUrl = entity.getFriendHeadImgUrl();
        if (friendHeadImgUrl != null) {
            stmt.bindString(5, friendHeadImgUrl);
        }
 
        String applyRemark = entity.getApplyRemark();
        if (applyRemark != null) {
            stmt.bindString(6, applyRemark);
        }
 
        String sickType = entity.getSickType();
        if (sickType != null) {
            stmt.bindString(7, sickType);
        }
 
        String doctorHospital = entity.getDoctorHospital();
        if (doctorHospital != null) {
            stmt.bindString(8, doctorHospital);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // friendId is column 1 of the entity's columns, hence offset + 1. The offset allows the
        // entity's columns to start partway through a wider joined cursor.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public Friend readEntity(Cursor cursor, int offset) {
        // Each column is read as null when the cursor holds SQL NULL, so empty columns come back
        // as null fields rather than empty strings.
        Friend entity = new Friend(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // relId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // friendId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // friendType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // friendName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // friendHeadImgUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // applyRemark
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sickType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // doctorHospital
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Friend entity, int offset) {
        // Refills an existing object in place, for example one already held in the identity cache,
        // with the same column-to-field mapping as the constructor path above.
        entity.setRelId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFriendId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFriendType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFriendName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFriendHeadImgUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setApplyRemark(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSickType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDoctorHospital(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Friend entity, long rowId) {
        // The key is the caller-supplied friendId, so SQLite's rowId is not needed and the
        // entity's current friendId is returned as its key.
        return entity.getFriendId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Friend entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getFriendId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that Friend objects can be refilled in place through
        // the three-argument readEntity.
        return true;
    }
}
