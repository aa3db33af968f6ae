/*
 * Constant definitions for a settings store: the content-provider authority, the database file
 * name and version, and the schema of a "settings" table of name/value rows. SettingsTableMetaData
 * builds its content URI from the authority plus the table name, and inherits _ID from
 * BaseColumns, which it uses as both the primary key and the default sort column.
 */
package com.sec.health.health.patient.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 数据库操作类
 * 
 */
public class RehaMetaData {

    public static final String AUTHORITY = "com.sec.health.health.patient.provider.SettingsProvider";

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "reha.db";

    /**
     * 设置表属性类
     */
    public static final class SettingsTableMetaData implements BaseColumns {

        public static final String TABLE_NAME = "settings";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
                + TABLE_NAME);

        /**
         * Expands to "_id DESC", which puts the highest ids, normally the newest rows, first.
         */
        public static final String DEFAULT_ORDERBY = _ID + " DESC";

        /**
         * Follows Android's MIME convention: the "dir" type is for a set of rows, while
         * CONTENT_ITEM_TYPE is for a single row.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/settings";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/setting";

        /**
         * SettingsTableMetaData.name:CHAR
         * <P>
         * SettingsTableMetaData.value:CHAR
         * </P>
         */
        public static final String NAME = "name";

        public static final String VALUE = "value";

        // SQL statement to create the settings table
        public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + _ID
                + " INTEGER PRIMARY KEY," + NAME + " VARCHAR(50)," + VALUE + " VARCHAR(64)" + ");";
    }
}
