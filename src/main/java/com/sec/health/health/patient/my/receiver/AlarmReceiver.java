/*
 * Turns an alarm broadcast into a notification: it reads the plan id and text from the intent
 * extras and posts a notification whose tap opens the recovery detail screen for that id.
 */
package com.sec.health.health.patient.my.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.my.activities.RecoveryDetailActivity;
import com.sec.health.health.patient.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmReceiver.class.getSimpleName();
    private String recoveryId;
    private String content;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "the time is up,start the alarm...");
        recoveryId = intent.getStringExtra("recoveryId");
        content = intent.getStringExtra("content");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.ic_reha, "锻炼时间到啦！", System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND; // 设置为默认的声音
        Intent notificationIntent = new Intent(context, RecoveryDetailActivity.class); // 点击该通知后要跳转的Activity
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("recoveryId", recoveryId);
        // The request code equals the notify id below, and FLAG_UPDATE_CURRENT keeps one pending
        // intent but swaps in the newest extras, so each alarm opens its own plan.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, R.string.app_name, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // String concatenation turns a missing content extra into the text null rather than
        // passing a null argument.
        notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle("锻炼时间到啦！").setContentText("" + content).setContentIntent(pendingIntent).build();
        // A fixed id makes each new alarm replace the previous notification instead of adding
        // another.
        notificationManager.notify(R.string.app_name, notification);
    }
}
