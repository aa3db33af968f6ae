/*
 * Sends form POSTs to the API base (system property reha.api, else a built-in default) plus a
 * path, and turns each JSON reply into an AsyncHttpHandler callback carrying the reply's code,
 * codeMsg and the whole object. The cached overload first looks the request up in ACache and goes
 * to the network only on a miss, storing replies whose code is "00". A reply with code "08" never
 * reaches the handler; it goes to detectInvalidToken, which logs the user out and opens
 * LoginActivity.
 */
package com.sec.health.health.patient.util;

import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.activitys.LoginActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.base.Settings;
import com.sec.health.health.patient.cache.ACache;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;

import io.rong.imkit.RongIM;

import org.apache.http.Header;
import org.json.JSONObject;

public class AsyncHttpUtils {

    private final static String TAG = AsyncHttpUtils.class.getSimpleName();
    /**
     * One client shared by every request; setTimeout is applied to it before each post, so every
     * call runs with 10000 ms.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void post(String url, RequestParams params,
                            final AsyncHttpHandler handler) {
        client.setTimeout(10000);
        client.post(System.getProperty("reha.api", "http://api.example/reha") + url, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        // optString gives an empty string when the reply has no code, so such
                        // replies still reach handler.onSuccess, with an empty code.
                        String code = response.optString("code");
                        if ("08".equals(code)) {
                            AsyncHttpUtils.detectInvalidToken(code);
                        } else {
                            handler.onSuccess(code, response.optString("codeMsg"), response);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        // Both failure overloads pass on only the status and the throwable; the
                        // parsed error body or raw text is dropped and the handler never sees it.
                        Log.e(TAG, "onFailure()");
                        handler.onFailure(statusCode, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        Log.e(TAG, "onFailure()");
                        handler.onFailure(statusCode, throwable);
                    }
                });
    }

    public static void post(final String url, RequestParams params,
                            final AsyncHttpHandler handler, boolean isNeedCache) {
        if (isNeedCache) {
            final ACache aCache = ACache.get(ReHaApplication.getContext());
            // The parameters, the user's token among them, are part of the key.
            final String key = url + "?" + params;
            JSONObject response = aCache.getAsJSONObject(key);
            // On a miss the request runs as in the plain overload; on a hit the handler gets the
            // stored reply synchronously, before this method returns, and no request is sent.
            if (null == response) {
                client.setTimeout(10000);
                client.post(System.getProperty("reha.api", "http://api.example/reha") + url, params,
                        new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  JSONObject response) {
                                String code = response.optString("code");
                                if ("08".equals(code)) {
                                    AsyncHttpUtils.detectInvalidToken(code);
                                } else {
                                    if ("00".equals(code)) {
                                        // Only "00" replies are stored, with 31536000 passed to
                                        // ACache as the lifetime; replies with other codes are
                                        // delivered but not stored, so the next call asks the
                                        // server again.
                                        aCache.put(key, response, 31536000);
                                    }
                                    handler.onSuccess(code, response.optString("codeMsg"), response);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  Throwable throwable, JSONObject errorResponse) {
                                Log.e(TAG, "onFailure()");
                                handler.onFailure(statusCode, throwable);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  String responseString, Throwable throwable) {
                                Log.e(TAG, "onFailure()");
                                handler.onFailure(statusCode, throwable);
                            }
                        });
            } else {
                Log.d(TAG, "response != null   get response from cache");
                handler.onSuccess(response.optString("code"), response.optString("codeMsg"), response);
            }
        } else {
            // Without caching the plain overload handles everything, including the "08" check.
            post(url, params, handler);
        }
    }

    /**
     * token失效时强制下线并跳转到登录页
     */
    private static void detectInvalidToken(String code) {
        // Steps run in this order: toast, auto-login off, preferences cleared, push stopped, IM
        // disconnected when an instance exists, then the login screen started.
        ToastUtils.showToast("账号在别处登录！您被迫下线！");
        Settings.updateAutoLogin(false);
        MyPreference.clear();
        PushManager.stopWork(ReHaApplication.getContext());
        if (null != RongIM.getInstance()) {
            RongIM.getInstance().disconnect(false);
        }
        Intent intent = new Intent(ReHaApplication.getContext(), LoginActivity.class);
        // NEW_TASK is needed because the intent is started from the application context rather
        // than an activity; CLEAR_TOP drops anything above an existing LoginActivity in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        ReHaApplication.getContext().startActivity(intent);
        ReHaApplication.finishActivities();
    }
}
