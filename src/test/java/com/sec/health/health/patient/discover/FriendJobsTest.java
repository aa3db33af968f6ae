/*
 * Covers friendship between patients and with doctors across several accounts, switched with login
 * and loginAs. The flows are sending and accepting or ignoring requests, contact and doctor lists,
 * profile screens that remove a friendship, IM conversations, add-friend search, the QR code and
 * its scanner, and the request-note checks. Results are read from views, toasts, started intents,
 * the local friend table through friendDao, and RongIM's state. contacts, docInfoFound and chat
 * are the shared steps for reaching the contacts list, a doctor profile found by search, and a
 * conversation screen.
 */
package com.sec.health.health.patient.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sec.health.health.patient.AppTest;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.activitys.DocInfoActivity;
import com.sec.health.health.patient.activitys.FriendInfoActivity;
import com.sec.health.health.patient.activitys.FriendRequestActivity;
import com.sec.health.health.patient.activitys.FriendsRequestActivity;
import com.sec.health.health.patient.activitys.NaviActivity;
import com.sec.health.health.patient.activitys.NewFriendListActivity;
import com.sec.health.health.patient.activitys.AddFriendActivity;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.database.FriendDao;
import com.sec.health.health.patient.home.activities.DoctorDetailActivity;
import com.sec.health.health.patient.home.activities.OverallSearchActivity;
import com.sec.health.health.patient.home.activities.SickDetailActivity;
import com.sec.health.health.patient.my.activities.MyFocusActivity;
import com.sec.health.health.patient.rongyun.activity.FriendListActivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sec.health.health.patient.activitys.CaptureActivity;
import com.sec.health.health.patient.activitys.MyQRcodeActivity;

import org.junit.Test;

import io.rong.imkit.ConversationActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** Friend requests, contacts, friend profiles and removal, chats, add friend. */
public class FriendJobsTest extends AppTest {

    /**
     * Switches to the discover tab and returns its contact list; the other helpers reach the
     * add-friend and group-chat buttons from the root view of this list.
     */
    private static ListView contacts(NaviActivity navi) {
        click(navi, R.id.im_discover);
        idle();
        return (ListView) navi.findViewById(R.id.de_ui_friend_list);
    }

    /**
     * The local friend table from the application's DAO session; tests load rows by friend id to
     * see what was stored or removed.
     */
    private static FriendDao friendDao() {
        return ReHaApplication.getDaoSession(ReHaApplication.getContext()).getFriendDao();
    }

    /**
     * Goes from the contacts screen through add-friend search to the profile of the row named
     * name, then waits until the profile shows that name.
     */
    private static DocInfoActivity docInfoFound(NaviActivity navi, String name) {
        click(contacts(navi).getRootView(), R.id.tv_add_friend);
        AddFriendActivity add = next(navi, AddFriendActivity.class);
        type(add, R.id.et_search, name);
        click(add, R.id.btn_search);
        clickRow((ListView) add.findViewById(R.id.list), name);
        DocInfoActivity doc = next(add, DocInfoActivity.class);
        waitFor(() -> text(doc.getWindow().getDecorView(), R.id.tv_name).equals(name));
        return doc;
    }

    /**
     * Overload for a plain view, such as a list's root view, where no activity is at hand; it
     * fails on a null view if id is missing.
     */
    private static void click(android.view.View root, int id) {
        root.findViewById(id).performClick();
    }

