/*
 * Shows one rehabilitation plan, named by the recoveryId intent extra, and lets the user change
 * its daily reminder time or delete it. onCreate binds views and calls queryRecovery, whose
 * success parses the plan and passes it to loadRecovery to fill in the doctor, text, video preview
 * and image grid. Tapping the reminder row opens a time picker popup. Its save posts the new time
 * and, once the server agrees, schedules a daily AlarmManager broadcast to AlarmReceiver keyed by
 * the numeric recoveryId. A confirmed delete cancels that same alarm and closes the screen.
 * resultHour and resultMinute carry the chosen time between the picker, loadRecovery and save.
 */
package com.sec.health.health.patient.my.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.activitys.PicturePagerActivity;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.customview.GridLayout;
import com.sec.health.health.patient.customview.IImageView;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.interfaces.OnIImageViewClickListener;
import com.sec.health.health.patient.my.beans.RecoveryPlan;
import com.sec.health.health.patient.my.receiver.AlarmReceiver;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.ImageUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.PreViewTask;
import com.sec.health.health.patient.util.ScreenUtil;
import com.sec.health.health.patient.util.ToastUtils;
import com.sec.health.health.patient.vitamio.ui.record.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * 康复详情页
 */
public class RecoveryDetailActivity extends BaseActivity implements View.OnClickListener, OnIImageViewClickListener {

    private static final String TAG = RecoveryDetailActivity.class.getSimpleName();

    private LinearLayout prompt;
    private LinearLayout container;
    private ImageView doc_img;
    private TextView  doc_name;
    private TextView  doc_hospital;
    private TextView  plan_title;
    private TextView  plan_content;
    private TextView  interval;
    private TextView  time;

    private ImageView action_right_iv;
    private LinearLayout      layout_popup;
    private PopupWindow       popupWindow;
    /**
     * This is the reminder time sent on save. It is seeded from remindTime in loadRecovery and
     * overwritten only when the picker's time changes, so saving without touching the picker
     * resends the loaded time.
     */
    private int               resultHour, resultMinute;
    private ImageView         video_preview;
    private FrameLayout       fragment_container;
    private GridLayout        imgs_container;

    /**
     * This is null until queryRecovery succeeds. loadRecovery, the popup, and the video and image
     * handlers all read it.
     */
    private RecoveryPlan recoveryPlan;
    /**
     * Parsed as an int, this also serves as the PendingIntent request code for this plan's alarm,
     * so a non-numeric id makes the success paths of delete and save throw.
     */
    private String       recoveryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("康复计划");
        
        recoveryId = getIntent().getStringExtra("recoveryId");
        
