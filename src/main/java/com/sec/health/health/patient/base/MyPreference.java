/*
 * Static accessors for a single SharedPreferences file, "reha_preference". The file is looked up
 * through ReHaApplication's context on every call, so ReHaApplication.onCreate must have run
 * first. String getters return "" for absent keys, while boolean and int getters have their own
 * defaults. store writes the server's patient record in one batch, and clear removes only the
 * per-user keys listed in USER_KEYS.
 */
package com.sec.health.health.patient.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.sec.health.health.patient.beans.PatientBean;

/**
 * 登录用户信息及应用状态。clear()只清除登录用户的信息，手机号、引导页和更新检查的状态保留
 */
public class MyPreference {

    /**
     * These are the keys clear removes. Anything not listed here, such as mobile, lastUpdateDate,
     * firstStartApp and the guide flags, survives a logout, so a new per-user key must be added to
     * this list.
     */
    private static final String[] USER_KEYS = {"id", "token", "rongcloudToken", "sickName", "sickSex", "sickAge",
            "sickType", "province", "city", "sickHeadImgUrl", "sickQiniuKey", "videoUrl", "refreshItem", "needRefreshAll"};

    private static SharedPreferences sp() {
        return ReHaApplication.getContext().getSharedPreferences("reha_preference", Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        // Absent keys yield "" rather than null. Because putString with a null value removes the
        // key, a null field written by store also reads back as "".
        return sp().getString(key, "");
    }

    private static void set(String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right after set already sees the new value.
        sp().edit().putString(key, value).apply();
    }

    public static void store(PatientBean sick) {
        // All fields are written through one editor and applied together. videoUrl, mobile and the
        // refresh and guide keys are left untouched.
        sp().edit().putString("id", sick.id).putString("token", sick.token)
                .putString("rongcloudToken", sick.rongcloudToken).putString("sickName", sick.sickName)
                .putString("sickSex", sick.sickSex).putString("sickAge", sick.sickAge)
                .putString("sickType", sick.sickType).putString("province", sick.province)
                .putString("city", sick.city).putString("sickHeadImgUrl", sick.sickHeadImgUrl)
                .putString("sickQiniuKey", sick.sickQiniuKey).apply();
    }

    public static void clear() {
        SharedPreferences.Editor editor = sp().edit();
        for (String key : USER_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    public static String getId() {
        return get("id");
    }

    public static String getToken() {
        return get("token");
    }

    public static String getRongcloudToken() {
        return get("rongcloudToken");
    }

    public static String getSickName() {
        return get("sickName");
    }

    public static String getSickSex() {
        return get("sickSex");
    }

    public static String getSickAge() {
        return get("sickAge");
    }

    public static String getSickType() {
        return get("sickType");
    }

    public static String getProvince() {
        return get("province");
    }

    public static String getCity() {
        return get("city");
    }

    public static String getSickHeadImgUrl() {
        return get("sickHeadImgUrl");
    }

    public static String getSickQiniuKey() {
        return get("sickQiniuKey");
    }

    public static String getMobile() {
        return get("mobile");
    }

    public static void setMobile(String mobile) {
        set("mobile", mobile);
    }

    public static String getVideoUrl() {
        return get("videoUrl");
    }

    public static void setVideoUrl(String videoUrl) {
        set("videoUrl", videoUrl);
    }

    public static String getLastUpdateDate() {
        return get("lastUpdateDate");
    }

    public static void setLastUpdateDate(String date) {
        set("lastUpdateDate", date);
    }

    /**
     * 首次启动时为true，显示引导页
     */
    public static boolean getFirstStartAppStatus() {
        // Stays true until storeFirstStartAppStatus(false) is called, and clear does not reset it.
        return sp().getBoolean("firstStartApp", true);
    }

    public static void storeFirstStartAppStatus(boolean first) {
        sp().edit().putBoolean("firstStartApp", first).apply();
    }

    public static boolean getIsRecommendHomeGuideShow() {
        // Each guide flag defaults to false when it has never been set.
        return sp().getBoolean("recommendHomeGuideShow", false);
    }

    public static void setIsRecommendHomeGuideShow(boolean show) {
        sp().edit().putBoolean("recommendHomeGuideShow", show).apply();
    }

    public static boolean getIsTopicHomeAddGuideShow() {
        return sp().getBoolean("topicHomeAddGuideShow", false);
    }

    public static void setIsTopicHomeAddGuideShow(boolean show) {
        sp().edit().putBoolean("topicHomeAddGuideShow", show).apply();
    }

    public static boolean getIsTopicAddGuideShow() {
        return sp().getBoolean("topicAddGuideShow", false);
    }

    public static void setIsTopicAddGuideShow(boolean show) {
        sp().edit().putBoolean("topicAddGuideShow", show).apply();
    }

    /**
     * 发表话题后需要刷新的话题类别
     */
    public static void setRefreshItem(int topicKind) {
        // Stored as an int; getRefreshItem returns 0 when the key is absent.
        sp().edit().putInt("refreshItem", topicKind).apply();
    }

    public static void setNeedRefreshAll(boolean needRefreshAll) {
        sp().edit().putBoolean("needRefreshAll", needRefreshAll).apply();
    }

    public static int getRefreshItem() {
        return sp().getInt("refreshItem", 0);
    }

    public static boolean getNeedRefreshAll() {
        return sp().getBoolean("needRefreshAll", false);
    }
}
