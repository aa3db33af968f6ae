/*
 * Walks the first-launch path under native graphics, so the screenshots hold real pixels. The
 * guide pager comes first, then the login form, which is filled with a phone number and password,
 * and then the navigation screen. At each step show prints the screen's described view tree and
 * saves a PNG under target/. The test then checks the guide's page count and the main screen's tab
 * labels.
 */
package com.sec.health.health.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.sec.health.health.patient.activitys.LanchActivity;
import com.sec.health.health.patient.activitys.LoginActivity;
import com.sec.health.health.patient.activitys.NaviActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the guide, the login screen and, with the demo account, the main screen,
 * each printed and written to target/start-*.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    /**
     * Prints the activity's simple class name with its described decor view, then saves a
     * screenshot named after the step; for example, name "login" is written to
     * target/start-login.png.
     */
    private static void show(Activity a, String name) throws Exception {
        System.out.println("== " + a.getClass().getSimpleName() + ": " + describe(a.getWindow().getDecorView()));
        screenshot(a, "target/start-" + name + ".png");
    }

    @Test
    public void guideThenLoginThenMainScreen() throws Exception {
        System.out.println("stand-in server at " + server.baseUrl());
        LanchActivity lanch = start(LanchActivity.class);
        idle();
        show(lanch, "guide");
        // The guide must hold exactly three pages before finishGuide leaves it; the login screen
        // is then expected as the next activity.
        assertEquals(3, ((ViewPager) lanch.findViewById(R.id.view_pager)).getAdapter().getCount());
        finishGuide(lanch);

        LoginActivity login = next(lanch, LoginActivity.class);
        show(login, "login");
        type(login, R.id.edit_name, "13800138000");
        type(login, R.id.edit_password, "123456");
        click(login, R.id.btn_login);

        NaviActivity navi = next(login, NaviActivity.class);
        idle();
        show(navi, "main");
        // The main screen is checked by text alone: the description must hold both tab labels, and
        // the whole description is the failure message, so a failing run shows what was on screen.
        String main = describe(navi.getWindow().getDecorView());
        assertTrue(main, main.contains("首页") && main.contains("我的"));
    }
}
