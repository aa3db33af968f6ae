/*
 * Robolectric tests that drive the check tab's body map and the angle measurer through AppTest's
 * helpers against the test server. checkTab opens the tab and draws CheckView off screen so that
 * its tap regions exist. tapArea and tapLabel turn design coordinates into screen points scaled by
 * width / 720, and tap sends a down and an up at one spot. Choosing a tag or a training opens
 * RecommendTreatmentActivity, whose topic and doctor sections and "more" screens are checked
 * against server data, part of it added by newTopic. drawn records MeasureView's canvas calls so
 * the measure tests can compare dots, lines and the angle text.
 */
package com.sec.health.health.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sec.health.health.patient.activitys.MeasureActivity;
import com.sec.health.health.patient.activitys.NaviActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.base.Settings;
import com.sec.health.health.patient.beans.TagInfo;
import com.sec.health.health.patient.check.CheckFragment;
import com.sec.health.health.patient.check.MetaData;
import com.sec.health.health.patient.check.RecommendDocActivity;
import com.sec.health.health.patient.check.RecommendTopicActivity;
import com.sec.health.health.patient.check.RecommendTreatmentActivity;
import com.sec.health.health.patient.common.DataManager;
import com.sec.health.health.patient.customview.CheckView;
import com.sec.health.health.patient.customview.MeasureView;
import com.sec.health.health.patient.database.RehaMetaData;
import com.sec.health.health.patient.home.activities.DoctorDetailActivity;
import com.sec.health.health.patient.topic.activities.TopicDetailActivity;
import com.sec.health.health.patient.util.ObjectAndFileUtil;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The check and measure jobs: the body map, recommended treatment and its "more" lists, the angle measure. */
public class CheckJobsTest extends AppTest {

    /** The check tab's body map, drawn as the device draws it on showing (its tap areas come from drawing). */
    private static CheckView checkTab(NaviActivity navi) {
        // Fragments are searched after idle() so the tab switch has been committed; the first
        // CheckFragment found supplies the body view.
        click(navi, R.id.im_check);
        idle();
        for (Fragment f : navi.getSupportFragmentManager().getFragments()) {
            if (f instanceof CheckFragment) {
                CheckView body = (CheckView) f.getView().findViewById(R.id.img);
                // Drawing onto a bitmap of the view's own size runs CheckView's drawing code,
                // which the comment above ties to its tap areas; without this draw the taps below
                // would hit nothing.
                body.draw(new Canvas(Bitmap.createBitmap(body.getWidth(), body.getHeight(), Bitmap.Config.ARGB_8888)));
                return body;
            }
        }
        // Reached only when no CheckFragment is attached after the tab click.
        throw new AssertionError("no check tab");
    }

    private static void press(View v, int action, float x, float y) {
        // Down time, event time and meta state are all 0; dispatchTouchEvent runs the view's touch
        // handling at once, on this thread.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void tap(View v, float x, float y) {
        // A down and an up at the same point with no move in between; the popUp test shows that an
        // up moved by a text size is not taken as a tap.
        press(v, MotionEvent.ACTION_DOWN, x, y);
        press(v, MotionEvent.ACTION_UP, x, y);
    }

    /** Taps the marker of a body area (keys 2 to 13), scaled from the 720 px design as CheckView draws it. */
    private static void tapArea(CheckView body, int key) {
        // Only the first point listed for the key is used. Example: a 1080 px wide view gives
        // ratio 1.5, so a design point (100, 200) is tapped at (155, 305), 5 px right of and below
        // the scaled point.
        MetaData.Point p = MetaData.points.get(key).get(0);
        float ratio = body.getWidth() / 720f;
        tap(body, p.x * ratio + 5, p.y * ratio + 5);
    }

    /** Taps the n-th training label (key -n); CheckView stacks them from y 587 of the design, left edge at 40 px. */
    private static void tapLabel(CheckView body, int n) {
        float text = body.getResources().getDimensionPixelSize(R.dimen.checkview_txt_size);
        // The design y is scaled like the areas, then each earlier label adds 10 + text size + 12
        // px. Example: at width 720, with a design y of 587 and a 30 px text size, label 3 gets
        // top 587 + 2 * 52 = 691 and is tapped at (50, 696).
        float top = MetaData.FIRST_LABEL_POSITION.y * body.getWidth() / 720f + (n - 1) * (10 + text + 12);
        tap(body, 50, top + 5);
    }

