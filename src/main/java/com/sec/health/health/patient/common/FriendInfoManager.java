/*
 * Fetches the friend list from the server and stores it in two places: the local Friend table,
 * through the application's DaoSession, and a UserInfo list given to DemoContext. The current
 * user, built from MyPreference values, is appended to both. refresh is the only public entry, and
 * results arrive asynchronously. If the reply code is not "00", or the request fails, nothing
 * stored is changed.
 */
package com.sec.health.health.patient.common;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.beans.Friend;
import com.sec.health.health.patient.database.DaoSession;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.rongyun.DemoContext;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.Log;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class FriendInfoManager {

    private static FriendInfoManager mInstance;
    private final static String TAG = FriendInfoManager.class.getSimpleName();
    /**
     * The same instance is reused across refreshes; it is cleared and rebuilt on each successful
     * reply, then passed to DemoContext again.
     */
    private ArrayList<UserInfo> userInfos = new ArrayList<>();

    private FriendInfoManager() {

    }

    /**
     * Created on the first call.
     */
    public static FriendInfoManager get() {
        if (mInstance == null) {
            mInstance = new FriendInfoManager();
        }
        return mInstance;
    }

    public void refresh() {
        list();
    }

    /**
     * 获取好友列表
     */
    private void list() {
        // The filter values are fixed and use the same endpoint and field names as
        // CommonAPI.friendList.
        RequestParams params = new RequestParams();
        params.add("oprToken", MyPreference.getToken());
        params.add("acctId", MyPreference.getId());
        params.add("oprType", "02");
        params.add("searcherTarget", "03");
        params.add("searcherParam", "");
        params.add("fromTag", "03");
        params.add("relState", "02");
        params.add("isShowFriendCount", "0");
        params.add("isShowNewAgreeCount", "0");
        AsyncHttpUtils.post("/friend/list", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject response) {
                Log.d(TAG, "list():::response=" + response);
                if ("00".equals(code)) {
                    ArrayList<Friend> friends = GsonUtils.parseByName(response, "friends", new TypeToken<ArrayList<Friend>>(){}.getType());
                    // The same "friends" array is parsed a second time into database entity rows,
                    // and the first parse is used for the UserInfo list.
                    ArrayList<com.sec.health.health.patient.database.Friend> myFriends = GsonUtils.parseByName(response, "friends", new TypeToken<ArrayList<com.sec.health.health.patient.database.Friend>>(){}.getType());
                    Log.d(TAG,"myFriends=="+myFriends.size());
                    com.sec.health.health.patient.database.Friend me = new com.sec.health.health.patient.database.Friend();
                    me.setFriendId(MyPreference.getId());
                    me.setFriendName(MyPreference.getSickName());
                    me.setFriendHeadImgUrl(MyPreference.getSickHeadImgUrl());
                    me.setApplyRemark("");
                    me.setDoctorHospital("");
                    me.setFriendType("02");
                    me.setSickType(MyPreference.getSickType());
                    // The current user is added as its own row with friendType "02" and empty
                    // remark and hospital, so the local table also holds that user's record.
                    myFriends.add(me);
                    DaoSession daoSession= ReHaApplication.getDaoSession(ReHaApplication.getContext());
                    // All rows are written in one transaction; a row with an existing key is
                    // replaced and new rows are added, and nothing here deletes rows missing from
                    // the reply.
                    daoSession.getFriendDao().insertOrReplaceInTx(myFriends,true);
                    userInfos.clear();
                    for (int i = 0; i < friends.size(); i++) {
                        // A null or empty URL becomes "", because Uri.parse needs a non-null
                        // string.
                        if (TextUtils.isEmpty(friends.get(i).friendHeadImgUrl)){
                            friends.get(i).friendHeadImgUrl = "";
                        }
                        // Appending "" turns friendId into the string id that UserInfo takes.
                        UserInfo userInfo = new UserInfo(friends.get(i).friendId + "", friends.get(i).friendName, Uri.parse(friends.get(i).friendHeadImgUrl));
                        userInfos.add(userInfo);
                    }
                    // The current user goes last, built from preferences rather than from the
                    // reply.
                    userInfos.add(new UserInfo(MyPreference.getId(), MyPreference.getSickName(), Uri.parse(MyPreference.getSickHeadImgUrl())));
                    // apply writes the id in the background, so the call does not wait for the
                    // write to finish.
                    DemoContext.getInstance().getSharedPreferences().edit().putString("DEMO_USERID", MyPreference.getId()).apply();
                    DemoContext.getInstance().setUserInfos(userInfos);

                } else {
                    // Only logged; the previous user list and table rows stay as they were.
                    Log.e(TAG, "list():::code=" + code);
                    Log.e(TAG, "list():::codeMsg=" + codeMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                Log.e(TAG, "list():::statusCode=" + statusCode);
                throwable.printStackTrace();
            }
        });
    }


}
