/*
 * Keeps a single, lazily created instance that owns the private preferences file named DemoContext
 * and pushes friends' UserInfo into the RongIM user cache.
 */
package com.sec.health.health.patient.rongyun;

import android.content.Context;
import android.content.SharedPreferences;

import com.sec.health.health.patient.base.ReHaApplication;

import java.util.ArrayList;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/**
 * 融云会话用到的全局数据：偏好存储，以及交给 IM 缓存的好友名字和头像
 */
public class DemoContext {
    private static DemoContext mDemoContext;
    private final SharedPreferences mPreferences;

    private DemoContext(Context context) {
        mPreferences = context.getSharedPreferences("DemoContext", Context.MODE_PRIVATE);
    }

    public static DemoContext getInstance() {
        // Created on first use from the application's context, so every later caller gets the same
        // preferences object.
        if (mDemoContext == null) {
            mDemoContext = new DemoContext(ReHaApplication.getContext());
        }
        return mDemoContext;
    }

    public SharedPreferences getSharedPreferences() {
        return mPreferences;
    }

    /**
     * 会话里按这些信息显示好友的名字和头像
     */
    public void setUserInfos(ArrayList<UserInfo> userInfos) {
        // When RongIM has no instance yet, the list is skipped and nothing is cached.
        if (RongIM.getInstance() != null) {
            for (UserInfo userInfo : userInfos) {
                RongIM.getInstance().refreshUserInfoCache(userInfo);
            }
        }
    }
}
