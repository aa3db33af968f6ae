/*
 * Drives the main navigation screen under Robolectric: each test logs in through the inherited
 * helpers, acts on views by click, touch or typed text, then waits for asynchronous replies and
 * checks view state, started intents, popups, a stored preference and database rows. A few helpers
 * find a fragment's root view by class, read a MaskView's private metadata by reflection and tap
 * its confirm rectangle, so guide masks can be awaited and dismissed in turn. Steps within a test
 * are ordered on purpose: badges, masks and search results change as earlier steps run, so each
 * check relies on what came before it.
 */
package com.sec.health.health.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sec.health.health.patient.activitys.AddFriendActivity;
import com.sec.health.health.patient.activitys.CaptureActivity;
import com.sec.health.health.patient.activitys.ConsultDetailActivity;
import com.sec.health.health.patient.activitys.NaviActivity;
import com.sec.health.health.patient.activitys.NewFriendListActivity;
import com.sec.health.health.patient.activitys.PickMyDoctorActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.customview.MaskView;
import com.sec.health.health.patient.database.Friend;
import com.sec.health.health.patient.database.FriendDao;
import com.sec.health.health.patient.home.activities.ChooseModelActivity;
import com.sec.health.health.patient.home.activities.DoctorDetailActivity;
import com.sec.health.health.patient.home.activities.MoreDocMarkActivity;
import com.sec.health.health.patient.home.activities.MoreDocTopicActivity;
import com.sec.health.health.patient.home.activities.MoreDocVetActivity;
import com.sec.health.health.patient.home.activities.MoreSearchDocActivity;
import com.sec.health.health.patient.home.activities.MoreSearchSickActivity;
import com.sec.health.health.patient.home.activities.MoreSearchTopicActivity;
import com.sec.health.health.patient.home.activities.MoreSearchVetActivity;
import com.sec.health.health.patient.home.activities.MoreSickTopicActivity;
import com.sec.health.health.patient.home.activities.OverallSearchActivity;
import com.sec.health.health.patient.home.activities.SickDetailActivity;
import com.sec.health.health.patient.home.fragment.RecommendHomeFragment;
import com.sec.health.health.patient.my.MyFragment;
import com.sec.health.health.patient.my.activities.MyTopicActivity;
import com.sec.health.health.patient.rongyun.activity.FriendListActivity;
import com.sec.health.health.patient.topic.activities.AddConsultTopicActivity;
import com.sec.health.health.patient.topic.activities.TopicDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/** The main screen's jobs (tabs and badges, recommendations, search, the "+" menu, how to consult, IM). */
public class HomeJobsTest extends AppTest {

