/*
 * Gates debug and error logging behind one compile-time switch; while SWITCHER is false every call
 * returns without logging.
 */
package com.sec.health.health.patient.util;

/**
 * 主要功能:日志管理
 */
public class Log {
    /**
     * 打印开关
     */
    private final static boolean SWITCHER = false;

    /**
     * debug状态的打印
     */
    public static void d(String content) {
        // The one-argument forms log under the tag "Log" by delegating to the two-argument form.
        if (SWITCHER)
            d(Log.class.getSimpleName(), content);
    }

    /**
     * debug状态的打印
     */
    public static void d(String TAG, String content) {
        if (SWITCHER)
            android.util.Log.d(TAG, content);
    }

    /**
     * error状态的打印
     */
    public static void e(String content) {
        if (SWITCHER)
            e(Log.class.getSimpleName(), content);
    }

    /**
     * error状态的打印
     */
    public static void e(String TAG, String content) {
        if (SWITCHER)
            android.util.Log.e(TAG, content);
    }
}
