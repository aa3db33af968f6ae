// Stand-in for Baidu push (com.baidu.android.pushservice.PushManager): no push service here.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.List;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
    }

    public static void setTags(Context context, List<String> tags) {
    }

    public static void stopWork(Context context) {
    }
}
