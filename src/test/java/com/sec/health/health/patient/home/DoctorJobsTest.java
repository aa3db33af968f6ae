/*
 * Drives the logged-in app through doctor and patient detail pages and checks what they show and
 * where their rows lead against fixed expected values. Each test starts from login() and walks
 * from one activity to the next, reaching doctors through homeDoctor and patients through the
 * friend or follow list. tap spaces out clicks on one page so the detail pages accept them. The
 * follow test runs in order: it follows a doctor, reopens the page to see the follow kept, reads
 * the follow list, then unfollows a patient and reopens again.
 */
package com.sec.health.health.patient.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.health.health.patient.AppTest;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.activitys.AssessDetailActivity;
import com.sec.health.health.patient.activitys.ConsultDetailActivity;
import com.sec.health.health.patient.activitys.NaviActivity;
import com.sec.health.health.patient.discover.MyFriendListActivity;
import com.sec.health.health.patient.home.activities.DoctorDetailActivity;
import com.sec.health.health.patient.home.activities.MoreDocMarkActivity;
import com.sec.health.health.patient.home.activities.MoreDocTopicActivity;
import com.sec.health.health.patient.home.activities.MoreDocVetActivity;
import com.sec.health.health.patient.home.activities.MoreIntroductionActivity;
import com.sec.health.health.patient.home.activities.MoreSickTopicActivity;
import com.sec.health.health.patient.home.activities.SickDetailActivity;
import com.sec.health.health.patient.my.activities.MyFocusActivity;
import com.sec.health.health.patient.topic.activities.TopicDetailActivity;

import org.junit.Test;

/** Doctor and patient pages, their "more" lists, and follows. */
public class DoctorJobsTest extends AppTest {

    /** Opens the doctor at this row of the home page's recommended doctors. */
    private static DoctorDetailActivity homeDoctor(NaviActivity navi, int row) {
        ListView docs = (ListView) navi.findViewById(R.id.recommend_doctor_list);
        // Waits until the adapter holds more than row items, because clicking a row that has not
        // loaded would open nothing; row 1 needs at least two doctors.
        waitFor(() -> docs.getAdapter() != null && docs.getAdapter().getCount() > row);
        // The clicked view is passed as null, and row serves as both position and id.
        docs.performItemClick(null, row, row);
        DoctorDetailActivity d = next(navi, DoctorDetailActivity.class);
        // Waits for a non-empty name so callers can read the page's fields without waiting again.
        waitFor(() -> text(d.getWindow().getDecorView(), R.id.doc_name).length() > 0);
        return d;
    }

    /**
     * 850 ms leaves 50 ms over that gap, so use this for any second click on the same page, such
     * as the four more_* links tapped in a row.
     */
    private static void tap(Activity a, int id) throws InterruptedException {
        Thread.sleep(850); // the detail pages drop taps less than 800 ms apart
        click(a, id);
    }

    /**
     * Rows are added to list_container after the page opens; getChildAt(0) on an empty container
     * gives null, hence the wait.
     */
    private static View firstRow(Activity more) {
        LinearLayout rows = (LinearLayout) more.findViewById(R.id.list_container);
        waitFor(() -> rows.getChildCount() > 0);
        return rows.getChildAt(0);
    }

    @Test
    public void doctorPageShowsServerDataAndLeadsToItsLists() throws Exception {
        // Row 1 is the second recommended doctor, and every assert below depends on which doctor
        // sits there.
        DoctorDetailActivity d = homeDoctor(login(), 1);
        View root = d.getWindow().getDecorView();
        assertEquals("刘敏", text(root, R.id.doc_name));
        assertEquals("实名认证", text(root, R.id.auth));
        // The three counts are joined with | so a failure shows all three at once: 1 patient, 1
        // consult, 2 fans.
        assertEquals("1|1|2", text(root, R.id.sick_num) + "|" + text(root, R.id.vet_num) + "|" + text(root, R.id.fans_num));
        assertEquals(3, ((ViewGroup) d.findViewById(R.id.tags_container)).getChildCount());
        Spanned add = (Spanned) ((TextView) d.findViewById(R.id.add_doctor)).getText();
        assertTrue(add.toString().contains("添加为我的医生"));
        // The add button's text is a Spanned whose first ImageSpan must have been built from
        // ic_html_add, which Robolectric's drawable shadow records.
        assertEquals(R.drawable.ic_html_add, shadowOf(add.getSpans(0, add.length(), ImageSpan.class)[0].getDrawable()).getCreatedFromResId());
        assertTrue(describe(d.findViewById(R.id.vets_container)).contains("站立时总是向左倾"));
        assertTrue(describe(d.findViewById(R.id.topics_container)).contains("中风后如何进行平衡训练"));

        ((ViewGroup) d.findViewById(R.id.marks_container)).getChildAt(0).performClick();
        // The first mark row on the page itself passes its text as marksContent, while the more
        // list below passes the score as marks.
        assertEquals("刘医生讲解很细致，训练后好多了", started(d, AssessDetailActivity.class).getStringExtra("marksContent"));

        // All four more_* links are tapped on d, which stays the page under test between them.
        tap(d, R.id.more_introduction);
        assertTrue(describe(next(d, MoreIntroductionActivity.class).getWindow().getDecorView()).contains("神经康复方向"));

        tap(d, R.id.more_vets);
        MoreDocVetActivity vets = next(d, MoreDocVetActivity.class);
        firstRow(vets).performClick();
        // getStringExtra gives null if the id was put as a number, so this also checks that it
        // travels as a String.
        assertEquals("3", started(vets, ConsultDetailActivity.class).getStringExtra("id"));

        tap(d, R.id.more_topics);
        MoreDocTopicActivity topics = next(d, MoreDocTopicActivity.class);
        assertTrue(describe(firstRow(topics)).contains("中风后如何进行平衡训练"));
        firstRow(topics).performClick();
        assertEquals("2", started(topics, TopicDetailActivity.class).getStringExtra("topicId"));

        tap(d, R.id.more_marks);
        MoreDocMarkActivity marks = next(d, MoreDocMarkActivity.class);
        assertTrue(describe(firstRow(marks)).contains("王芳"));
        firstRow(marks).performClick();
        assertEquals("4.5", started(marks, AssessDetailActivity.class).getStringExtra("marks"));
    }

