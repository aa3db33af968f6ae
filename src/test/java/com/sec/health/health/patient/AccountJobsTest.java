/*
 * Runs the patient app's account tasks by clicking through real screens against the server that
 * AppTest starts for each test. Helpers chain screens: each step acts on one Activity, then next()
 * waits for the Activity it starts and builds it from that intent. Stored login state in
 * MyPreference and Settings carries across screens and relaunches within a test, which several
 * tests rely on. The check tests open a form directly and walk its validation messages in the
 * order the form reports them.
 */
package com.sec.health.health.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sec.health.health.patient.activitys.AgreementDetailActivity;
import com.sec.health.health.patient.activitys.ChangePasswordActivity;
import com.sec.health.health.patient.activitys.CompletePersonalInfoActivity;
import com.sec.health.health.patient.activitys.FeedBackActivity;
import com.sec.health.health.patient.activitys.ForgetActivity;
import com.sec.health.health.patient.activitys.LanchActivity;
import com.sec.health.health.patient.activitys.LoginActivity;
import com.sec.health.health.patient.activitys.ModifyPersonalInfoActivity;
import com.sec.health.health.patient.activitys.MyInfoActivity;
import com.sec.health.health.patient.activitys.NaviActivity;
import com.sec.health.health.patient.activitys.RegisterActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.base.Settings;
import com.sec.health.health.patient.my.activities.SettingsActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.nio.charset.StandardCharsets;

/** The account jobs, each run from the start as a user runs it, and the form checks they rest on. */
public class AccountJobsTest extends AppTest {

    /**
     * The toast expected whenever the server rejects the stored token; it is also used to check
     * that a plain logout does not show it.
     */
    private static final String FORCED = "账号在别处登录！您被迫下线！";

    /** First start: through the guide to the login screen. */
    private static LoginActivity loginScreen() {
        // The idle lets the launch screen's posted work run before the guide is paged.
        LanchActivity lanch = start(LanchActivity.class);
        idle();
        finishGuide(lanch);
        return next(lanch, LoginActivity.class);
    }

    /** Clicks and checks that only the toast answers: no reply, no next screen. */
    private static void refused(Activity a, int button, String expectedToast) {
        click(a, button);
        idle();
        assertEquals(expectedToast, toast());
        // getNextStartedActivity removes the intent it returns, so this looks only at screens
        // started since the last one was taken.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    private void register(LoginActivity login, String mobile, String psd) {
        click(login, R.id.action_right_txt);
        RegisterActivity register = next(login, RegisterActivity.class);
        click(register, R.id.agreement);
        assertTrue(describe(next(register, AgreementDetailActivity.class).getWindow().getDecorView()).contains("《康复宝用户注册协议》"));
        type(register, R.id.et_phone, mobile);
        click(register, R.id.btn_getMsg);
        // A single looper pass is used instead of idle(), which advances the clock a full second,
        // so the countdown still reads 60.
        ShadowLooper.idleMainLooper();
        assertEquals("获取验证码(60)", text(register.getWindow().getDecorView(), R.id.btn_getMsg));
        assertFalse(register.findViewById(R.id.btn_getMsg).isClickable());
        waitFor(() -> "获取验证码成功".equals(toast()));
        // The code is read back from the server by phone number, just as a user would read the
        // SMS.
        type(register, R.id.et_msg, server.smsCode(mobile));
        type(register, R.id.et_psd, psd);
        type(register, R.id.et_check_pw, psd);
        click(register, R.id.btn_confirm);
        waitFor(register::isFinishing);
        assertEquals("注册成功", toast());
    }

    /**
     * Ticks auto-login before logging in the demo patient, so later launches of LanchActivity go
     * straight to NaviActivity with the stored token.
     */
    private NaviActivity autoLogin() {
        LoginActivity login = loginScreen();
        click(login, R.id.cb_auto_login);
        NaviActivity navi = logIn(login, "13800138000", "123456", NaviActivity.class);
        idle();
        return navi;
    }

    private SettingsActivity settings(NaviActivity navi) {
        navi.findViewById(R.id.settings).performClick();
        return next(navi, SettingsActivity.class);
    }