    /** Another topic on the server, tagged with tagId, written as the demo patient. */
    private void newTopic(String title, String tagId) throws Exception {
        // The token comes from MyPreference, so this only works after login(); title and content
        // are URL-encoded as UTF-8, and topicKind is fixed at 2.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/topic/createNewTopic").openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(("oprToken=" + MyPreference.getToken() + "&topicKind=2&topicTag=" + tagId + "&topicTitle="
                    + URLEncoder.encode(title, "UTF-8") + "&topicContent=" + URLEncoder.encode("每天坚持", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request, so a failed create stops the test here
        // rather than showing up later as a wrong count.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    @Test
    public void bodyAreaShowsItsTagsAndATagOrTrainingOpensItsRecommendation() {
        NaviActivity navi = login();
        CheckView body = checkTab(navi);

        // Area 7's popup lists its two tags followed by the cancel item.
        tapArea(body, 7);
        assertTrue(popup().isShowing());
        assertEquals("膝关节置换 | 半月板损伤 | 取消 |", describe(popup().getContentView()));
        LinearLayout items = (LinearLayout) popup().getContentView().findViewById(R.id.container);
        // Child 2 is the row for the second tag; clicking it closes the popup and opens the
        // recommendation for tag 72, with that tag's name as the type.
        items.getChildAt(2).performClick();
        assertFalse(popup().isShowing());
        RecommendTreatmentActivity rec = next(navi, RecommendTreatmentActivity.class);
        assertEquals("72", rec.getIntent().getStringExtra("tagId"));
        assertEquals("推荐指导", text(rec.getWindow().getDecorView(), R.id.text_title));
        assertEquals("半月板损伤", text(rec.getWindow().getDecorView(), R.id.type));

        // A training label opens the same activity with its label number as tagId, here 3.
        tapLabel(body, 3);
        rec = next(navi, RecommendTreatmentActivity.class);
        assertEquals("3", rec.getIntent().getStringExtra("tagId"));
        assertEquals("认知训练", text(rec.getWindow().getDecorView(), R.id.type));
    }

    @Test
    public void popUpClosesOnCancelAndTagsNotLoadedSayLoadingFailed() {
        NaviActivity navi = login();
        CheckView body = checkTab(navi);
        tapArea(body, 11);
        assertEquals("肩周炎 | 取消 |", describe(popup().getContentView()));
        popup().getContentView().findViewById(R.id.cancel).performClick();
        assertFalse(popup().isShowing());
        // Neither a press outside every area nor one released a text size away counts as a tap.
        tap(body, body.getWidth() - 5, body.getHeight() - 5);
        MetaData.Point p = MetaData.points.get(7).get(0);
        float ratio = body.getWidth() / 720f, drift = body.getResources().getDimensionPixelSize(R.dimen.checkview_txt_size);
        // Down on area 7's marker and up one text size to the right: the pair is rejected, so no
        // popup shows and no activity starts.
        press(body, MotionEvent.ACTION_DOWN, p.x * ratio + 5, p.y * ratio + 5);
        press(body, MotionEvent.ACTION_UP, p.x * ratio + 5 + drift, p.y * ratio + 5);
        assertFalse(popup().isShowing());
        assertNull(shadowOf(navi).getNextStartedActivity());

        // The cached tag list is kept before its file is deleted; the finally block writes it back
        // and notifies DataManager so later tests still find tags.
        ArrayList<TagInfo> tags = DataManager.get().getCategoryTag();
        try {
            ObjectAndFileUtil.deleteFile("category_tag.dat");
            // With the file gone and DataManager notified, a tap on an area gets no tags: the
            // toast says 加载失败 and the earlier popup instance stays closed instead of a new one
            // opening.
            DataManager.get().notifyDataSetChanged();
            PopupWindow before = popup();
            tapArea(body, 7);
            assertEquals("加载失败", toast());
            assertTrue(popup() == before && !before.isShowing());
        } finally {
            ObjectAndFileUtil.object2File(tags, "category_tag.dat");
            DataManager.get().notifyDataSetChanged();
        }
    }

    @Test
    public void recommendationShowsThreeTopicsAndTheDoctorsAndMoreShowsThemAll() throws Exception {
        NaviActivity navi = login();
        // Eleven new topics under tag 71, plus the one tagged before the test, make the 12 that
        // the lines below count on.
        for (int i = 1; i <= 11; i++) newTopic("膝关节康复日记" + i, "71");
        // In area 7's popup, child 0 (clicked on the next line) is the tag the new topics were
        // filed under.
        tapArea(checkTab(navi), 7);
        ((LinearLayout) popup().getContentView().findViewById(R.id.container)).getChildAt(0).performClick();
        RecommendTreatmentActivity rec = next(navi, RecommendTreatmentActivity.class);
        // The topics section becomes visible only once the recommendation has loaded; waiting for
        // it avoids reading an empty container.
        waitFor(() -> rec.findViewById(R.id.topics).getVisibility() == View.VISIBLE);

        // 12 topics carry the tag: three are shown, dividers between them.
        LinearLayout topics = (LinearLayout) rec.findViewById(R.id.topics_container);
        // Three topic rows with a divider between each pair: 3 + 2 = 5 children.
        assertEquals(5, topics.getChildCount());
        String title = text(topics.getChildAt(0), R.id.title);
        assertTrue(title, title.startsWith("膝关节康复日记"));
        assertEquals("经验分享", text(topics.getChildAt(0), R.id.topic_kind));
        // The tag name on a row fills in later than its title, hence a separate wait.
        waitFor(() -> describe(topics.getChildAt(0)).contains("膝关节置换"));
        topics.getChildAt(0).performClick();
        // title.substring(7) drops the seven-character prefix and leaves the number i; the new
        // topics' ids are expected to follow six existing ones, so diary 3 should open topicId 9.
        assertEquals("" + (6 + Integer.parseInt(title.substring(7))), started(rec, TopicDetailActivity.class).getStringExtra("topicId"));

        ListView docs = (ListView) rec.findViewById(R.id.docs_container);
        // Only one doctor is recommended for this tag, and clicking its row opens
        // DoctorDetailActivity with id 1001.
        assertEquals(1, docs.getAdapter().getCount());
        View doc = docs.getAdapter().getView(0, null, docs);
        assertEquals("陈建国", text(doc, R.id.name));
        docs.performItemClick(doc, 0, 0);
        assertEquals("1001", started(rec, DoctorDetailActivity.class).getStringExtra("doctorId"));

        click(rec, R.id.more_topics);
        RecommendTopicActivity more = next(rec, RecommendTopicActivity.class);
        ListView list = (ListView) more.findViewById(R.id.list_view);
        // The first page holds 10 topics.
        waitFor(() -> list.getCount() == 10);
        assertEquals("推荐话题", text(more.getWindow().getDecorView(), R.id.text_title));
        // Scrolling to the end brings the next page, and after it nothing more.
        list.setSelection(9);
        waitFor(() -> list.getCount() == 12);
        list.setSelection(11);
        idle();
        assertEquals(12, list.getCount());
        View last = list.getAdapter().getView(11, null, list);
        // The last row is the topic tagged before the test, id 1, listed after the eleven new
        // ones.
        assertEquals("膝关节置换术后康复训练要点", text(last, R.id.title));
        list.performItemClick(last, 11, 11);
        assertEquals("1", started(more, TopicDetailActivity.class).getStringExtra("topicId"));

        // more_docs sits on the recommendation screen, so this click goes back to rec rather than
        // to the topic list.
        click(rec, R.id.more_docs);
        RecommendDocActivity moreDocs = next(rec, RecommendDocActivity.class);
        ListView docList = (ListView) moreDocs.findViewById(R.id.list_view);
        waitFor(() -> docList.getCount() == 1);
        View row = docList.getAdapter().getView(0, null, docList);
        assertEquals("陈建国 | 主任医师 | 深圳市人民医院康复科 |", describe(row));
        docList.performItemClick(row, 0, 0);
        assertEquals("1001", started(moreDocs, DoctorDetailActivity.class).getStringExtra("doctorId"));
    }

    @Test
    public void tagWithNothingRecommendedShowsNoSectionsAndAFailedReplySaysLoadingFailed() {
        login();
        // Tag 42 has no topics and no doctors, so both sections stay GONE.
        Intent intent = new Intent().putExtra("tagId", "42").putExtra("tagName", "慢阻肺");
        RecommendTreatmentActivity rec = start(RecommendTreatmentActivity.class, intent);
        idle();
        assertEquals(View.GONE, rec.findViewById(R.id.topics).getVisibility());
        assertEquals(View.GONE, rec.findViewById(R.id.docs).getVisibility());

        // Pointing reha.api at /gone makes the requests of the activity started next fail, which
        // shows the 加载失败 toast and keeps its topics section hidden.
        System.setProperty("reha.api", server.baseUrl() + "/gone");
        RecommendTreatmentActivity failed = start(RecommendTreatmentActivity.class, intent);
        waitFor(() -> "加载失败".equals(toast()));
        assertEquals(View.GONE, failed.findViewById(R.id.topics).getVisibility());
    }

    /** What MeasureView draws: its dots (two rings each), its lines and the angle text. */
    private static List<String> drawn(View v) {
        // The anonymous Canvas records draw calls, in the order MeasureView makes them, instead of
        // just painting.
        List<String> out = new ArrayList<>();
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                // Only arcs wider than 20 px are recorded, which leaves out a dot's smaller ring
                // so that each dot appears once.
                if (oval.width() > 20) out.add("dot");
            }

            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                out.add("line");
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.add(text);
            }
        });
        return out;
    }

    @Test
    public void measureGivesTheAngleOfThreeTapsAndItsButtonsWorkOnTheAutoLoginRow() {
        MeasureActivity measure = start(MeasureActivity.class);
        MeasureView view = (MeasureView) measure.findViewById(R.id.measure_view);
        // Taps at (60,40), (160,40) and (60,140) set the origin and two arms; the vectors (100,0)
        // and (0,100) give 90.00, drawn after dot, dot, line, dot, line, so the text is item 5.
        tap(view, 60, 40);
        tap(view, 160, 40);
        tap(view, 60, 140);
        assertEquals("[dot, dot, line, dot, line, 90.00]", drawn(view).toString());
        // Drag the second point down: the angle at the first tap follows.
        press(view, MotionEvent.ACTION_DOWN, 165, 45);
        press(view, MotionEvent.ACTION_MOVE, 160, 90);
        press(view, MotionEvent.ACTION_MOVE, 160, 140);
        press(view, MotionEvent.ACTION_UP, 160, 140);
        assertEquals("45.00", drawn(view).get(5));

        // insert switches auto-login on and leaves 3 entries in my_tags.dat; query runs in
        // between; update switches it off; delete removes the auto_login row, so the query through
        // the settings content URI finds 0 rows.
        click(measure, R.id.insert);
        assertTrue(Settings.isAutoLogin());
        assertEquals(3, ((List<?>) ObjectAndFileUtil.file2Object("my_tags.dat")).size());
        click(measure, R.id.query);
        click(measure, R.id.update);
        assertFalse(Settings.isAutoLogin());
        click(measure, R.id.delete);
        Cursor c = measure.getContentResolver().query(RehaMetaData.SettingsTableMetaData.CONTENT_URI, null, "name=?", new String[]{"auto_login"}, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void aPressNearADotMovesItAndDragsStopShortOfTheEdges() {
        MeasureView view = (MeasureView) start(MeasureActivity.class).findViewById(R.id.measure_view);
        tap(view, 60, 40);
        // (80,40) is 20 px from the origin, within 30 px, so it moves the origin instead of adding
        // a point.
        tap(view, 80, 40);
        assertEquals("within 30 px the origin moves, no second dot", "[dot]", drawn(view).toString());
        // With the origin now at (80,40), the arms (100,0) and (0,100) again give 90.00.
        tap(view, 180, 40);
        tap(view, 80, 140);
        assertEquals("90.00", drawn(view).get(5));
        // (250,100) is far from every dot and all three points already exist, so the list stays at
        // 6 items.
        tap(view, 250, 100);
        assertEquals("a fourth tap away from the dots adds none", 6, drawn(view).size());
        press(view, MotionEvent.ACTION_DOWN, 80, 140);
        // x 8 lies inside the 15 px edge, so the drag is refused; had the dot moved, the arms
        // (100,0) and (-72,100) would give about 126 degrees instead of 90.00.
        press(view, MotionEvent.ACTION_MOVE, 8, 140);
        press(view, MotionEvent.ACTION_UP, 8, 140);
        assertEquals("a drag into the 15 px edge leaves the dot", "90.00", drawn(view).get(5));
    }
}
