/*
 * greenDAO mapping between VetInfoEntity and VET_INFO_ENTITY, a table with one INTEGER PRIMARY KEY
 * column, _id. Reads take the key from the cursor at the given offset, and writes bind it at
 * statement index 1. After an insert, the new row id is written back into the entity.
 */
package com.sec.health.health.patient.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps VetInfoEntity to the VET_INFO_ENTITY table, keyed by the row id.
 */
public class VetInfoEntityDao extends AbstractDao<VetInfoEntity, Long> {

    public static final String TABLENAME = "VET_INFO_ENTITY";

    public static class Properties {
        /**
         * Ordinal 0, primary key, stored in column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public VetInfoEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'VET_INFO_ENTITY' ('_id' INTEGER PRIMARY KEY);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, VetInfoEntity entity) {
        // Bindings are cleared first so that a null id leaves parameter 1 as NULL, which makes
        // SQLite assign the next row id for the INTEGER PRIMARY KEY.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // SQL NULL becomes a null key rather than 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected VetInfoEntity readEntity(Cursor cursor, int offset) {
        return new VetInfoEntity(readKey(cursor, offset));
    }

    @Override
    protected void readEntity(Cursor cursor, VetInfoEntity entity, int offset) {
        entity.setId(readKey(cursor, offset));
    }

    @Override
    protected Long updateKeyAfterInsert(VetInfoEntity entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY, the insert's row id is the key itself, so it is
        // stored on the entity and returned.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(VetInfoEntity entity) {
        return entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
