/*
 * Sends requests to the server's friend-list and message-count endpoints and turns the
 * message-count reply into EventBus events. getMessageTotal parses the reply into a message list
 * and a head image, both kept in static fields that each successful reply overwrites. It then
 * merges the per-function counts into summary events and posts them on the default EventBus: one
 * flag for consultations, one for follow-ups, the topic dynamic entry, the friend-request entry,
 * and a portrait when a thumbnail URL is present. deleteMessageTotal calls getMessageTotal after a
 * successful delete, so subscribers receive fresh counts.
 */
package com.sec.health.health.patient.common;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.beans.DIYMessage;
import com.sec.health.health.patient.beans.LatestDynamicPortait;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.Log;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 公共API
 */
public class CommonAPI {

    private static final String TAG = CommonAPI.class.getSimpleName();
    /**
     * Holds the list from the latest successful getMessageTotal reply; it is replaced, not merged,
     * each time, and is checked for null before it is read.
     */
    private static List<DIYMessage> mDIYMessageList;

    /**
     * 获取好友列表
     */
    public static void friendList(String searcherTarget, String searcherParam, String fromTag, String relState,
                                  boolean isShowFriendCount, boolean isShowNewAgreeCount,
                                  AsyncHttpHandler handler) {
        // Every value is sent as a string, with the booleans sent as "1" or "0"; the account id
        // and token are read from MyPreference at call time.
        RequestParams params = new RequestParams();
        params.add("acctId", MyPreference.getId());
        params.add("oprType", "02");
        params.add("searcherTarget", searcherTarget);
        params.add("searcherParam", searcherParam);
        params.add("fromTag", fromTag);
        params.add("relState", relState);
        params.add("isShowFriendCount", isShowFriendCount ? "1" : "0");
        params.add("isShowNewAgreeCount", isShowNewAgreeCount ? "1" : "0");
        params.add("oprToken", MyPreference.getToken());
        // The caller's handler receives the reply directly; this method parses nothing itself.
        AsyncHttpUtils.post("/friend/list", params, handler);
    }

    /**
     * Overwritten by each successful getMessageTotal reply; its thumbnail URL decides whether a
     * portrait event is posted.
     */
    private static HeadImg headImg;