    @Test
    public void requestFromPatientPageIsAcceptedAndBothContactListsHoldTheFriend() {
        // Logs in as the account that will send the request.
        NaviActivity navi = login("13800138002", "123456");
        click(navi, R.id.search);
        OverallSearchActivity search = next(navi, OverallSearchActivity.class);
        type(search, R.id.et_search, "李华");
        click(search, R.id.action_right_txt);
        ViewGroup found = (ViewGroup) search.findViewById(R.id.friends_container);
        waitFor(() -> found.getChildCount() > 0);
        found.getChildAt(0).performClick();
        SickDetailActivity sick = next(search, SickDetailActivity.class);
        waitFor(() -> text(sick.getWindow().getDecorView(), R.id.add_friend).contains("添加为我的好友"));
        click(sick, R.id.add_friend);
        FriendsRequestActivity request = next(sick, FriendsRequestActivity.class);
        type(request, R.id.et_apply_msg, "我也在做康复训练");
        click(request, R.id.btn_send);
        waitFor(() -> "请求发送成功，等待对方确认".equals(toast()));
        // A sent request closes its form after the success toast.
        assertTrue(request.isFinishing());

        // loginAs switches to the account that receives the request.
        NaviActivity other = loginAs("13800138001", "123456");
        clickRow(contacts(other), "新的朋友");
        NewFriendListActivity newFriends = next(other, NewFriendListActivity.class);
        ListView list = (ListView) newFriends.findViewById(R.id.friend_list);
        // Exactly one pending request must arrive. getView is called afresh each time, so every
        // check reads the row's current state.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(describe(list.getAdapter().getView(0, null, list)).contains("王芳"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "添加好友成功".equals(toast()));
        // After confirming, the row's button must read 已添加.
        assertEquals("已添加", text(list.getAdapter().getView(0, null, list), R.id.btn_confirm));

        // Each account is logged in again, and its list must show the other under a letter header;
        // rows puts a header and the name on separate lines.
        assertTrue(rows(contacts(loginAs("13800138001", "123456"))).contains("W |\n王芳"));
        assertTrue(rows(contacts(loginAs("13800138002", "123456"))).contains("L |\n李华"));
    }

    @Test
    public void requesterProfileIgnoresTheRequest() {
        NaviActivity navi = login();
        clickRow(contacts(navi), "新的朋友");
        NewFriendListActivity newFriends = next(navi, NewFriendListActivity.class);
        clickRow((ListView) newFriends.findViewById(R.id.friend_list), "李华");
        FriendRequestActivity profile = next(newFriends, FriendRequestActivity.class);
        waitFor(() -> text(profile.getWindow().getDecorView(), R.id.tv_name).length() > 0);
        assertEquals("李华 肩周炎", text(profile.getWindow().getDecorView(), R.id.tv_name) + " " + text(profile.getWindow().getDecorView(), R.id.tv_disease_type));
        click(profile, R.id.ignore);
        waitFor(profile::isFinishing);
        assertNotEquals("你们已经成为好友！", toast());

        NewFriendListActivity reopened = start(NewFriendListActivity.class);
        idle();
        assertEquals(0, ((ListView) reopened.findViewById(R.id.friend_list)).getAdapter().getCount());
    }

    @Test
    public void contactListsGroupByLetterOpenEachRowAndRefreshTheFriendTableAndIm() {
        NaviActivity navi = login();
        ListView list = contacts(navi);
        // The whole list is a ★ section with the new-friends and my-doctors entries, then one
        // letter group per friend; doctors stay out of this list but are still in the friend
        // table.
        assertEquals("★ |\n新的朋友 |\n我的医生 |\nW |\n王芳 |\n", rows(list));
        assertEquals("王芳", friendDao().load("3").getFriendName());
        assertEquals("陈建国", friendDao().load("1001").getFriendName());
        // RongIM's static userInfos map is read by reflection to check that both the friend id and
        // the doctor id were registered.
        Map<String, ?> im = ReflectionHelpers.getStaticField(io.rong.imkit.RongIM.class, "userInfos");
        assertTrue(im.keySet().toString(), im.keySet().containsAll(java.util.Arrays.asList("3", "1001")));

        clickRow(list, "王芳");
        // A friend row starts FriendInfoActivity with its table id as the friendId extra.
        assertEquals("3", started(navi, FriendInfoActivity.class).getStringExtra("friendId"));
        clickRow(list, "我的医生");
        MyDoctorListActivity doctors = next(navi, MyDoctorListActivity.class);
        ListView docs = (ListView) doctors.findViewById(R.id.de_ui_friend_list);
        // The doctor list is grouped by letter in the same way, and a row starts
        // DoctorDetailActivity with the doctorId extra.
        assertEquals("C |\n陈建国 |\n", rows(docs));
        clickRow(docs, "陈建国");
        assertEquals("1001", started(doctors, DoctorDetailActivity.class).getStringExtra("doctorId"));
    }