    @Test
    public void patientPageShowsProfileAndAllTopics() throws Exception {
        NaviActivity navi = login();
        click(navi, R.id.im_discover);
        idle();
        click(navi, R.id.tv_my_friends);
        MyFriendListActivity friends = next(navi, MyFriendListActivity.class);
        clickRow((ListView) friends.findViewById(R.id.de_ui_friend_list), "王芳");
        SickDetailActivity s = next(friends, SickDetailActivity.class);
        View root = s.getWindow().getDecorView();
        // Only the name is waited for; type, sex and address are read right after, so they must be
        // filled by then.
        waitFor(() -> text(root, R.id.name).length() > 0);
        assertEquals("王芳 [中风后遗症] 女 北京·北京", text(root, R.id.name) + " " + text(root, R.id.type) + " "
                + text(root, R.id.sex) + " " + text(root, R.id.address));
        assertTrue(describe(s.findViewById(R.id.topics_container)).contains("我的中风康复经历"));

        tap(s, R.id.more_topics);
        MoreSickTopicActivity more = next(s, MoreSickTopicActivity.class);
        firstRow(more).performClick();
        // The patient's more list leads to topic 3, while the doctor's led to topic 2.
        assertEquals("3", started(more, TopicDetailActivity.class).getStringExtra("topicId"));
    }

    @Test
    public void followStaysOnReopeningAndMyFollowsListsAToZ() throws Exception {
        NaviActivity navi = login();
        DoctorDetailActivity d = homeDoctor(navi, 1);
        // Expects the doctor not yet followed, with 2 fans as in the first test; a follow left
        // over from an earlier run fails here.
        assertEquals("+关注", text(d.getWindow().getDecorView(), R.id.focus_txt));
        tap(d, R.id.focus);
        waitFor(() -> "已关注".equals(text(d.getWindow().getDecorView(), R.id.focus_txt)));
        // Following raises the fan count from 2 to 3.
        assertEquals("3", text(d.getWindow().getDecorView(), R.id.fans_num));
        // A new page started from the same intent must load the follow and the count of 3 again,
        // so this checks that they are kept and not just shown on the old page.
        DoctorDetailActivity again = start(DoctorDetailActivity.class, d.getIntent());
        waitFor(() -> "3".equals(text(again.getWindow().getDecorView(), R.id.fans_num)));
        assertEquals("已关注", text(again.getWindow().getDecorView(), R.id.focus_txt));

        // Same 850 ms gap as tap, here before clicking a tab on navi.
        Thread.sleep(850);
        click(navi, R.id.im_my);
        idle();
        click(navi, R.id.ll_my_focus);
        MyFocusActivity focus = next(navi, MyFocusActivity.class);
        ListView list = (ListView) focus.findViewById(R.id.de_ui_friend_list);
        // The loop below reads exactly six rows, so any other count keeps waiting.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        StringBuilder rows = new StringBuilder();
        // getView with a null convertView builds each row fresh, so rows off screen are read too.
        for (int i = 0; i < 6; i++) rows.append(describe(list.getAdapter().getView(i, null, list))).append(";");
        // The regex wants, in order, a C row with one expected name, an L row with the doctor and
        // a W row with the patient, each closed by ';'; other rows may fall between, so it checks
        // A-to-Z grouping rather than every row. The joined rows are the failure message.
        assertTrue(rows.toString(), rows.toString().matches("C.*陈建国.*;L.*刘敏.*;W.*王芳.*"));

        clickRow(list, "王芳");
        SickDetailActivity s = next(focus, SickDetailActivity.class);
        // The patient starts followed, so this tap unfollows, and the reopened page must show the
        // unfollow too.
        waitFor(() -> "已关注".equals(text(s.getWindow().getDecorView(), R.id.focus_txt)));
        tap(s, R.id.focus);
        waitFor(() -> "+关注".equals(text(s.getWindow().getDecorView(), R.id.focus_txt)));
        SickDetailActivity reopened = start(SickDetailActivity.class, s.getIntent());
        waitFor(() -> "+关注".equals(text(reopened.getWindow().getDecorView(), R.id.focus_txt)));
    }
}
