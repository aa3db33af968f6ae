/*
 * Drives the my tab under Robolectric: the patient header and the screen each row opens, the
 * recovery plan list and detail, and the reminder set through a popup time picker. That reminder
 * becomes a daily AlarmManager alarm whose notification reopens the plan. Settings are tested too:
 * sharing to WeChat, the update check and feedback with its length rules. Helpers open the plan
 * list through a kept controller so the list can be stopped and restarted later, wait for a detail
 * to load, and save a reminder while waiting for the server's toast. A fake WeChat package is
 * installed with a chosen SDK level in its metadata to control whether moments sharing is offered.
 */
package com.sec.health.health.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.sec.health.health.patient.activitys.FeedBackActivity;
import com.sec.health.health.patient.activitys.MyInfoActivity;
import com.sec.health.health.patient.activitys.MyQRcodeActivity;
import com.sec.health.health.patient.activitys.NaviActivity;
import com.sec.health.health.patient.my.MyFragment;
import com.sec.health.health.patient.my.activities.MyCollectionActivity;
import com.sec.health.health.patient.my.activities.MyFocusActivity;
import com.sec.health.health.patient.my.activities.MyRecoveryPlanActivity;
import com.sec.health.health.patient.my.activities.MyTopicActivity;
import com.sec.health.health.patient.my.activities.RecoveryDetailActivity;
import com.sec.health.health.patient.my.activities.SettingsActivity;
import com.sec.health.health.patient.my.activities.VetListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The my tab's jobs: its rows, recovery plans and their reminder, settings; and the rules they rest on. */
public class MyJobsTest extends AppTest {

    /**
     * Package name the share intent is checked against, and the package installed with SDK
     * metadata.
     */
    private static final String WECHAT = "com.tencent.mm";