    @Test
    public void friendProfilesRemoveTheFriendship() {
        NaviActivity navi = login();
        clickRow(contacts(navi), "王芳");
        FriendInfoActivity info = next(navi, FriendInfoActivity.class);
        waitFor(() -> text(info.getWindow().getDecorView(), R.id.tv_name).equals("王芳"));
        assertEquals("62 女 北京北京 中风后遗症", text(info.getWindow().getDecorView(), R.id.tv_age) + " " + text(info.getWindow().getDecorView(), R.id.tv_gendar)
                + " " + text(info.getWindow().getDecorView(), R.id.tv_address) + " " + text(info.getWindow().getDecorView(), R.id.tv_disease_type));
        // Seeds one message into the private conversation with id "3" so that the removal can be
        // seen to clear it.
        List<Message> chat = RongIM.getInstance().getRongIMClient().messages("private", "3");
        chat.add(new Message("3", "你好"));
        click(info, R.id.iv_delete);
        waitFor(info::isFinishing);
        assertEquals("好友关系已解除!", toast());
        // Removal deletes the friend's row from the local table and empties the conversation.
        assertNull(friendDao().load("3"));
        assertTrue("the conversation is removed", RongIM.getInstance().getRongIMClient().messages("private", "3").isEmpty());

        DocInfoActivity doc = docInfoFound(navi, "陈建国");
        // For a doctor who is already a friend, the profile's button reads 发起会话; after removal the
        // same search shows 加为好友.
        assertEquals("发起会话", text(doc.getWindow().getDecorView(), R.id.btn_add));
        click(doc, R.id.iv_delete);
        waitFor(doc::isFinishing);
        assertEquals("好友关系已解除！", toast());
        assertNull(friendDao().load("1001"));
        MyFriendListActivity friends = start(MyFriendListActivity.class);
        idle();
        // The friend list must now be empty.
        assertEquals(0, ((ListView) friends.findViewById(R.id.de_ui_friend_list)).getAdapter().getCount());
        assertEquals("加为好友", text(docInfoFound(navi, "陈建国").getWindow().getDecorView(), R.id.btn_add));
    }

    @Test
    public void doctorAndPatientPagesRemoveTheFriendship() throws Exception {
        NaviActivity navi = login("13800138002", "123456");
        click(navi, R.id.im_my);
        idle();
        click(navi, R.id.ll_my_focus);
        MyFocusActivity focus = next(navi, MyFocusActivity.class);
        clickRow((ListView) focus.findViewById(R.id.de_ui_friend_list), "刘敏");
        DoctorDetailActivity doctor = next(focus, DoctorDetailActivity.class);
        // The remove icon becomes visible only once the page has loaded, so the test waits for it
        // before clicking.
        waitFor(() -> doctor.findViewById(R.id.action_right_iv).getVisibility() == android.view.View.VISIBLE);
        click(doctor, R.id.action_right_iv);
        waitFor(doctor::isFinishing);
        assertEquals("好友关系已解除!", toast());

        SickDetailActivity sick = start(SickDetailActivity.class, new Intent().putExtra("sickId", "1"));
        waitFor(() -> sick.findViewById(R.id.action_right_iv).getVisibility() == android.view.View.VISIBLE);
        click(sick, R.id.action_right_iv);
        waitFor(sick::isFinishing);
        // Both pages are reopened with their original intents, and each must now offer its add
        // button again.
        SickDetailActivity again = start(SickDetailActivity.class, sick.getIntent());
        waitFor(() -> text(again.getWindow().getDecorView(), R.id.add_friend).contains("添加为我的好友"));
        DoctorDetailActivity doctorAgain = start(DoctorDetailActivity.class, doctor.getIntent());
        waitFor(() -> text(doctorAgain.getWindow().getDecorView(), R.id.add_doctor).contains("添加为我的医生"));
    }