    /**
     * Takes the first fragment of the given class from the activity's fragment manager and returns
     * its root view; throws AssertionError rather than returning null, so callers can chain
     * findViewById directly.
     */
    private static View page(NaviActivity navi, Class<? extends Fragment> cls) {
        for (Fragment f : navi.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * Builds a condition for waitFor that holds only when a popup exists, is showing, hosts a
     * MaskView, and that mask's first description line equals firstLine. popup() is read again on
     * each poll because a later mask can replace the window between polls; Callable lets the
     * checked exception from meta() pass through.
     */
    private static Callable<Boolean> maskShowing(String firstLine) {
        return () -> popup() != null && popup().isShowing() && popup().getContentView() instanceof MaskView
                && firstLine.equals(meta((MaskView) popup().getContentView()).discriptions[0]);
    }

    /**
     * MaskView offers no accessor for its metadata here, so the private mMetaData field is read by
     * reflection; renaming that field makes getDeclaredField throw NoSuchFieldException.
     */
    private static MaskView.MetaData meta(MaskView mask) throws Exception {
        Field f = MaskView.class.getDeclaredField("mMetaData");
        f.setAccessible(true);
        return (MaskView.MetaData) f.get(mask);
    }

    /** Taps "我知道了" on the guide mask showing now. */
    private static void confirmMask() throws Exception {
        MaskView mask = (MaskView) popup().getContentView();
        Rect b = meta(mask).confirmButton;
        // A down event and then an up event 10 ms later, both at the centre of the confirm
        // rectangle, form one complete tap inside the button.
        mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, b.centerX(), b.centerY(), 0));
        mask.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, b.centerX(), b.centerY(), 0));
    }

    /**
     * If the id is not in the activity's layout, findViewById returns null and this throws,
     * failing the test instead of reading as hidden.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tabsSwitchPagesAndDotsShowWhatIsNew() throws Exception {
        NaviActivity navi = login();
        ViewPager pager = (ViewPager) navi.findViewById(R.id.viewPager);
        int[] tabs = {R.id.im_home, R.id.im_check, R.id.im_topic, R.id.im_discover, R.id.im_my};
        // Tabs are tapped from last to first, so every tap changes the page. Each tap is preceded
        // by an 810 ms sleep to stay outside the 800 ms window in which a repeated tap is ignored.
        // The expected page is the tab's array index: im_topic at index 2 gives page 2.
        for (int i = tabs.length - 1; i >= 0; i--) {
            Thread.sleep(810);
            click(navi, tabs[i]);
            idle();
            assertEquals(i, pager.getCurrentItem());
        }
        // After the sleep, the tap on im_check goes through and selects page 1. The tap on im_my
        // follows at once, falls inside the window and is dropped, so the page stays 1.
        Thread.sleep(810);
        click(navi, R.id.im_check);
        click(navi, R.id.im_my);
        assertEquals("a second tap within 800 ms is ignored", 1, pager.getCurrentItem());

        // The demo patient has new comments, a friend request, a consultation reply and a new plan.
        assertTrue(shown(navi, R.id.indicator_topic) && shown(navi, R.id.indicator_discover) && shown(navi, R.id.indicator_my));
        // The my page has its own dots for consultation replies and new plans, separate from the
        // dots on the tab bar.
        View my = page(navi, MyFragment.class);
        assertEquals(View.VISIBLE, my.findViewById(R.id.vet_indicator).getVisibility());
        assertEquals(View.VISIBLE, my.findViewById(R.id.recovery_indicator).getVisibility());

        // Opening the new-friend list clears only the discover dot, which is awaited because it
        // clears asynchronously; the topic dot must stay.
        start(NewFriendListActivity.class);
        waitFor(() -> !shown(navi, R.id.indicator_discover));
        assertTrue(shown(navi, R.id.indicator_topic));
    }

    @Test
    public void eachGuideMaskShowsOnce() throws Exception {
        NaviActivity navi = login();
        // Masks come in a fixed order: two on the home page, then one the first time the topic tab
        // opens. Each mask has to be confirmed before the next one can be awaited.
        waitFor(maskShowing("在首页开始咨询"));
        confirmMask();
        assertTrue(MyPreference.getIsRecommendHomeGuideShow());
        waitFor(maskShowing("选择自己的病症问题"));
        confirmMask();
        assertFalse(popup().isShowing());
        idle();
        click(navi, R.id.im_topic);
        waitFor(maskShowing("写一个话题"));
        confirmMask();
        // Keeps the last popup window so the check below can show that no new window was created.
        PopupWindow last = popup();
        assertFalse(last.isShowing());

        // A second NaviActivity opens the topic tab again; assertSame proves no new popup
        // appeared, so each guide mask shows only once.
        NaviActivity again = start(NaviActivity.class);
        idle();
        click(again, R.id.im_topic);
        idle();
        assertSame(last, popup());
    }

    @Test
    public void homeShowsRecommendedDoctorsAndTopicBanners() {
        NaviActivity navi = login();
        View home = page(navi, RecommendHomeFragment.class);
        ListView doctors = (ListView) home.findViewById(R.id.recommend_doctor_list);
        waitFor(() -> doctors.getAdapter() != null);
        // The demo data gives three recommended doctors. The first has id 1001, as the click below
        // checks, and the third carries the helper mark.
        assertEquals(3, doctors.getAdapter().getCount());
        View first = doctors.getAdapter().getView(0, null, doctors);
        assertEquals("陈建国", text(first, R.id.name));
        assertEquals("深圳市人民医院康复科", text(first, R.id.hospital));
        assertEquals(View.VISIBLE, doctors.getAdapter().getView(2, null, doctors).findViewById(R.id.is_helper).getVisibility());
        // performItemClick with position 0 triggers the list's item-click listener just as a user
        // tap would.
        doctors.performItemClick(first, 0, 0);
        DoctorDetailActivity doctor = next(navi, DoctorDetailActivity.class);
        assertEquals("1001", doctor.getIntent().getStringExtra("doctorId"));

        ViewPager banners = (ViewPager) home.findViewById(R.id.viewPager);
        // The tap is made only once a banner page exists and has a tag; clicking earlier could
        // leave nothing to open.
        waitFor(() -> banners.getChildCount() > 0 && banners.getChildAt(0).getTag() != null);
        banners.getChildAt(0).performClick();
        assertEquals("1", started(navi, TopicDetailActivity.class).getStringExtra("topicId"));
    }

    @Test
    public void homeLeftBeforeItsTopicsArriveStopsItsBanners() {
        NaviActivity navi = login();
        // Assumes the home fragment is first in the manager; the cast fails otherwise.
        RecommendHomeFragment home = (RecommendHomeFragment) navi.getSupportFragmentManager().getFragments().get(0);
        ViewPager banners = (ViewPager) home.getView().findViewById(R.id.viewPager);
        Instrumentation i = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming returns to the home page. The loop runs main-looper tasks one at a
        // time until the fragment reports resumed, so its request for topics is sent but the reply
        // is not yet handled.
        i.callActivityOnPause(navi);
        i.callActivityOnResume(navi);
        while (!home.isResumed()) shadowOf(Looper.getMainLooper()).runOneTask(); // back on the home page, which asks for its topics again
        i.callActivityOnStop(navi);
        // The activity is stopped and destroyed before that reply is processed.
        i.callActivityOnDestroy(navi); // and gone (logged out) before they arrive
        idle();
        int shown = banners.getCurrentItem();
        // Advancing the main looper six seconds would let any banner timer move the pager; the
        // page index must stay the same after the screen is gone.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(shown, banners.getCurrentItem());
    }

    @Test
    public void recreatedListScreensKeepOneList() throws Exception {
        login();
        Class<?>[] screens = {MoreDocMarkActivity.class, MoreDocTopicActivity.class, MoreDocVetActivity.class, MoreSearchDocActivity.class,
                MoreSearchSickActivity.class, MoreSearchTopicActivity.class, MoreSearchVetActivity.class, MoreSickTopicActivity.class, MyTopicActivity.class};
        // Each list screen is built with param "1001", started, and re-created while its request
        // is still in flight. Afterwards the fragments whose id is fragment_container are counted:
        // exactly one is expected, so a screen that adds its list fragment again after restore
        // would count two.
        for (Class<?> cls : screens) {
            @SuppressWarnings("unchecked")
            ActivityController<FragmentActivity> c = Robolectric.buildActivity((Class<FragmentActivity>) cls, new Intent().putExtra("param", "1001")).create().start();
            Thread.sleep(300); // the list it asked for arrives after the screen is re-created
            c.recreate();
            int lists = 0;
            for (Fragment f : c.get().getSupportFragmentManager().getFragments()) if (f.getId() == R.id.fragment_container) lists++;
            assertEquals(cls.getSimpleName(), 1, lists);
        }
    }

    @Test
    public void searchShowsMatchesAndEachRowOpensItsScreen() {
        NaviActivity navi = login();
        page(navi, RecommendHomeFragment.class).findViewById(R.id.search).performClick();
        OverallSearchActivity search = next(navi, OverallSearchActivity.class);
        // Once text is typed, the action bar's right text reads 搜索; tapping it runs the search for
        // the typed query.
        type(search, R.id.et_search, "膝关节");
        assertEquals("搜索", text(search.getWindow().getDecorView(), R.id.action_right_txt));
        click(search, R.id.action_right_txt);
        LinearLayout vets = (LinearLayout) search.findViewById(R.id.vets_container);
        waitFor(() -> vets.getChildCount() > 0);
        // For 膝关节 there is exactly one matching consultation and no matching patient, so the
        // friends section stays hidden.
        assertEquals(1, vets.getChildCount());
        assertEquals("膝关节术后三个月仍有肿胀", text(vets.getChildAt(0), R.id.title));
        assertFalse(shown(search, R.id.friends));
        vets.getChildAt(0).performClick();
        assertEquals("1", started(search, ConsultDetailActivity.class).getStringExtra("id"));
        ((LinearLayout) search.findViewById(R.id.docs_container)).getChildAt(0).performClick();
        assertEquals("1001", started(search, DoctorDetailActivity.class).getStringExtra("doctorId"));
        LinearLayout topics = (LinearLayout) search.findViewById(R.id.topics_container);
        assertEquals("膝关节置换术后康复训练要点", text(topics.getChildAt(0), R.id.title));
        topics.getChildAt(0).performClick();
        assertEquals("1", started(search, TopicDetailActivity.class).getStringExtra("topicId"));
        // The more-doctors link passes the current query on as param.
        click(search, R.id.more_docs);
        assertEquals("膝关节", started(search, MoreSearchDocActivity.class).getStringExtra("param"));

        // A new query on the same screen replaces the earlier results. 肩周炎 matches a patient,
        // whose row opens the patient detail with sickId 2.
        type(search, R.id.et_search, "肩周炎");
        click(search, R.id.action_right_txt);
        LinearLayout friends = (LinearLayout) search.findViewById(R.id.friends_container);
        waitFor(() -> friends.getChildCount() > 0);
        assertEquals("李华", text(friends.getChildAt(0), R.id.name));
        friends.getChildAt(0).performClick();
        assertEquals("2", started(search, SickDetailActivity.class).getStringExtra("sickId"));

        // A query that matches nothing hides every section. Only the friends section is awaited;
        // the other three are then checked at once.
        type(search, R.id.et_search, "没有这样的内容");
        click(search, R.id.action_right_txt);
        waitFor(() -> !shown(search, R.id.friends));
        assertFalse(shown(search, R.id.vets) || shown(search, R.id.docs) || shown(search, R.id.topics));
    }

    @Test
    public void moreLinksListAllMatchesOfTheirKind() {
        NaviActivity navi = login();
        page(navi, RecommendHomeFragment.class).findViewById(R.id.search).performClick();
        OverallSearchActivity search = next(navi, OverallSearchActivity.class);
        // The shorter query 膝 matches more than the inline rows show: the more-consultations
        // screen lists two, and the second has id 2.
        type(search, R.id.et_search, "膝");
        click(search, R.id.action_right_txt);
        waitFor(() -> ((LinearLayout) search.findViewById(R.id.vets_container)).getChildCount() > 0);

        click(search, R.id.more_vets);
        MoreSearchVetActivity vets = next(search, MoreSearchVetActivity.class);
        LinearLayout rows = (LinearLayout) vets.findViewById(R.id.list_container);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("更多诊疗", text(vets.getWindow().getDecorView(), R.id.text_title));
        assertEquals("屈膝角度到多少算正常", text(rows.getChildAt(1), R.id.title));
        rows.getChildAt(1).performClick();
        assertEquals("2", started(vets, ConsultDetailActivity.class).getStringExtra("id"));

        click(search, R.id.more_docs);
        MoreSearchDocActivity docs = next(search, MoreSearchDocActivity.class);
        LinearLayout docRows = (LinearLayout) docs.findViewById(R.id.list_container);
        waitFor(() -> docRows.getChildCount() == 1);
        assertEquals("陈建国", text(docRows.getChildAt(0), R.id.name));
        docRows.getChildAt(0).performClick();
        assertEquals("1001", started(docs, DoctorDetailActivity.class).getStringExtra("doctorId"));

        click(search, R.id.more_topics);
        MoreSearchTopicActivity topics = next(search, MoreSearchTopicActivity.class);
        LinearLayout topicRows = (LinearLayout) topics.findViewById(R.id.list_container);
        waitFor(() -> topicRows.getChildCount() == 1);
        assertTrue(text(topicRows.getChildAt(0), R.id.from).contains("陈建国"));
        topicRows.getChildAt(0).performClick();
        assertEquals("1", started(topics, TopicDetailActivity.class).getStringExtra("topicId"));

        // Patients only match the second query, so it is searched again before the more-friends
        // link is used.
        type(search, R.id.et_search, "肩周炎");
        click(search, R.id.action_right_txt);
        waitFor(() -> ((LinearLayout) search.findViewById(R.id.friends_container)).getChildCount() > 0);
        click(search, R.id.more_friends);
        MoreSearchSickActivity sicks = next(search, MoreSearchSickActivity.class);
        LinearLayout sickRows = (LinearLayout) sicks.findViewById(R.id.list_container);
        waitFor(() -> sickRows.getChildCount() == 1);
        assertEquals("肩周炎", text(sickRows.getChildAt(0), R.id.type));
        sickRows.getChildAt(0).performClick();
        assertEquals("2", started(sicks, SickDetailActivity.class).getStringExtra("sickId"));
    }

    @Test
    public void plusMenuOpensAddFriendGroupChatAndScanAndAScanOpensItsPerson() {
        NaviActivity navi = login();
        View pop = page(navi, RecommendHomeFragment.class).findViewById(R.id.pop);
        Class<?>[] screens = {AddFriendActivity.class, FriendListActivity.class, CaptureActivity.class};
        // Menu items map by index to screens. The first two start with a plain intent and are
        // checked through started(); the third, scan, starts CaptureActivity for a result, which
        // is read after the loop.
        for (int i = 0; i < screens.length; i++) {
            pop.performClick();
            ((LinearLayout) popup().getContentView()).getChildAt(i).performClick();
            assertFalse(popup().isShowing());
            if (i < 2) started(navi, screens[i]);
        }
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(navi).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The request code must be the fragment's own constant, or the fragment's result handling
        // would not recognise the scan.
        assertEquals(RecommendHomeFragment.REQUEST_CODE_SOYISAO, scan.requestCode);
        // Two unusable results follow: "reha01" with no id after "?", and an empty intent. Neither
        // is expected to open a screen, so the next started screen is the one opened for
        // "reha01?1001".
        shadowOf(navi).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "reha01"));
        shadowOf(navi).receiveResult(scan.intent, Activity.RESULT_OK, new Intent());

        shadowOf(navi).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "reha01?1001"));
        DoctorDetailActivity doctor = next(navi, DoctorDetailActivity.class);
        assertEquals("1001", doctor.getIntent().getStringExtra("doctorId"));
        waitFor(() -> describe(doctor.getWindow().getDecorView()).contains("陈建国"));

        // The "reha02?" prefix carries a patient id, here 2, which opens that patient's detail.
        shadowOf(navi).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "reha02?2"));
        SickDetailActivity sick = next(navi, SickDetailActivity.class);
        waitFor(() -> describe(sick.getWindow().getDecorView()).contains("李华"));
    }

    @Test
    public void startConsultLeadsToMyDoctorOrToAllTherapists() {
        NaviActivity navi = login();
        page(navi, RecommendHomeFragment.class).findViewById(R.id.consult_im).performClick();
        ChooseModelActivity choose = next(navi, ChooseModelActivity.class);

        // consult_one leads to picking the patient's own doctor; consult_all opens the help-topic
        // editor titled 求助咨询.
        click(choose, R.id.consult_one);
        started(choose, PickMyDoctorActivity.class);
        click(choose, R.id.consult_all);
        AddConsultTopicActivity ask = next(choose, AddConsultTopicActivity.class);
        assertEquals("求助咨询", text(ask.getWindow().getDecorView(), R.id.text_title));
    }

    @Test
    public void imPushAndUpdateRunAndAnUnknownChatUserIsResolvedIntoTheFriendTable() throws Exception {
        // The static listener is cleared first so the assertion proves that logging in sets it
        // again.
        RongIMClient.listener = null;
        NaviActivity navi = login();
        assertNotNull("connected, receive listener set", RongIMClient.listener);

        // userInfoProvider is a private static field of RongIM, so it is read by reflection with a
        // null target.
        Field f = RongIM.class.getDeclaredField("userInfoProvider");
        f.setAccessible(true);
        RongIM.UserInfoProvider provider = (RongIM.UserInfoProvider) f.get(null);
        // For an unknown user the provider first answers with the id itself as the name, "2".
        // Resolving that user then stores a Friend row holding the fetched name, and later lookups
        // return 李华.
        assertEquals("2", provider.getUserInfo("2").getName());
        FriendDao dao = ReHaApplication.getDaoSession(navi).getFriendDao();
        // A one-element array lets the lambda hand back the row it found, since lambdas can only
        // capture effectively final locals.
        Friend[] row = new Friend[1];
        waitFor(() -> (row[0] = dao.queryBuilder().where(FriendDao.Properties.FriendId.eq("2")).unique()) != null);
        assertEquals("李华", row[0].getFriendName());
        assertEquals("李华", provider.getUserInfo("2").getName());
    }
}
