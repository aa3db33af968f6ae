/*
 * Stores the auto-login flag as a name/value row behind SettingsTableMetaData.CONTENT_URI, with
 * the value "1" for on and "0" for off. Every call goes through the content resolver, so nothing
 * is cached in memory.
 */
package com.sec.health.health.patient.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.sec.health.health.patient.database.RehaMetaData.SettingsTableMetaData;

/**
 * 应用设置，保存在设置表（SettingsProvider）中
 */
public class Settings {

    private static final String AUTO_LOGIN = "auto_login";

    public static boolean isAutoLogin() {
        Cursor cursor = ReHaApplication.getContext().getContentResolver().query(SettingsTableMetaData.CONTENT_URI,
                new String[]{SettingsTableMetaData.VALUE}, SettingsTableMetaData.NAME + "=?", new String[]{AUTO_LOGIN}, null);
        // A missing row, or any value other than "1", reads as false.
        boolean autoLogin = cursor.moveToFirst() && "1".equals(cursor.getString(0));
        cursor.close();
        return autoLogin;
    }

    public static void updateAutoLogin(boolean autoLogin) {
        ContentResolver resolver = ReHaApplication.getContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(SettingsTableMetaData.VALUE, autoLogin ? "1" : "0");
        // Tries an update first. If no row matched, the name is added to the values and a new row
        // is inserted.
        if (resolver.update(SettingsTableMetaData.CONTENT_URI, values, SettingsTableMetaData.NAME + "=?", new String[]{AUTO_LOGIN}) == 0) {
            values.put(SettingsTableMetaData.NAME, AUTO_LOGIN);
            resolver.insert(SettingsTableMetaData.CONTENT_URI, values);
        }
    }
}