    /** The conversation screen that a chat button opens, through the link RongIM fires. */
    private static ConversationActivity chat(Activity from, int button) {
        // Clicks the chat button and returns the conversation screen opened from there.
        click(from, button);
        return next(from, ConversationActivity.class);
    }

    @Test
    public void chatsOpenTheImConversation() throws Exception {
        NaviActivity navi = login();
        ListView list = contacts(navi);
        // The contact list gets its adapter only after loading, so the test waits for it before
        // clicking a row.
        waitFor(() -> list.getAdapter() != null);
        clickRow(list, "王芳");
        FriendInfoActivity info = next(navi, FriendInfoActivity.class);
        waitFor(() -> text(info.getWindow().getDecorView(), R.id.tv_name).equals("王芳"));
        ConversationActivity chat = chat(info, R.id.btn_start_conversation);
        assertEquals("王芳", text(chat.getWindow().getDecorView(), android.R.id.title));
        ListView messages = (ListView) chat.findViewById(android.R.id.list);
        type(chat, android.R.id.edit, "  ");
        click(chat, android.R.id.button1);
        // A text of spaces alone sends nothing, so the message list stays empty.
        assertEquals("an empty text is not sent", 0, messages.getAdapter().getCount());
        type(chat, android.R.id.edit, "今天练了半小时");
        click(chat, android.R.id.button1);
        // The sent message row shows sender and text, and the input is cleared afterwards.
        assertEquals("张明 | 今天练了半小时 |", describe(messages.getAdapter().getView(0, null, messages)));
        assertEquals("", text(chat.getWindow().getDecorView(), android.R.id.edit));

        SickDetailActivity sick = start(SickDetailActivity.class, new Intent().putExtra("sickId", "3"));
        waitFor(() -> text(sick.getWindow().getDecorView(), R.id.send_msg).contains("发消息"));
        ConversationActivity again = chat(sick, R.id.send_msg);
        // The patient page for the same id opens the same conversation, with its title, the
        // earlier message and the send button.
        assertEquals("王芳 | 张明 | 今天练了半小时 | 发送 |", describe(again.getWindow().getDecorView()));

        clickRow(list, "我的医生");
        MyDoctorListActivity doctors = next(navi, MyDoctorListActivity.class);
        clickRow((ListView) doctors.findViewById(R.id.de_ui_friend_list), "陈建国");
        DoctorDetailActivity doctor = next(doctors, DoctorDetailActivity.class);
        waitFor(() -> text(doctor.getWindow().getDecorView(), R.id.send_msg).contains("发消息"));
        assertEquals("陈建国", text(chat(doctor, R.id.send_msg).getWindow().getDecorView(), android.R.id.title));
        // On a doctor profile found by search, btn_add opens a chat when the doctor is already a
        // friend.
        assertEquals("陈建国", text(chat(docInfoFound(navi, "陈建国"), R.id.btn_add).getWindow().getDecorView(), android.R.id.title));

        click(list.getRootView(), R.id.tv_start_group_chat);
        FriendListActivity group = next(navi, FriendListActivity.class);
        ListView friends = (ListView) group.findViewById(R.id.friend_list);
        waitFor(() -> friends.getAdapter() != null);
        // Two contacts are checked in the group picker. The discussion title joins the names with
        // "、", and targetIds lists the ids comma-separated in the same order.
        friends.setItemChecked(0, true);
        friends.setItemChecked(1, true);
        ConversationActivity discussion = chat(group, R.id.action_right_txt);
        assertEquals("陈建国、王芳", text(discussion.getWindow().getDecorView(), android.R.id.title));
        assertEquals("1001,3", discussion.getIntent().getData().getQueryParameter("targetIds"));
    }