    /** The demo patient logs in on another phone: the token this one holds dies. */
    private void loginElsewhere() throws Exception {
        // Logs in with the same account by a direct form POST that bypasses the app; setDoOutput
        // makes the request a POST. The server then issues a new token and refuses the one the app
        // holds.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/sick/login").openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write("mobile=13800138000&psd=123456".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    @Test
    public void firstStartShowsTheGuideOnce() {
        LanchActivity lanch = start(LanchActivity.class);
        ViewPager pager = (ViewPager) lanch.findViewById(R.id.view_pager);
        String[] prompts = lanch.getResources().getStringArray(R.array.guide_prompt);
        // The guide must have exactly three pages, each showing its prompt from guide_prompt in
        // order.
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Jumping without animation makes the page current at once, and idle then lets the
            // pager build it.
            pager.setCurrentItem(i, false);
            idle();
            assertTrue(describe(pager).contains(prompts[i]));
        }
        finishGuide(lanch);
        next(lanch, LoginActivity.class);

        // A second launch must skip the guide, which the first launch finished, yet still end on
        // login, since no one logged in.
        LanchActivity again = start(LanchActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.guide_container).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.launcher_container).getVisibility());
        next(again, LoginActivity.class);
    }

    @Test
    public void laterStartLogsInByTokenAndARefusedTokenOpensLogin() throws Exception {
        autoLogin();
        // With auto-login stored, a relaunch shows the splash and then opens the main screen.
        LanchActivity splash = start(LanchActivity.class);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.launcher_container).getVisibility());
        next(splash, NaviActivity.class);

        // Once the token is superseded, the next launch lands on login with the forced-logout
        // toast and auto-login switched off.
        loginElsewhere();
        next(start(LanchActivity.class), LoginActivity.class);
        assertEquals(FORCED, toast());
        assertFalse(Settings.isAutoLogin());
    }

    @Test
    public void loginShowsTheServersMessageThenStoresThePatient() {
        LoginActivity login = loginScreen();
        type(login, R.id.edit_name, "13800138000");
        type(login, R.id.edit_password, "654321");
        click(login, R.id.btn_login);
        // A wrong password must surface the server's own message and start nothing.
        waitFor(() -> "密码错误".equals(toast()));
        assertNull(shadowOf(login).getNextStartedActivity());

        click(login, R.id.cb_auto_login);
        logIn(login, "13800138000", "123456", NaviActivity.class);
        assertEquals("登录成功", toast());
        // The stored id, name and mobile come from the demo patient's record returned by the
        // server.
        assertEquals("1", MyPreference.getId());
        assertEquals("张明", MyPreference.getSickName());
        assertEquals("13800138000", MyPreference.getMobile());
        assertTrue(Settings.isAutoLogin());
    }

    @Test
    public void loginChecksItsFieldsBeforeSending() {
        // Opened directly, without the guide, because each of these checks must be answered before
        // anything is sent.
        LoginActivity login = start(LoginActivity.class);
        refused(login, R.id.btn_login, "请填写登录手机号");
        // The number has eleven digits but a second digit of 2, and it is still refused.
        type(login, R.id.edit_name, "12800138000");
        refused(login, R.id.btn_login, "请填写正确的手机号");
        type(login, R.id.edit_name, "13800138000");
        // A password made only of spaces counts as missing.
        type(login, R.id.edit_password, "   ");
        refused(login, R.id.btn_login, "请填写登录密码");
    }

    @Test
    public void registerChecksEachField() {
        // The checks come in a fixed order. Both buttons first want the phone; then the code,
        // password and confirmation must each be present; only after that are formats and the
        // password match checked.
        RegisterActivity r = start(RegisterActivity.class);
        refused(r, R.id.btn_getMsg, "请填写手机号码");
        refused(r, R.id.btn_confirm, "请填写手机号码");
        type(r, R.id.et_phone, "1370013");
        // Moving to the code field, with the short number left behind, must on its own raise the
        // invalid-number toast.
        type(r, R.id.et_msg, "");
        assertEquals("请输入有效的手机号码", toast());
        refused(r, R.id.btn_getMsg, "请填写正确的手机号码");
        refused(r, R.id.btn_confirm, "请填写验证码");
        type(r, R.id.et_msg, "12");
        refused(r, R.id.btn_confirm, "请填写密码");
        type(r, R.id.et_psd, "abc123");
        refused(r, R.id.btn_confirm, "请填写确认密码");
        type(r, R.id.et_check_pw, "abc124");
        // With every field filled, the short phone number is the first format error reported.
        refused(r, R.id.btn_confirm, "请填写正确的手机号码");
        type(r, R.id.et_phone, "13700137000");
        // A two-digit code is rejected once the phone is valid, and the mismatched passwords are
        // reported last.
        refused(r, R.id.btn_confirm, "请填写正确的验证码");
        type(r, R.id.et_msg, "1234");
        refused(r, R.id.btn_confirm, "两次密码不一致");
    }

    @Test
    public void forgottenPasswordIsReplacedBySmsCode() {
        // Recovery runs from the login screen's forgot-password link; the login screen stays open
        // and is used again afterwards, where the old password must fail and the new one log in.
        LoginActivity login = loginScreen();
        click(login, R.id.tv_forget_psd);
        ForgetActivity forget = next(login, ForgetActivity.class);
        assertEquals("找回密码", text(forget.getWindow().getDecorView(), R.id.text_title));
        type(forget, R.id.et_phone, "13800138000");
        click(forget, R.id.get_code);
        waitFor(() -> "获取验证码成功".equals(toast()));
        type(forget, R.id.et_code, server.smsCode("13800138000"));
        type(forget, R.id.et_psd, "654321");
        type(forget, R.id.et_check_psd, "654321");
        click(forget, R.id.btn_confirm);
        waitFor(forget::isFinishing);
        assertEquals("修改密码成功", toast());

        type(login, R.id.edit_name, "13800138000");
        type(login, R.id.edit_password, "123456");
        click(login, R.id.btn_login);
        waitFor(() -> "密码错误".equals(toast()));
        logIn(login, "13800138000", "654321", NaviActivity.class);
    }

    @Test
    public void forgetChecksEachField() {
        // Same order as registration: phone, its format, code, its format, password, confirmation,
        // then the match. 1380013800 has ten digits, and 12a4 contains a letter.
        ForgetActivity f = start(ForgetActivity.class);
        refused(f, R.id.get_code, "请填写手机号码");
        refused(f, R.id.btn_confirm, "请填写手机号码");
        type(f, R.id.et_phone, "1380013800");
        refused(f, R.id.get_code, "请填写正确的手机号码");
        refused(f, R.id.btn_confirm, "请填写正确的手机号码");
        type(f, R.id.et_phone, "13800138000");
        refused(f, R.id.btn_confirm, "请填写验证码");
        type(f, R.id.et_code, "12a4");
        refused(f, R.id.btn_confirm, "请填写正确的验证码");
        type(f, R.id.et_code, "1234");
        refused(f, R.id.btn_confirm, "请填写密码");
        type(f, R.id.et_psd, "654321");
        refused(f, R.id.btn_confirm, "请确认密码");
        type(f, R.id.et_check_psd, "654322");
        refused(f, R.id.btn_confirm, "两次密码不一致");
    }

    @Test
    public void registerWithAnSmsCodeThenTheFirstLoginCompletesTheProfile() {
        LoginActivity login = loginScreen();
        register(login, "13700137001", "abc123");
        click(login, R.id.cb_auto_login);
        logIn(login, "13700137001", "abc123", CompletePersonalInfoActivity.class);
        // The relaunch still opens the profile form, because the new patient's profile is still
        // empty.
        CompletePersonalInfoActivity complete = next(start(LanchActivity.class), CompletePersonalInfoActivity.class);
        assertEquals("完善资料", text(complete.getWindow().getDecorView(), R.id.text_title));
        type(complete, R.id.et_name, "赵六");
        type(complete, R.id.et_age, "50");
        click(complete, R.id.rb_male);
        type(complete, R.id.et_disease_type, "腰椎间盘突出");
        click(complete, R.id.btn_save);
        NaviActivity navi = next(complete, NaviActivity.class);
        assertEquals("保存成功", toast());
        idle();
        String my = describe(navi.findViewById(R.id.ll_my_info));
        assertTrue(my, my.contains("赵六") && my.contains("腰椎间盘突出"));

        // Logging in again reloads the profile from the server, and the male choice is stored as
        // 0.
        logIn(start(LoginActivity.class), "13700137001", "abc123", NaviActivity.class);
        assertEquals("0", MyPreference.getSickSex());

        // a chat on another patient's phone, which has not stored this new patient, asks the app
        // for them: they have no picture yet
        String id = MyPreference.getId();
        loginAs("13800138000", "123456");
        // Removing the friend row from the local database makes the chat library's provider ask
        // the server.
        ReHaApplication.getDaoSession(ReHaApplication.getContext()).getFriendDao().deleteByKey(id);
        // Reflection reaches the provider the app registered with the chat library, and the user
        // cache that it fills asynchronously.
        RongIM.UserInfoProvider im = ReflectionHelpers.getStaticField(RongIM.class, "userInfoProvider");
        im.getUserInfo(id);
        Map<String, UserInfo> cache = ReflectionHelpers.getStaticField(RongIM.class, "userInfos");
        waitFor(() -> cache.containsKey(id) && "赵六".equals(cache.get(id).getName()));
    }

    @Test
    public void myInfoShowsTheEditedProfile() {
        NaviActivity navi = login();
        navi.findViewById(R.id.ll_my_info).performClick();
        // The screen is built from the intent rather than through next(), which keeps the
        // controller so the screen can later be taken through its lifecycle.
        ActivityController<MyInfoActivity> info = Robolectric.buildActivity(MyInfoActivity.class, started(navi, MyInfoActivity.class)).setup();
        click(info.get(), R.id.tv_edit);
        ModifyPersonalInfoActivity modify = next(info.get(), ModifyPersonalInfoActivity.class);
        assertEquals("张明", text(modify.getWindow().getDecorView(), R.id.et_name));
        type(modify, R.id.et_name, "张小明");
        type(modify, R.id.et_city, "珠海");
        click(modify, R.id.btn_save);
        waitFor(modify::isFinishing);
        assertEquals("保存成功", toast());
        // Pausing through to resuming mimics a return from the edit screen, which must refresh the
        // shown profile.
        info.pause().stop().restart().start().resume();
        View root = info.get().getWindow().getDecorView();
        assertEquals("张小明", text(root, R.id.tv_name));
        // The address joins the province already on record to the typed city with a dot.
        assertEquals("广东.珠海", text(root, R.id.tv_address));

        // A fresh login reads the name back from the server, showing the edit was saved there.
        logIn(start(LoginActivity.class), "13800138000", "123456", NaviActivity.class);
        assertEquals("张小明", MyPreference.getSickName());
    }

    @Test
    public void changedPasswordIsTheOnlyOneThatLogsIn() {
        SettingsActivity settings = settings(login());
        click(settings, R.id.ll_change_psd);
        ChangePasswordActivity change = next(settings, ChangePasswordActivity.class);
        // A wrong old password must return the server's message before the correct one is
        // accepted.
        type(change, R.id.old_psd, "000000");
        type(change, R.id.new_psd, "654321");
        type(change, R.id.confirm_psd, "654321");
        click(change, R.id.confirm);
        waitFor(() -> "原密码错误".equals(toast()));
        type(change, R.id.old_psd, "123456");
        click(change, R.id.confirm);
        waitFor(change::isFinishing);
        assertEquals("修改成功", toast());

        // Only the password is typed, so the login screen must already hold the mobile from the
        // last login; otherwise it would ask for the number instead.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edit_password, "123456");
        click(login, R.id.btn_login);
        waitFor(() -> "密码错误".equals(toast()));
        logIn(login, "13800138000", "654321", NaviActivity.class);
    }

    @Test
    public void changePasswordChecksEachField() {
        // Each field is first required. Then both old and new passwords need at least six
        // characters, checked old before new. Finally the new ones must match each other and
        // differ from the old.
        ChangePasswordActivity c = start(ChangePasswordActivity.class);
        refused(c, R.id.confirm, "请填写原密码");
        type(c, R.id.old_psd, "12345");
        refused(c, R.id.confirm, "请填写新密码");
        type(c, R.id.new_psd, "6543");
        refused(c, R.id.confirm, "请确认密码");
        type(c, R.id.confirm_psd, "6543");
        refused(c, R.id.confirm, "原密码不能少于6位");
        type(c, R.id.old_psd, "123456");
        refused(c, R.id.confirm, "新密码不能少于6位");
        type(c, R.id.new_psd, "654321");
        refused(c, R.id.confirm, "两次输入的密码不一致");
        type(c, R.id.new_psd, "123456");
        type(c, R.id.confirm_psd, "123456");
        refused(c, R.id.confirm, "新旧密码不能一样哦");
    }

    @Test
    public void logoutReturnsToLoginForGood() {
        NaviActivity navi = autoLogin();
        SettingsActivity settings = settings(navi);
        // Logout finishes every open screen, clears the token and lands on login.
        click(settings, R.id.logout);
        next(settings, LoginActivity.class);
        assertTrue(navi.isFinishing() && settings.isFinishing());
        assertEquals("", MyPreference.getToken());

        // A later launch goes to login without the forced-logout toast, because this logout was
        // the user's own.
        next(start(LanchActivity.class), LoginActivity.class);
        assertFalse(FORCED.equals(toast()));
    }

    @Test
    public void refusedTokenOnAnyPathForcesLogout() throws Exception {
        NaviActivity navi = login();
        SettingsActivity settings = settings(navi);
        click(settings, R.id.ll_feedback);
        FeedBackActivity feedBack = next(settings, FeedBackActivity.class);
        // The token dies while the feedback screen is open, so the next request sent from it must
        // end the whole session.
        loginElsewhere();
        type(feedBack, R.id.et_feedBack, "希望增加更多训练视频");
        click(feedBack, R.id.btn_send);
        // Every screen in the stack closes, login opens with the forced-logout toast, and the
        // stored token is emptied.
        next(feedBack, LoginActivity.class);
        assertEquals(FORCED, toast());
        assertTrue(navi.isFinishing() && settings.isFinishing() && feedBack.isFinishing());
        assertEquals("", MyPreference.getToken());
    }
}
