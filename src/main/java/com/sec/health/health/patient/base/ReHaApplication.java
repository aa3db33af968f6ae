/*
 * Application that holds process-wide state in static fields. These are the application context
 * set in onCreate, a database session opened on first request, and the list of live activities.
 * The base activity classes add to and remove from that list through push and pop, so
 * finishActivities can close every open page.
 */
package com.sec.health.health.patient.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.sec.health.health.patient.beans.DataBaseInfo;
import com.sec.health.health.patient.database.DaoMaster;
import com.sec.health.health.patient.database.DaoSession;

import java.util.ArrayList;
import java.util.List;

public class ReHaApplication extends Application {

    /**
     * 64位CPU上不能使用视频录制的本地库
     */
    public static boolean isARM64 = Build.CPU_ABI.startsWith("arm64");

    private static Context context;
    private static DaoSession daoSession;
    private static List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static DaoSession getDaoSession(Context context) {
        // The session is created on first call from the writable database named
        // DataBaseInfo.DB_NAME. Later calls return the same session and ignore the context they
        // pass.
        if (daoSession == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, DataBaseInfo.DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        }
        return daoSession;
    }

    public static void push(Activity activity) {
        activities.add(activity);
    }

    public static void pop(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有已打开的页面
     */
    public static void finishActivities() {
        // finish only schedules destruction, so each page's pop in onDestroy runs later, after
        // clear, and does not change the list while this loop runs.
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
