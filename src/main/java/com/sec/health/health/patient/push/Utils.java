/*
 * Static helpers for push: one reads the saved push log from default shared preferences, the other
 * reads a meta-data value declared on the application in the manifest.
 */
package com.sec.health.health.patient.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * 百度推送的辅助方法
 */
public class Utils {

    public static String logStringCache = "";

    /**
     * 已保存的推送日志
     */
    public static String getLogText(Context context) {
        // Returns an empty string when nothing has been stored under log_text.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("log_text", "");
    }

    /**
     * AndroidManifest中application的meta-data值
     */
    public static String getMetaValue(Context context, String metaKey) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(metaKey);
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only if this app's own package cannot be found.
            return null;
        }
    }
}
