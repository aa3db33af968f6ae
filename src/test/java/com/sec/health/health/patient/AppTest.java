package com.sec.health.health.patient;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sec.health.health.patient.activitys.LanchActivity;
import com.sec.health.health.patient.activitys.LoginActivity;
import com.sec.health.health.patient.activitys.NaviActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import server.RehaServer;

/**
 * Drives the app as a user does: the stand-in server on a free port, reha.api pointing at it,
 * screens started from the intents the app itself fires.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected RehaServer server;

    @Before
    public void startServer() {
        server = RehaServer.start(0);
        System.setProperty("reha.api", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (and its delayed posts) until the condition holds: HTTP replies arrive on it. */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 200; i++) {
                if (condition.call()) return;
                Thread.sleep(25);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new AssertionError("timed out");
    }

    /** Lets a second pass, on the main looper and for the HTTP threads. */
    protected static void idle() {
        for (int i = 0; i < 10; i++) {
            try { Thread.sleep(30); } catch (InterruptedException ignored) { }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Pages the first-start guide to its end and taps its start button. */
    protected static void finishGuide(LanchActivity lanch) {
        ViewPager pager = (ViewPager) lanch.findViewById(R.id.view_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.start_journey);
            if (button.getVisibility() == View.VISIBLE) button.performClick();
        }
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent());
    }

    /** The screen that the given one starts next (a link resolved through the manifest), created and resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        String started = intent[0].getComponent() != null ? intent[0].getComponent().getClassName()
                : from.getPackageManager().resolveActivity(intent[0], 0).activityInfo.name;
        if (!expected.getName().equals(started)) {
            throw new AssertionError("started " + started);
        }
        return start(expected, intent[0]);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static void type(Activity a, int id, String text) {
        EditText edit = (EditText) a.findViewById(id);
        edit.requestFocus();
        edit.setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs the demo patient in from the first start, as a user does, and returns the main screen. */
    protected NaviActivity login() {
        return login("13800138000", "123456");
    }

    protected NaviActivity login(String mobile, String password) {
        LanchActivity lanch = start(LanchActivity.class);
        idle();
        finishGuide(lanch);
        NaviActivity navi = logIn(next(lanch, LoginActivity.class), mobile, password, NaviActivity.class);
        idle();
        return navi;
    }

    /** Types the account into the login screen, taps 登录 and returns the screen it leads to. */
    protected static <T extends Activity> T logIn(LoginActivity login, String mobile, String password, Class<T> expected) {
        type(login, R.id.edit_name, mobile);
        type(login, R.id.edit_password, password);
        click(login, R.id.btn_login);
        return next(login, expected);
    }

    /** What a screen shows: the text of every visible text view, in layout order. */
    protected static String describe(View v) {
        StringBuilder out = new StringBuilder();
        describe(v, out);
        return out.toString().trim();
    }

    private static void describe(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(v instanceof EditText ? "[" : "").append(((TextView) v).getText())
                    .append(v instanceof EditText ? "]" : "").append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), out);
        }
    }

    protected static void screenshot(Activity a, String file) throws Exception {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** Back from a finished screen as the system does: the caller paused, given the screen's result if it set one, resumed. */
    protected static void back(Activity caller, Activity finished) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(caller);
        if (shadowOf(finished).getResultIntent() != null) {
            shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(caller);
        idle();
    }

    /** Signs in as another account from the login screen, as a user does after logging out. */
    protected NaviActivity loginAs(String mobile, String password) {
        NaviActivity navi = logIn(start(LoginActivity.class), mobile, password, NaviActivity.class);
        idle();
        return navi;
    }

    /** Taps the first row of the list that shows this text (rows are built afresh, as the list does). */
    protected static void clickRow(ListView list, String text) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (describe(row).contains(text)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Every row of the list, one a line, as the user sees them scrolling through it (once it has rows). */
    protected static String rows(ListView list) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.append(describe(list.getAdapter().getView(i, null, list))).append('\n');
        return out.toString();
    }

    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The stand-in server's copy of an uploaded file. */
    protected static File uploaded(String url) {
        return new File(System.getProperty("reha.files", System.getProperty("java.io.tmpdir") + "/reha-files"), url.substring(url.lastIndexOf('/') + 1));
    }

    /** Pulls a list down in its SwipeRefreshLayout as a finger does, far enough to refresh. */
    protected static void pull(SwipeRefreshLayout swipe) {
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 60; y <= 600; y += 60) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 600, 0));
        idle();
        // the spinner's move ends in a draw pass, which Robolectric does not make
        ReflectionHelpers.callInstanceMethod(swipe.getChildAt(swipe.getChildCount() - 1), "onAnimationEnd");
        idle();
    }

    /** The intent of the next screen the given one starts, which must be of this class (not started). */
    protected static Intent started(Activity from, Class<?> expected) {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (intent[0].getComponent() == null || !expected.getName().equals(intent[0].getComponent().getClassName())) {
            throw new AssertionError("started " + intent[0]);
        }
        return intent[0];
    }
}
