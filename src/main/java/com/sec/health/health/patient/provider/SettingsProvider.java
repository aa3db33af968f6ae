/*
 * Exposes one settings table of the app's SQLite database through the ContentProvider interface.
 * onCreate only builds the open helper. The database is opened lazily by the first query, insert,
 * delete or update, and the helper creates the settings table when the database file is first
 * made. Every operation goes to the same table whatever the incoming Uri says, with selection,
 * arguments and values passed straight to SQLiteDatabase.
 */
package com.sec.health.health.patient.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.sec.health.health.patient.database.RehaMetaData;
import com.sec.health.health.patient.database.RehaMetaData.SettingsTableMetaData;

/**
 * 设置表的ContentProvider，地址为SettingsTableMetaData.CONTENT_URI
 */
public class SettingsProvider extends ContentProvider {

    /**
     * Shared by all four data methods and set in onCreate, which the system runs before any of
     * them.
     */
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), RehaMetaData.DATABASE_NAME, null, RehaMetaData.DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(SettingsTableMetaData.SQL_CREATE_TABLE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // An empty or null sortOrder falls back to the table's default ordering.
        return helper.getReadableDatabase().query(SettingsTableMetaData.TABLE_NAME, projection, selection, selectionArgs,
                null, null, TextUtils.isEmpty(sortOrder) ? SettingsTableMetaData.DEFAULT_ORDERBY : sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return SettingsTableMetaData.CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(SettingsTableMetaData.TABLE_NAME, null, values);
        // SQLiteDatabase.insert returns -1 when the row is not written, and that id is appended to
        // the content Uri just the same.
        return ContentUris.withAppendedId(SettingsTableMetaData.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(SettingsTableMetaData.TABLE_NAME, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(SettingsTableMetaData.TABLE_NAME, values, selection, selectionArgs);
    }
}