    /**
     * 获取新消息
     */
    public static void getMessageTotal() {
        RequestParams params = new RequestParams();
        // Unlike friendList, the stored id is sent under "oprId" rather than "acctId".
        params.add("oprId", MyPreference.getId());
        params.add("oprToken", MyPreference.getToken());
        AsyncHttpUtils.post("/news/getMessageTotal", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                Log.d(TAG, "getMessageTotal():::jsonObject=" + jsonObject);
                // Any other code is ignored without logging, and no events are posted.
                if ("00".equals(code)) {
                    mDIYMessageList = GsonUtils.parseByName(jsonObject, "messageList",
                            new TypeToken<ArrayList<DIYMessage>>() {
                            }.getType());
                    headImg = GsonUtils.parseByName(jsonObject, "headImg", HeadImg.class);

                    // A single pass sorts entries into buckets: two function codes go to the
                    // consultation list and three to the follow-up list.
                    ArrayList<DIYMessage> temVetList = new ArrayList<DIYMessage>();
                    ArrayList<DIYMessage> temRecoveryList = new ArrayList<DIYMessage>();
                    // For topic dynamics and friend requests only the last matching entry is kept,
                    // because each later match overwrites the earlier one.
                    DIYMessage topicDynamicMessage = null;
                    DIYMessage myFriendRequestMessage = null;
                    // With a null or empty list the loop is skipped, and all four summary events
                    // are still posted with "0".
                    if (mDIYMessageList != null && mDIYMessageList.size() > 0) {
                        for (int i = 0; i < mDIYMessageList.size(); i++) {
                            DIYMessage diyMessage = mDIYMessageList.get(i);
                            /**
                             * 新问诊消息
                             */
                            if (FunctionCode.NEW_VET_MESSAGE.equals(diyMessage.functionCode)
                                    || FunctionCode.NEW_VET_REPLY.equals(diyMessage.functionCode)) {
                                temVetList.add(diyMessage);
                            }
                            // 相关的回访
                            if (FunctionCode.NEW_RECOVERY_MARK.equals(diyMessage.functionCode)
                                    || FunctionCode.NEW_RECOVERY.equals(diyMessage.functionCode)
                                    || FunctionCode.NEW_RECOVERY_MESSAGE.equals(diyMessage.functionCode)) {
                                temRecoveryList.add(diyMessage);
                            }
                            if (FunctionCode.MY_TOPIC_DYNAMIC.equals(diyMessage.functionCode)) {
                                topicDynamicMessage = diyMessage;
                            }
                            if (FunctionCode.MY_FRIEND_REQUEST.equals(diyMessage.functionCode)) {
                                myFriendRequestMessage = diyMessage;
                            }
                        }
                    }

                    // The summary is posted under NEW_VET, not under its source codes, and the
                    // count becomes a flag: entries with functionNum "0" and "3" give "1", while
                    // all "0" or no entries give "0".
                    DIYMessage vetMessage = new DIYMessage();
                    vetMessage.functionCode = FunctionCode.NEW_VET;
                    vetMessage.functionNum = "0";
                    // 任一条的数量不为0则置为1
                    if (temVetList.size() > 0) {
                        for (DIYMessage item : temVetList) {
                            // Only the exact string "0" counts as zero, so a null or "00"
                            // functionNum sets the flag.
                            if (!"0".equals(item.functionNum)) {
                                vetMessage.functionNum = "1";
                                break;
                            }
                        }
                    }
                    // Posted on every successful reply, even when the value has not changed.
                    EventBus.getDefault().post(vetMessage);

                    // The same merge applies to follow-ups; NEW_RECOVERY is both one of the source
                    // codes and the code of the posted summary.
                    DIYMessage recoveryMessage = new DIYMessage();
                    recoveryMessage.functionCode = FunctionCode.NEW_RECOVERY;
                    recoveryMessage.functionNum = "0";
                    // 任一条的数量不为0则置为1
                    if (temRecoveryList.size() > 0) {
                        for (DIYMessage item : temRecoveryList) {
                            if (!"0".equals(item.functionNum)) {
                                recoveryMessage.functionNum = "1";
                                break;
                            }
                        }
                    }
                    EventBus.getDefault().post(recoveryMessage);

                    /**
                     * 专题动态,如果没有就认为是0
                     */
                    if (topicDynamicMessage == null) {
                        topicDynamicMessage = new DIYMessage();
                        topicDynamicMessage.functionCode = FunctionCode.MY_TOPIC_DYNAMIC;
                        topicDynamicMessage.functionNum = "0";
                    }
                    EventBus.getDefault().post(topicDynamicMessage);
                    /**
                     * 我的好友请求
                     */
                    if (myFriendRequestMessage == null) {
                        myFriendRequestMessage = new DIYMessage();
                        myFriendRequestMessage.functionCode = FunctionCode.MY_FRIEND_REQUEST;
                        myFriendRequestMessage.functionNum = "0";
                    }
                    EventBus.getDefault().post(myFriendRequestMessage);
                    // When the thumbnail URL is empty or the head image is absent, no portrait
                    // event is posted at all.
                    if (headImg != null && !TextUtils.isEmpty(headImg.userThumbHeadImgUrl)) {
                        LatestDynamicPortait latestDynamicPortait = new LatestDynamicPortait();
                        latestDynamicPortait.portrait = headImg.userThumbHeadImgUrl;
                        EventBus.getDefault().post(latestDynamicPortait);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                // Failures are only logged and no events are posted.
                Log.e(TAG, "getMessageTotal():::");
                throwable.printStackTrace();
            }
        });
    }


    /**
     * 删除新消息标记
     *
     * @param functionCode 功能码
     */
    public final static void deleteMessageTotal(String functionCode) {
        RequestParams params = new RequestParams();
        params.add("oprId", MyPreference.getId());
        params.add("oprToken", MyPreference.getToken());
        params.add("functionCode", functionCode);
        // relId is always sent empty.
        params.add("relId", "");
        AsyncHttpUtils.post("/news/deleteMessageTotal", params, new AsyncHttpHandler() {

            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                Log.d(TAG, "deleteMessageTotal=" + jsonObject);
                // After a successful delete, counts are fetched again so the cleared mark is
                // re-posted; after a failure nothing is refreshed.
                if ("00".equals(code)) {
                    getMessageTotal();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                Log.e(TAG, "statusCode=" + statusCode);
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 动态头像
     */
    public static class HeadImg {
        /**
         * Filled by Gson from the reply's "headImg" object; only the thumbnail URL is read in this
         * class.
         */
        public String userQiniuKey;
        public String userHeadImgUrl;
        public String userThumbHeadImgUrl;
    }
}