    @Test
    public void addFriendFindsPatientsAndDoctorsAndLeadsToTheRequest() {
        NaviActivity navi = login();
        click(contacts(navi).getRootView(), R.id.tv_add_friend);
        AddFriendActivity add = next(navi, AddFriendActivity.class);
        type(add, R.id.et_search, "13800138001");
        click(add, R.id.btn_search);
        clickRow((ListView) add.findViewById(R.id.list), "李华");
        Intent patient = started(add, FriendsRequestActivity.class);
        // A search by phone number finds a patient, and tapping the row starts the request form
        // with the id and type extras shown.
        assertEquals("2 02", patient.getStringExtra("id") + " " + patient.getStringExtra("type"));

        DocInfoActivity doc = docInfoFound(navi, "赵磊");
        // For a doctor who is not yet a friend, the profile offers 加为好友, which leads to the
        // request form.
        assertEquals("加为好友", text(doc.getWindow().getDecorView(), R.id.btn_add));
        click(doc, R.id.btn_add);
        FriendsRequestActivity request = next(doc, FriendsRequestActivity.class);
        type(request, R.id.et_apply_msg, "赵老师好");
        click(request, R.id.btn_send);
        waitFor(() -> "请求发送成功，等待对方确认".equals(toast()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myQrCodeDecodesToMyIdAndTheScannerReadsIt() throws Exception {
        NaviActivity navi = login();
        click(navi, R.id.im_my);
        idle();
        click(navi, R.id.ll_my_codec);
        MyQRcodeActivity mine = next(navi, MyQRcodeActivity.class);
        Bitmap code = ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        // Reads the bitmap's ARGB pixels and decodes them with ZXing. The text after its first
        // seven characters must be "1", the value that the scan later passes as sickId.
        int w = code.getWidth(), h = code.getHeight();
        int[] pixels = new int[w * h];
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        assertEquals("1", text.substring(7));

        // The same 850 ms pause that submit uses precedes the next navigation tap.
        Thread.sleep(850);
        click(navi, R.id.im_home);
        idle();
        click(navi, R.id.pop);
        ((ViewGroup) popup().getContentView()).getChildAt(2).performClick();
        Intent scan = started(navi, CaptureActivity.class);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The scanner's camera is read by reflection, and its preview size is set to the bitmap's
        // size so that the frame below matches.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(w, h);
        camera.setParameters(parameters);
        // Builds a YUV 4:2:0 frame of w*h luminance bytes plus w*h/2 chroma bytes left at zero;
        // for example, a 200×200 code gives 60000 bytes. Luminance is taken from each pixel's low
        // (blue) byte.
        byte[] frame = new byte[w * h * 3 / 2];
        for (int i = 0; i < w * h; i++) frame[i] = (byte) (pixels[i] & 0xff);
        // Feeding the frame makes the scanner decode it, finish and report RESULT_OK.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

        // Delivering the scanner's result to the navigation screen starts the patient page for the
        // decoded id.
        shadowOf(navi).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals("1", started(navi, SickDetailActivity.class).getStringExtra("sickId"));
    }

    @Test
    public void requestNoteOverFortyCharsAndServerRefusalsKeepTheFormOpen() {
        login();
        SickDetailActivity sick = start(SickDetailActivity.class, new Intent().putExtra("sickId", "2"));
        waitFor(() -> text(sick.getWindow().getDecorView(), R.id.add_friend).contains("添加为我的好友"));
        click(sick, R.id.add_friend);
        FriendsRequestActivity request = next(sick, FriendsRequestActivity.class);
        // new String(new char[41]) gives 41 NUL characters, and replace turns them into 41 copies
        // of 好, one over the 40-character limit.
        type(request, R.id.et_apply_msg, new String(new char[41]).replace('\0', '好'));
        click(request, R.id.btn_send);
        assertEquals("备注不能超过40个字符", toast());
        // A padded two-character note passes the local check, but the server refuses it because a
        // request already exists, and the form stays open.
        type(request, R.id.et_apply_msg, "  你好  ");
        click(request, R.id.btn_send);
        waitFor(() -> "好友请求已存在，请等待确认".equals(toast()));
        assertTrue(!request.isFinishing());
    }
}