    private static View myTab(NaviActivity navi) {
        for (Fragment f : navi.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) return f.getView();
        }
        throw new AssertionError("no MyFragment");
    }

    /** Opens the plan list from the my tab, keeping its controller to bring it back later. */
    private static ActivityController<MyRecoveryPlanActivity> planList(NaviActivity navi) {
        myTab(navi).findViewById(R.id.ll_my_plan).performClick();
        // The intent the tab started is replayed into a new controller with setup(). Keeping the
        // controller lets a test pause, stop and later restart the list so it loads again.
        ActivityController<MyRecoveryPlanActivity> c = Robolectric.buildActivity(MyRecoveryPlanActivity.class, started(navi, MyRecoveryPlanActivity.class)).setup();
        waitFor(() -> rows(c.get()).getChildCount() > 0);
        return c;
    }

    private static ViewGroup rows(MyRecoveryPlanActivity list) {
        return (ViewGroup) list.findViewById(R.id.plan_container);
    }

    private static RecoveryDetailActivity loaded(RecoveryDetailActivity detail) {
        waitFor(() -> detail.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Taps the reminder, moves the picker to h:m and saves; returns once the server has answered. */
    private static void setReminder(RecoveryDetailActivity detail, int h, int m) {
        click(detail, R.id.prompt);
        View popup = popup().getContentView();
        TimePicker picker = (TimePicker) popup.findViewById(R.id.picker);
        picker.setCurrentHour(h);
        picker.setCurrentMinute(m);
        ShadowToast.reset();
        popup.findViewById(R.id.save).performClick();
        waitFor(() -> "修改成功".equals(toast()) || "修改失败".equals(toast()));
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static AlertDialog share(SettingsActivity settings) {
        click(settings, R.id.ll_share);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Installs a package whose metadata holds the open SDK level. The tests show settings offering
     * moments for 0x21020001 and hiding them for 0x21020000.
     */
    private static void installWeChat(int sdkApi) {
        PackageInfo p = new PackageInfo();
        p.packageName = WECHAT;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = WECHAT;
        p.applicationInfo.metaData = new Bundle();
        p.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", sdkApi);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    @Test
    public void myTabShowsThePatientAndEachRowOpensItsScreen() {
        NaviActivity navi = login();
        View my = myTab(navi);
        assertEquals("张明", text(my, R.id.tv_name));
        assertEquals("膝关节置换术后", text(my, R.id.tv_phone));
        // rows and screens are parallel arrays by index; only the info row, at index 0, also
        // passes action "myDetail".
        int[] rows = {R.id.ll_my_info, R.id.ll_my_codec, R.id.ll_my_kf, R.id.ll_my_plan, R.id.ll_my_collection,
                R.id.ll_my_focus, R.id.ll_my_topic, R.id.settings};
        Class<?>[] screens = {MyInfoActivity.class, MyQRcodeActivity.class, VetListActivity.class, MyRecoveryPlanActivity.class,
                MyCollectionActivity.class, MyFocusActivity.class, MyTopicActivity.class, SettingsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            my.findViewById(rows[i]).performClick();
            Intent started = shadowOf(navi).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (i == 0) assertEquals("myDetail", started.getStringExtra("action"));
        }
    }

    @Test
    public void planListClearsTheNewPlanDotAndAPlanShowsItsDetail() {
        NaviActivity navi = login();
        View dot = myTab(navi).findViewById(R.id.recovery_indicator);
        // The new-plan dot is visible first; it goes away only after the plan list has loaded.
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        MyRecoveryPlanActivity list = planList(navi).get();
        String rowsText = describe(rows(list));
        // The first plan row shows its name, doctor, schedule and 8:30 reminder; the second plan
        // belongs to another doctor.
        assertTrue(rowsText, rowsText.contains("膝关节屈伸训练 | 陈建国 | 每天2次，持续4周 | 提醒时间： | 8:30")
                && rowsText.contains("平衡站立训练 | 刘敏"));
        waitFor(() -> dot.getVisibility() == View.GONE);

        rows(list).getChildAt(0).performClick();
        RecoveryDetailActivity detail = loaded(next(list, RecoveryDetailActivity.class));
        assertEquals("康复计划", text(detail.getWindow().getDecorView(), R.id.text_title));
        assertTrue(describe(detail.findViewById(R.id.container)).startsWith("陈建国 | 深圳市人民医院康复科 | 膝关节屈伸训练 | "
                + "坐位屈伸膝关节，每组15次，每次3组，动作缓慢。 | 康复周期： | 每天2次，持续4周 | 提醒时间： | 8:30"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fragment_container).getVisibility());
        ViewGroup imgs = (ViewGroup) detail.findViewById(R.id.imgs_container);
        assertEquals(View.VISIBLE, imgs.getChildAt(1).getVisibility());
        assertEquals(View.GONE, imgs.getChildAt(2).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.action_right_iv).getVisibility());
    }

    @Test
    public void reminderSetsADailyAlarmWhoseNotificationOpensThePlanAndDeletingDropsIt() throws Exception {
        ActivityController<MyRecoveryPlanActivity> list = planList(login());
        rows(list.get()).getChildAt(0).performClick();
        RecoveryDetailActivity detail = loaded(next(list.get(), RecoveryDetailActivity.class));
        // Pausing and stopping the list lets the later restart bring it back and load it again
        // after the deletion.
        list.pause().stop();

        setReminder(detail, 21, 5);
        assertEquals("修改成功", toast());
        assertEquals("21:05", text(detail.getWindow().getDecorView(), R.id.time));
        // The alarm repeats daily and wakes the device. Hour and minute are read in the default
        // time zone, so 21:05 picked gives 21:05 here.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));

        // Firing the alarm and idling runs its receiver, which posts the notification; get(0)
        // expects it to be the only one.
        alarms().fireAlarm(alarm);
        idle();
        NotificationManager nm = (NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("锻炼时间到啦！", n.tickerText.toString());
        assertEquals("锻炼时间到啦！", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("膝关节屈伸训练", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_reha, n.getSmallIcon().getResId());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Starting the notification's saved intent loads the plan again, so 21:05 shows that the
        // time came back from the server.
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(RecoveryDetailActivity.class.getName(), tapped.getComponent().getClassName());
        RecoveryDetailActivity fromNotification = loaded(start(RecoveryDetailActivity.class, tapped));
        assertEquals("saved on the server", "21:05", text(fromNotification.getWindow().getDecorView(), R.id.time));

        // Exactly one alarm exists before the delete, and none after it.
        assertEquals(1, alarms().getScheduledAlarms().size());
        click(fromNotification, R.id.action_right_iv);
        waitFor(fromNotification::isFinishing);
        assertEquals("删除成功", toast());
        assertTrue("its reminder is cancelled", alarms().getScheduledAlarms().isEmpty());
        // Restarting the list loads it again: one row remains and the deleted plan is gone.
        list.restart().resume();
        waitFor(() -> rows(list.get()).getChildCount() == 1);
        assertFalse(describe(rows(list.get())).contains("膝关节屈伸训练"));
    }

    @Test
    public void firstAlarmFallsWithinTheNextDayAndCancelChangesNothing() {
        ActivityController<MyRecoveryPlanActivity> list = planList(login());
        rows(list.get()).getChildAt(1).performClick();
        RecoveryDetailActivity detail = loaded(next(list.get(), RecoveryDetailActivity.class));

        // This very minute has passed already: tomorrow. A later minute today (when today has one): today.
        Calendar now = Calendar.getInstance();
        // With ahead 0 the chosen minute has already begun, so the alarm is set for tomorrow. With
        // ahead 2 it is later today, unless that crosses midnight: 23:59 plus 2 gives 00:01
        // tomorrow. Either way the trigger falls after before and at most one day later.
        for (int ahead : new int[]{0, 2}) {
            Calendar c = (Calendar) now.clone();
            c.add(Calendar.MINUTE, ahead);
            long before = System.currentTimeMillis();
            setReminder(detail, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
            // getNextScheduledAlarm also removes the alarm, so after the loop none are left. That
            // is why a null peek below proves that cancelling scheduled nothing.
            long at = alarms().getNextScheduledAlarm().getTriggerAtMs();
            assertTrue("in the future", at > before);
            assertTrue("within a day", at <= before + AlarmManager.INTERVAL_DAY);
        }

        String saved = text(detail.getWindow().getDecorView(), R.id.time);
        click(detail, R.id.prompt);
        ((TimePicker) popup().getContentView().findViewById(R.id.picker)).setCurrentHour(6);
        popup().getContentView().findViewById(R.id.cancel).performClick();
        assertFalse(popup().isShowing());
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals(saved, text(detail.getWindow().getDecorView(), R.id.time));
    }

    @Test
    public void detailWithoutAPlanSaysSoAndOffersNothing() {
        // Without a recoveryId extra the detail shows a toast and finishes at once.
        RecoveryDetailActivity noId = start(RecoveryDetailActivity.class);
        assertEquals("这条数据好像有点小问题哦！", toast());
        assertTrue(noId.isFinishing());

        login();
        // Id 99 has no plan on the server, so loading fails and both the content and the delete
        // icon stay hidden.
        RecoveryDetailActivity missing = start(RecoveryDetailActivity.class, new Intent().putExtra("recoveryId", "99"));
        waitFor(() -> "加载失败".equals(toast()));
        assertEquals(View.GONE, missing.findViewById(R.id.container).getVisibility());
        assertEquals(View.GONE, missing.findViewById(R.id.action_right_iv).getVisibility());
    }

    @Test
    public void settingsSharesToWeChatChecksForUpdatesAndSendsFeedback() {
        installWeChat(0x21020001);
        NaviActivity navi = login();
        myTab(navi).findViewById(R.id.settings).performClick();
        SettingsActivity settings = next(navi, SettingsActivity.class);
        int[] choices = {R.id.wx_session, R.id.wx_timeline};
        // A choice's index equals the scene sent: 0 for session, 1 for timeline.
        for (int i = 0; i < choices.length; i++) {
            AlertDialog dialog = share(settings);
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.wx_timeline).getVisibility());
            dialog.findViewById(choices[i]).performClick();
            assertFalse(dialog.isShowing());
            Intent sent = shadowOf(settings).getNextStartedActivity();
            assertEquals(WECHAT, sent.getPackage());
            assertEquals(i, sent.getIntExtra("scene", -1));
            assertEquals(settings.getString(R.string.wx_app_url), sent.getStringExtra("webpageUrl"));
            assertEquals(settings.getString(R.string.share_title), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        }

        click(settings, R.id.version_update);
        waitFor(() -> "已经是最新版本了".equals(toast()));

        click(settings, R.id.ll_feedback);
        FeedBackActivity feedBack = next(settings, FeedBackActivity.class);
        // Spaces around the text are trimmed before sending; the server records entry 1 with the
        // trimmed text.
        type(feedBack, R.id.et_feedBack, "  希望增加更多训练视频  ");
        click(feedBack, R.id.btn_send);
        waitFor(feedBack::isFinishing);
        assertEquals("感谢你的关心,意见已收到", toast());
        assertEquals("[1: 希望增加更多训练视频]", server.suggestions().toString());
    }

    @Test
    public void momentsAreOfferedOnlyByAWeChatThatSupportsThem() {
        // With no WeChat installed, moments are hidden and tapping session starts no activity.
        SettingsActivity settings = start(SettingsActivity.class);
        AlertDialog dialog = share(settings);
        assertEquals(View.GONE, dialog.findViewById(R.id.wx_timeline).getVisibility());
        dialog.findViewById(R.id.wx_session).performClick();
        assertFalse(dialog.isShowing());
        assertNull("no WeChat to hand the page to", shadowOf(settings).getNextStartedActivity());

        installWeChat(0x21020000);
        assertEquals(View.GONE, share(settings).findViewById(R.id.wx_timeline).getVisibility());
    }

    @Test
    public void feedbackChecksItsLengthAndSaysWhenItCannotBeSent() {
        login();
        FeedBackActivity f = start(FeedBackActivity.class);
        // Each text is checked after trimming. All spaces gives the empty-text message; " 四个字啊 "
        // trims to 4 characters, under the minimum of 5; 1001 characters is over the limit. The
        // repeat builds n copies by replacing the zero chars of new char[n].
        String[] texts = {"   ", " 四个字啊 ", new String(new char[1001]).replace('\0', '字')};
        String[] toasts = {"请输入反馈内容", "反馈内容不能少于5字", "反馈内容不能多于1000字"};
        for (int i = 0; i < texts.length; i++) {
            type(f, R.id.et_feedBack, texts[i]);
            click(f, R.id.btn_send);
            idle();
            assertEquals(toasts[i], toast());
        }
        assertTrue(server.suggestions().isEmpty());

        // Points the API at port 1 on loopback so the send fails. A 1000-character text passes the
        // length check, and after the failure toast the screen stays open.
        System.setProperty("reha.api", "http://127.0.0.1:1/reha");
        type(f, R.id.et_feedBack, new String(new char[1000]).replace('\0', '字'));
        click(f, R.id.btn_send);
        waitFor(() -> "提交失败".equals(toast()));
        assertFalse(f.isFinishing());
    }
}