        // A missing or empty id ends the screen at once, so no views are bound and no request is
        // sent.
        if (TextUtils.isEmpty(recoveryId)) {
            ToastUtils.showToast("这条数据好像有点小问题哦！");
            finish();
        } else {
            prompt = (LinearLayout) findViewById(R.id.prompt);
            prompt.setOnClickListener(this);
            doc_img = (ImageView) findViewById(R.id.doc_img);
            doc_name = (TextView) findViewById(R.id.doc_name);
            doc_hospital = (TextView) findViewById(R.id.doc_hospital);
            plan_title = (TextView) findViewById(R.id.plan_title);
            plan_content = (TextView) findViewById(R.id.plan_content);
            interval = (TextView) findViewById(R.id.interval);
            time = (TextView) findViewById(R.id.time);
            container = (LinearLayout) findViewById(R.id.container);
            
            fragment_container = (FrameLayout) findViewById(R.id.fragment_container);
            video_preview = (ImageView) findViewById(R.id.video_preview);
            imgs_container = (GridLayout) findViewById(R.id.imgs_container);
            
            // Sets the video area's height to the screen width, making it square to match the
            // width-by-width preview requested in loadRecovery.
            fragment_container.getLayoutParams().height = ScreenUtil.getScreenWidth(this);
            
            action_right_iv = (ImageView) findViewById(R.id.action_right_iv);
            action_right_iv.setImageResource(R.drawable.ic_delete);
            action_right_iv.setOnClickListener(this);
            
            queryRecovery();
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_recovery_detail);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * @Description: 删除康复计划
     */
    private void deleteRecovery(){
        RequestParams params = new RequestParams();
        params.add("recoveryId", recoveryId);
        params.add("oprToken", MyPreference.getToken());
        // On code "00" the reminder alarm is cancelled before finishing, using the same request
        // code that open() registered it with. Any other code, or a network failure, shows a toast
        // and keeps the screen open and the alarm set.
        AsyncHttpUtils.post("/recovery/deleteRecovery", params, new AsyncHttpHandler() {

            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                Log.d(TAG, "deleteRecovery():::jsonObject=" + jsonObject);
                if ("00".equals(code)) {
                    ToastUtils.showToast("删除成功");
                    close(Integer.parseInt(recoveryId));
                    finish();
                } else {
                    ToastUtils.showToast("删除失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ToastUtils.showToast("删除失败");
                throwable.printStackTrace();
            }

        });
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_preview:
                // Starts the player with the plan's video URL and an empty title.
                Intent i = new Intent(this, VideoPlayerActivity.class);
                i.putExtra("title", "");
                i.putExtra("path", recoveryPlan.recVedioUrl);
                startActivity(i);
                break;
            case R.id.prompt:
                layout_popup = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_popup, null);
                TimePicker picker = (TimePicker) layout_popup.findViewById(R.id.picker);
                picker.setIs24HourView(true);
                // remindTime must hold at least two colon-separated integers, such as "08:30", or
                // the split or parse throws. The picker starts at the saved time.
                String[] times = recoveryPlan.remindTime.split(":");
                int h = Integer.parseInt(times[0]);
                int m = Integer.parseInt(times[1]);
                picker.setCurrentHour(h);
                picker.setCurrentMinute(m);
                // Only a change in the picker updates resultHour and resultMinute. Until then they
                // hold the time loaded by loadRecovery.
                picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                        resultHour = hourOfDay;
                        resultMinute = minute;
                    }
                });
                TextView cancel = (TextView) layout_popup.findViewById(R.id.cancel);
                TextView save = (TextView) layout_popup.findViewById(R.id.save);
                cancel.setOnClickListener(this);
                save.setOnClickListener(this);
                popupWindow = new PopupWindow(layout_popup, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // PopupWindow dismisses on outside touches only when it has a background, so an
                // empty BitmapDrawable is set alongside setOutsideTouchable.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setOutsideTouchable(true);
                // A new popup is inflated on every tap of the row. Its cancel and save buttons
                // route back into this same onClick.
                popupWindow.showAtLocation(prompt, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.cancel:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            // Save closes the popup first and then sends the change. The alarm is rescheduled only
            // after the server confirms.
            case R.id.save:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                saveRecoveryChange();
                break;
            case R.id.action_right_iv:
                deleteRecovery();
                break;
            default:
                break;
        }
    }
    
    /**
     * @Description: 查询康复计划详情
     */
    private void queryRecovery(){
        RequestParams params = new RequestParams();
        params.add("oprId", MyPreference.getId());
        params.add("oprToken", MyPreference.getToken());
        params.add("recoveryId", recoveryId);
        AsyncHttpUtils.post("/recovery/queryRecovery", params, new AsyncHttpHandler() {

            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                Log.d(TAG, "queryRecovery():::jsonObject=" + jsonObject);
                if ("00".equals(code)) {
                    // The plan sits under the "recoverInfo" key. A missing or unparsable value
                    // leaves recoveryPlan null, and the content container is made visible only
                    // when parsing succeeds.
                    recoveryPlan = GsonUtils.parseByName(jsonObject,"recoverInfo", RecoveryPlan.class);
                    if (recoveryPlan != null) {
                        container.setVisibility(View.VISIBLE);
                        loadRecovery();
                    } else {
                        ToastUtils.showToast("加载失败");
                    }
                } else {
                    ToastUtils.showToast("加载失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ToastUtils.showToast("加载失败");
                throwable.printStackTrace();
            }

        });
    }
    
    private void loadRecovery() {
        // The delete icon is shown here, after a plan has loaded.
        action_right_iv.setVisibility(View.VISIBLE);
        // 预览图
        if (!TextUtils.isEmpty(recoveryPlan.recVedioUrl)) {
            fragment_container.setVisibility(View.VISIBLE);
            PreViewTask task = new PreViewTask(video_preview, ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenWidth(this));
            task.execute(recoveryPlan.recVedioUrl);
            video_preview.setOnClickListener(this);
        } else {
            fragment_container.setVisibility(View.GONE);
        }
        // 底部图集
        if (recoveryPlan.recImgsUrl == null || recoveryPlan.recImgsUrl.size() == 0) {
            imgs_container.setVisibility(View.GONE);
        } else {
            imgs_container.setVisibility(View.VISIBLE);
            loadImg(imgs_container, recoveryPlan.recImgsQiniuKey);
        }
        
        // Seeds the save time from the loaded reminder, under the same two-part format rule as the
        // popup.
        String[] times = recoveryPlan.remindTime.split(":");
        int h = Integer.parseInt(times[0]);
        int m = Integer.parseInt(times[1]);
        resultHour = h;
        resultMinute = m;
        doc_name.setText(recoveryPlan.doctorName);
        doc_hospital.setText(recoveryPlan.doctorHospital);
        // The portrait is loaded only when a head URL exists, but it is fetched from
        // doctorQiniuKey at size 45.
        if (!TextUtils.isEmpty(recoveryPlan.doctorHeadUrl)) {
            ImageUtils.loadPortrait(doc_img, recoveryPlan.doctorQiniuKey, 45);
        }
        plan_title.setText(recoveryPlan.title);
        plan_content.setText(recoveryPlan.doctorContent);
        interval.setText(recoveryPlan.recoveryDuration);
        time.setText(recoveryPlan.remindTime);
    }
    
    /**
     * Reuses the grid's existing children, each cast to IImageView. The first imgs.size() children
     * each show one image, sized to a quarter of the screen width on both sides, and the rest are
     * hidden. With 9 children and 3 images, children 0 to 2 show and 3 to 8 go GONE. Images beyond
     * the child count are not shown, and an empty list hides every child.
     */
    private void loadImg(GridLayout gridLayout, ArrayList<String> imgs){
        int count = gridLayout.getChildCount();
        int size = imgs.size();
        for (int i = 0; i < count; i++) {
            IImageView imageView = (IImageView) gridLayout.getChildAt(i);
            if (i < size) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImgUrl(imgs.get(i), ScreenUtil.getScreenWidth(this) / 4, ScreenUtil.getScreenWidth(this) / 4);
                imageView.setOnIImageViewClickListener(this);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * @Description: 修改康复计划
     */
    private void saveRecoveryChange(){
        RequestParams params = new RequestParams();
        params.add("oprId", MyPreference.getId());
        params.add("oprToken", MyPreference.getToken());
        params.add("recoveryId", recoveryId);
        // Minutes are zero-padded but hours are not, so 8 and 5 become "8:05" and 14 and 30 become
        // "14:30". isOpen is always sent as "1".
        params.add("remindTime", resultHour + ":" + (resultMinute > 9 ? resultMinute + "" : "0" + resultMinute));
        params.add("isOpen", "1");
        AsyncHttpUtils.post("/recovery/saveRecoveryChange", params, new AsyncHttpHandler() {

            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                Log.d(TAG, "saveRecoveryChange():::jsonObject=" + jsonObject);
                if ("00".equals(code)) {
                    // The displayed time is rebuilt in the same format as the request. The alarm
                    // is then rescheduled for the new time under this plan's request code, with
                    // the plan title as content.
                    time.setText(resultHour + ":" + (resultMinute > 9 ? resultMinute + "" : "0" + resultMinute));
                    open(Integer.parseInt(recoveryId), resultHour, resultMinute, recoveryPlan.title);
                    ToastUtils.showToast("修改成功");
                } else {
                    ToastUtils.showToast("修改失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ToastUtils.showToast("修改失败");
                throwable.printStackTrace();
            }

        });
    }
    
    /**
     * @Description: 关闭指定闹钟
     * @param requestCode
     */
    private void close(int requestCode) {
        Intent intent = new Intent(this, AlarmReceiver.class);
        // Looks up the existing broadcast PendingIntent without creating one. PendingIntents match
        // on the intent's component and request code, not on its extras or on the Context used to
        // build it, so this finds the one open() made for the same recoveryId. If none exists,
        // FLAG_NO_CREATE yields null.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ReHaApplication.getContext(), requestCode, intent, PendingIntent.FLAG_NO_CREATE);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(pendingIntent);
        Log.d(TAG, "close():::闹钟已取消" + "   requestCode=" + requestCode);
    }
    
    /**
     * @Description: 打开指定闹钟
     */
    private void open(int requestCode, int h, int m, String content) {
        Intent intent = new Intent(ReHaApplication.getContext(), AlarmReceiver.class);
        intent.putExtra("recoveryId", requestCode + "");
        intent.putExtra("content", content);
        // FLAG_UPDATE_CURRENT reuses any PendingIntent already registered for this request code
        // and replaces its extras. Scheduling it again therefore replaces the earlier alarm
        // instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ReHaApplication.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);// 创建PendingIntent
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();

        // Picks the next occurrence: a time earlier than or equal to the current hour and minute
        // moves to tomorrow. At 14:30, a reminder of 14:30 or 09:00 fires tomorrow, while 14:31
        // fires today.
        if (h < calendar.get(Calendar.HOUR_OF_DAY) || (h == calendar.get(Calendar.HOUR_OF_DAY) && m <= calendar.get(Calendar.MINUTE))) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        Log.d(TAG, "day=" + calendar.get(Calendar.DAY_OF_MONTH));
        // The day is adjusted first and the time set after it. Seconds and milliseconds are zeroed
        // so the alarm fires on the minute.
        calendar.set(Calendar.HOUR_OF_DAY, h);
        calendar.set(Calendar.MINUTE, m);
        calendar.set(Calendar.SECOND, 00);
        calendar.set(Calendar.MILLISECOND, 00);

        // Wakes the device at that wall-clock time and repeats every 24 hours, delivering the
        // broadcast to AlarmReceiver with the recoveryId and content extras.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        Log.d(TAG, "设置闹钟的时间为：" + h + ":" + m);
    }
    
    /**
     * @Description: 查询闹钟是否存在
     * @param requestCode
     */
    private boolean isInclude(int requestCode) {
        // Reports whether a PendingIntent for this request code is currently registered.
        // FLAG_NO_CREATE means the check itself creates nothing.
        Intent intent = new Intent(ReHaApplication.getContext(), AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ReHaApplication.getContext(), requestCode, intent, PendingIntent.FLAG_NO_CREATE);// 查询pendingIntent是否已经存在
        Log.d(TAG, "pendingIntent=" + pendingIntent);

        return (pendingIntent != null);
    }

    @Override
    public void onIImageViewClick(String path) {
        // Opens the pager on the tapped image and passes the full key list so the other images can
        // be browsed too.
        Intent intent = new Intent(this, PicturePagerActivity.class);
        intent.putExtra("url", path);
        intent.putStringArrayListExtra("urls", recoveryPlan.recImgsQiniuKey);
        startActivity(intent);
    }

}
