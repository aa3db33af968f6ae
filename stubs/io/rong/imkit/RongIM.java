// Stand-in for the RongCloud IMKit entry point (io.rong.imkit.RongIM): no IM server here.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIM {

    private static RongIM instance;
    private static UserInfoProvider userInfoProvider;
    private static final Map<String, UserInfo> userInfos = new HashMap<>();
    private RongIMClient client;

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    /** Null until the first connect. */
    public static RongIM getInstance() {
        return instance;
    }

    /** The stand-in takes the token as the user id and connects at once. */
    public static RongIM connect(String token, RongIMClient.ConnectCallback callback) {
        if (instance == null) {
            instance = new RongIM();
        }
        instance.client = new RongIMClient(token);
        callback.onSuccess(token);
        return instance;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.listener = listener;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfos.put(userInfo.getUserId(), userInfo);
    }

    /** The name the app gave for this user: its refreshed cache first, then its provider; else the id. */
    String userName(String userId) {
        UserInfo userInfo = userInfos.get(userId);
        if (userInfo == null && userInfoProvider != null) {
            userInfo = userInfoProvider.getUserInfo(userId);
        }
        return userInfo == null ? userId : userInfo.getName();
    }

    public void disconnect(boolean isReceivePush) {
        client = null;
    }

    public RongIMClient getRongIMClient() {
        return client;
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName() + "/conversation/private").buildUpon()
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens a discussion (group) conversation with these users, as startPrivateChat does for one. */
    public void createDiscussionChat(Context context, List<String> targetUserIds, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName() + "/conversation/discussion").buildUpon()
                .appendQueryParameter("targetIds", android.text.TextUtils.join(",", targetUserIds))
                .appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
