/*
 * Robolectric tests that run the consultation screens as a user would, with AppTest's login,
 * click, wait and describe helpers against the test server's data. vetList opens 我的诊疗 from the my
 * tab; records, detail and consultForm then wait for the first card's consultation list before
 * opening a row's detail or the new-consultation form. picture, album and albumFromDialog put
 * files on external storage and pick them in the multi-image selector, record and recorder drive
 * the video recorder, and played reads what the player was asked to play. Results are checked
 * through the described text of views, toasts, started intents and the files uploaded to the
 * server.
 */
package com.sec.health.health.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sec.health.health.patient.activitys.AddReaskActivity;
import com.sec.health.health.patient.activitys.AssessActivity;
import com.sec.health.health.patient.activitys.AssessDetailActivity;
import com.sec.health.health.patient.activitys.ConsultDetailActivity;
import com.sec.health.health.patient.activitys.NaviActivity;
import com.sec.health.health.patient.activitys.PickMyDoctorActivity;
import com.sec.health.health.patient.activitys.PictureActivity;
import com.sec.health.health.patient.activitys.PicturePagerActivity;
import com.sec.health.health.patient.activitys.ReaskActivity;
import com.sec.health.health.patient.activitys.StartConsultActivity;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.customview.IImageView;
import com.sec.health.health.patient.multiSelector.MultiImageSelectorActivity;
import com.sec.health.health.patient.my.activities.VetListActivity;
import com.sec.health.health.patient.vitamio.ui.record.MediaRecorderActivity;
import com.sec.health.health.patient.vitamio.ui.record.VideoPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/** The consultation jobs as a user runs them, from the login through the my tab's 我的诊疗. */
public class ConsultJobsTest extends AppTest {

    /**
     * The my tab must be selected first so that ll_my_kf is on screen; clicking that row starts
     * VetListActivity.
     */
    private static VetListActivity vetList(NaviActivity navi) {
        click(navi, R.id.im_my);
        click(navi, R.id.ll_my_kf);
        return next(navi, VetListActivity.class);
    }

    /** The new-consultation form, opened from the card of the consultation whose records are shown. */
    private static StartConsultActivity consultForm(VetListActivity vets) {
        // Waiting for the first card's records before pressing the button means the form opens for
        // the card then shown, whose doctor the form later displays.
        records(vets, "上下楼梯时髋部发酸");
        click(vets, R.id.ib_start_consult);
        return next(vets, StartConsultActivity.class);
    }

    private static int state(ListView list, int row) {
        // Builds the row afresh from the adapter and returns the resource id its status circle's
        // drawable was made from, to compare with circle_ash, circle_red or circle_green.
        ImageView circle = (ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.im_circle);
        return shadowOf(circle.getDrawable()).getCreatedFromResId();
    }

    /** The records of the card shown, once loaded. */
    private static ListView records(Activity vets, String first) {
        // waitFor keeps polling until the rows' text begins with the expected first title, so an
        // empty or stale list is never returned.
        ListView list = (ListView) vets.findViewById(R.id.listview);
        waitFor(() -> rows(list).startsWith(first));
        return list;
    }

    private static ConsultDetailActivity detail(VetListActivity vets, String title, String shows) {
        // The title is looked up in the first card's records; the shows text marks that the
        // detail's data has arrived.
        clickRow(records(vets, "上下楼梯时髋部发酸"), title);
        ConsultDetailActivity detail = next(vets, ConsultDetailActivity.class);
        waitFor(() -> describe(detail.getWindow().getDecorView()).contains(shows));
        return detail;
    }

    private static File picture(String name) throws Exception {
        // Each call copies the knee.png test resource, so the knee and hip pictures hold the same
        // bytes and differ only by name; REPLACE_EXISTING allows a name to be reused, and mkdirs
        // covers fresh storage.
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        f.getParentFile().mkdirs();
        Files.copy(ConsultJobsTest.class.getResourceAsStream("/knee.png"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return f;
    }

    /** Picks these pictures in the album the form opens, and returns to the form. */
    private static void album(Activity form, File... pictures) {
        // Grid items are compared as absolute path strings, and a picture not in the grid is
        // simply not clicked; the right action text confirms the choice, and back hands the result
        // to the form.
        MultiImageSelectorActivity selector = next(form, MultiImageSelectorActivity.class);
        GridView grid = (GridView) selector.findViewById(R.id.grid);
        for (File p : pictures) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (p.getAbsolutePath().equals(grid.getAdapter().getItem(i))) grid.performItemClick(null, i, i);
            }
        }
        click(selector, R.id.action_right_txt);
        back(form, selector);
    }

    private static void albumFromDialog(Activity form, View add, File... pictures) {
        // The add view opens an alert dialog; its negative button leads to the album picker used
        // here.
        add.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        album(form, pictures);
    }

    /** The recorder the form opens: the consultation form opens RecorderVideoActivity on arm64 hosts. */
    private static MediaRecorderActivity recorder(Activity form) {
        // The class depends on both the host flag and the caller: only the consultation form on an
        // arm64 host opens RecorderVideoActivity, while the rating form always opens
        // MediaRecorderActivity.
        Class<? extends MediaRecorderActivity> cls = ReHaApplication.isARM64 && form instanceof StartConsultActivity
                ? RecorderVideoActivity.class : MediaRecorderActivity.class;
        return next(form, cls);
    }

    /** Records in the recorder the form opens and returns to the form; the host's stand-in camera writes nothing, so a few bytes stand for the video. */
    private static String record(Activity form, int button) throws Exception {
        click(form, button);
        MediaRecorderActivity recorder = recorder(form);
        // The first click starts recording and the second stops it, which finishes the recorder
        // with the video path in its result intent.
        click(recorder, R.id.record);
        click(recorder, R.id.record);
        String path = shadowOf(recorder).getResultIntent().getStringExtra("videoUrl");
        // Nothing is written at the returned path by the recorder here, so these eight bytes give
        // the form and the upload a file to find.
        Files.write(new File(path).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        back(form, recorder);
        return path;
    }

    private static String played(Activity from) {
        // The player must already be in the START state, which shows playback began as soon as it
        // opened.
        VideoPlayerActivity player = next(from, VideoPlayerActivity.class);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        return video.getVideoPath();
    }

    private static String thread(RecyclerView rv) {
        RecyclerView.Adapter a = rv.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < a.getItemCount(); i++) {
            // Each position gets its own holder of its view type and is bound directly, with no
            // layout pass; every row's text ends with a newline, as the expected strings do.
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            out.append(describe(h.itemView)).append('\n');
        }
        return out.toString();
    }

    @Test
    public void myConsultationsShowDefaultDoctorsAndTheRecordsOfTheCardShown() {
        NaviActivity navi = login();
        VetListActivity vets = vetList(navi);
        assertEquals("我的诊疗", text(vets.getWindow().getDecorView(), R.id.text_title));
        ListView list = records(vets, "上下楼梯时髋部发酸 | 2025-04-03 19:30");
        assertEquals("上下楼梯时髋部发酸 | 2025-04-03 19:30 |\n屈膝角度到多少算正常 | 2025-04-01 08:40 |\n膝关节术后三个月仍有肿胀 | 2025-03-10 20:15 |\n", rows(list));
        // The three rows show ash, red and green circles in this order, so a change of row order
        // or state fails here.
        assertEquals(Arrays.asList(R.drawable.circle_ash, R.drawable.circle_red, R.drawable.circle_green),
                Arrays.asList(state(list, 0), state(list, 1), state(list, 2)));
        ViewPager pager = (ViewPager) vets.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The first card's text holds the default doctor's name, title and specialty.
        assertTrue(describe(pager), describe(pager).contains("陈建国 | 主任医师 | 膝关节、髋关节置换术后康复"));

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) vets.findViewById(R.id.swipe_refresh_layout);
        // The refresh listener is the fragment in fragment_container; calling onRefresh directly
        // replaces the swipe gesture, and the wait passes once refreshing stops with 3 records
        // again.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) vets.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onRefresh();
        waitFor(() -> !swipe.isRefreshing() && list.getAdapter().getCount() == 3);

        // On the second card a refresh ends at once and shows the add-doctor prompt in place of
        // the list and the start button; going back to the first card reloads its records and
        // brings both back.
        pager.setCurrentItem(1);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) vets.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onRefresh();
        assertFalse(swipe.isRefreshing());
        assertTrue(vets.findViewById(R.id.add_doctor_prompt).isShown());
        assertFalse(swipe.isShown() || vets.findViewById(R.id.ib_start_consult).isShown());
        pager.setCurrentItem(0);
        records(vets, "上下楼梯时髋部发酸");
        assertTrue(swipe.isShown() && vets.findViewById(R.id.ib_start_consult).isShown());
    }

    @Test
    public void choosingADoctorInThePickerMakesItMyDefaultDoctor() {
        // This account has no default doctor, so the list shows the no_content block with its add
        // button.
        NaviActivity navi = login("13800138001", "123456");
        VetListActivity vets = vetList(navi);
        View none = vets.findViewById(R.id.no_content);
        waitFor(none::isShown);
        assertEquals("您还没有默认诊疗师 | 立即添加 |", describe(none));
        click(vets, R.id.add_now);
        PickMyDoctorActivity pick = next(vets, PickMyDoctorActivity.class);
        ListView doctors = (ListView) pick.findViewById(R.id.de_ui_friend_list);
        waitFor(() -> rows(doctors).contains("刘敏"));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) pick.findViewById(R.id.swipe_refresh_layout);
        // pull triggers the picker's swipe refresh, and the doctor must still be listed
        // afterwards.
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing() && rows(doctors).contains("刘敏"));
        // Choosing a doctor starts the consultation form for doctorId 1002; finishing it and
        // coming back from the picker sets that doctor as the default, shown by the 修改成功 toast and
        // the changed card in the pager.
        clickRow(doctors, "刘敏");
        StartConsultActivity consult = next(pick, StartConsultActivity.class);
        assertEquals("1002", consult.getIntent().getStringExtra("doctorId"));
        consult.finish();
        back(vets, pick);
        waitFor(() -> "修改成功".equals(toast()));
        ViewPager pager = (ViewPager) vets.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter().getCount() == 2 && describe(pager).contains("刘敏 | 副主任医师"));
        // With a default doctor but no records, empty_view shows and the no_content block hides.
        waitFor(() -> vets.findViewById(R.id.empty_view).isShown());
        assertFalse(none.isShown());
    }

    @Test
    public void startAConsultationWithAnImageAndAVideo() throws Exception {
        File knee = picture("knee.png");
        NaviActivity navi = login();
        VetListActivity vets = vetList(navi);
        StartConsultActivity consult = consultForm(vets);
        View form = consult.getWindow().getDecorView();
        waitFor(() -> describe(form).contains("陈建国 | 深圳市人民医院康复科"));
        assertTrue(describe(form).contains("张明 | 膝关节置换术后"));
        type(consult, R.id.et_title, "术后第四个月膝盖发紧");
        type(consult, R.id.et_content, "早上起床膝盖发紧，活动十分钟后好转，需要调整训练吗？");
        // Child 0 of the image container is the view that opens the picture dialog.
        albumFromDialog(consult, ((ViewGroup) consult.findViewById(R.id.img_container)).getChildAt(0), knee);
        record(consult, R.id.tv_start_recorder);
        assertTrue(consult.findViewById(R.id.layout_has_video).isShown());

        // Sending finishes the form; back returns its result, so the list reloads with the new
        // consultation first.
        click(consult, R.id.action_right_txt);
        waitFor(consult::isFinishing);
        back(vets, consult);
        waitFor(() -> "发起诊疗成功".equals(toast()));
        ListView list = records(vets, "术后第四个月膝盖发紧");
        // Three earlier records plus the new one make 4, and the new record shows the red circle.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals(R.drawable.circle_red, state(list, 0));
        // The draft cache file is removed once the consultation is sent, so the next form starts
        // empty.
        assertFalse(new File(consult.getFilesDir(), "vet_tem_cache.dat").exists());

        clickRow(list, "术后第四个月膝盖发紧");
        ConsultDetailActivity detail = next(vets, ConsultDetailActivity.class);
        waitFor(() -> describe(detail.getWindow().getDecorView()).contains("早上起床膝盖发紧，活动十分钟后好转，需要调整训练吗？ | 等待回复"));
        // The detail's picture url is a server key; uploaded resolves it to a file that must
        // exist, and the played video path is checked the same way.
        String key = ((IImageView) ((ViewGroup) detail.findViewById(R.id.img_container)).getChildAt(0)).getImgUrl();
        assertTrue(uploaded(key).isFile());
        detail.findViewById(R.id.video_patient).performClick();
        assertTrue(uploaded(played(detail)).isFile());
    }

    @Test
    public void startConsultChecksEachFieldWithItsToast() throws Exception {
        NaviActivity navi = login();
        VetListActivity vets = vetList(navi);
        StartConsultActivity consult = consultForm(vets);
        // Each row holds title, content and expected toast: empty title, one-character title,
        // blank content, 301-character content, then valid text with no video; every case is
        // refused, so the form is still open at the end.
        String[][] steps = {
                {"", "", "请填写诊疗主题"},
                {"膝", "", "诊疗主题不能少于2个字"},
                {"膝盖发紧", " ", "请填写描述"},
                {"膝盖发紧", new String(new char[301]).replace('\0', '紧'), "诊疗主题不能超过300个字"},
                {"膝盖发紧", "早上起床膝盖发紧", "你还没有录制视频"}};
        for (String[] s : steps) {
            type(consult, R.id.et_title, s[0]);
            type(consult, R.id.et_content, s[1]);
            Thread.sleep(850);
            click(consult, R.id.action_right_txt);
            assertEquals(s[2], toast());
        }
        assertFalse(consult.isFinishing());
    }

    @Test
    public void theConsultationDraftIsKeptUntilSent() throws Exception {
        File knee = picture("knee.png");
        NaviActivity navi = login();
        VetListActivity vets = vetList(navi);
        StartConsultActivity consult = consultForm(vets);
        type(consult, R.id.et_title, "膝盖发紧");
        type(consult, R.id.et_content, "早上起床膝盖发紧");
        albumFromDialog(consult, ((ViewGroup) consult.findViewById(R.id.img_container)).getChildAt(0), knee);
        record(consult, R.id.tv_start_recorder);
        // Finishing and pausing the form without sending is what keeps the draft; the next form
        // opened from the list restores title, content, video and picture.
        consult.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(consult);

        click(vets, R.id.ib_start_consult);
        StartConsultActivity again = next(vets, StartConsultActivity.class);
        String shown = describe(again.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[膝盖发紧] | [早上起床膝盖发紧]"));
        // A restored video shows its preview block and hides the record button.
        assertTrue(again.findViewById(R.id.layout_has_video).isShown() && !again.findViewById(R.id.tv_start_recorder).isShown());
        assertEquals(knee.getPath(), ((IImageView) ((ViewGroup) again.findViewById(R.id.img_container)).getChildAt(0)).getImgUrl());
    }

    @Test
    public void consultationDetailShowsTheReplyAndMyQuestion() {
        NaviActivity navi = login();
        VetListActivity vets = vetList(navi);
        ConsultDetailActivity detail = detail(vets, "膝关节术后三个月仍有肿胀", "训练后轻度肿胀属于正常");
        View screen = detail.getWindow().getDecorView();
        assertTrue(describe(screen).startsWith("诊疗详情 | 陈建国 | 深圳市人民医院康复科 | 训练后轻度肿胀属于正常"));
        // The doctor's reply video plays straight from the server's files path.
        detail.findViewById(R.id.video_doctor).performClick();
        assertEquals(server.baseUrl() + "/files/seed-vet-1-reply.mp4", played(detail));

        // convert_to_patient switches the screen to the patient's own question and profile with a
        // 查看回复 link; reply switches it back to the answer.
        detail.findViewById(R.id.convert_to_patient).performClick();
        assertTrue(describe(screen), describe(screen).contains("张明 | 45 | 广东.深圳 | 膝关节置换术后 | 膝关节术后三个月仍有肿胀 | 术后三个月，每天训练后膝盖还是肿，这正常吗？ | 查看回复"));
        detail.findViewById(R.id.reply).performClick();
        assertTrue(describe(screen).contains("训练后轻度肿胀属于正常"));

        // A consultation still waiting has no reply, so tapping reply leaves the screen unchanged.
        ConsultDetailActivity waiting = detail(vets, "上下楼梯时髋部发酸", "最近练习上下楼梯");
        String shown = describe(waiting.getWindow().getDecorView());
        assertTrue(shown, shown.endsWith("等待回复 |"));
        waiting.findViewById(R.id.reply).performClick();
        assertEquals(shown, describe(waiting.getWindow().getDecorView()));
    }

    @Test
    public void aDetailLeftAndResumedBeforeItLoadsLeavesNoProgressDialog() {
        VetListActivity vets = vetList(login());
        clickRow(records(vets, "上下楼梯时髋部发酸"), "膝关节术后三个月仍有肿胀");
        // The activity is built by hand from the started intent so it can be paused and resumed
        // before its data arrives; after the load and idle, every dialog shown must be closed.
        ConsultDetailActivity detail = Robolectric.buildActivity(ConsultDetailActivity.class, started(vets, ConsultDetailActivity.class))
                .create().start().postCreate(null).resume().pause().resume().get(); // left and back while it loads
        waitFor(() -> describe(detail.getWindow().getDecorView()).contains("训练后轻度肿胀属于正常"));
        idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
    }

    @Test
    public void askAFollowUpQuestionWithAnImage() throws Exception {
        File knee = picture("knee.png");
        NaviActivity navi = login();
        VetListActivity vets = vetList(navi);
        ConsultDetailActivity detail = detail(vets, "膝关节术后三个月仍有肿胀", "训练后轻度肿胀属于正常");
        detail.findViewById(R.id.reask).performClick();
        ReaskActivity reask = next(detail, ReaskActivity.class);
        RecyclerView rv = (RecyclerView) reask.findViewById(R.id.rv_reask);
        // The thread already holds two messages: the patient's question and the doctor's answer.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("张明 | 冰敷每次多久合适？ | 2025-03-11 08:00 |\n陈建国 | 每次15到20分钟，每天3次。 | 2025-03-11 09:30 |\n", thread(rv));

        click(reask, R.id.btn_reask);
        AddReaskActivity add = next(reask, AddReaskActivity.class);
        // Submitting with no text is refused with a toast.
        click(add, R.id.action_right_txt);
        assertEquals("请填写追问内容！", toast());
        type(add, R.id.content, "冰敷后可以马上训练吗？");
        ViewGroup imgs = (ViewGroup) add.findViewById(R.id.imgs_container);
        // The last child of the image container is the control that opens the album.
        imgs.getChildAt(imgs.getChildCount() - 1).performClick();
        album(add, knee);
        // A cancelled selector result followed by a resume must not clear the picture already
        // picked.
        shadowOf(add).receiveResult(new Intent(add, MultiImageSelectorActivity.class), Activity.RESULT_CANCELED, new Intent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(add);
        assertEquals(knee.getPath(), ((IImageView) imgs.getChildAt(0)).getImgUrl());
        click(add, R.id.action_right_txt);
        waitFor(() -> "发送成功".equals(toast()));
        assertTrue(add.isFinishing());
        back(reask, add);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // The sent follow-up becomes the third row of the thread.
        assertTrue(thread(rv).split("\n")[2].startsWith("张明 | 冰敷后可以马上训练吗？ | "));

        // Position 2 is bound with view type 0 so that its left image can be checked and clicked;
        // it opens the uploaded picture without a delete button.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, 2);
        ImageView img = (ImageView) h.itemView.findViewById(R.id.img_left);
        assertEquals(View.VISIBLE, img.getVisibility());
        img.performClick();
        PictureActivity picture = next(reask, PictureActivity.class);
        assertTrue(uploaded(picture.getIntent().getStringExtra("url")).isFile());
        assertFalse(picture.findViewById(R.id.delete).isShown());
    }

    @Test
    public void rateAConsultationWithAVideoAndReadTheRating() throws Exception {
        NaviActivity navi = login();
        VetListActivity vets = vetList(navi);
        ConsultDetailActivity detail = detail(vets, "膝关节术后三个月仍有肿胀", "训练后轻度肿胀属于正常");
        detail.findViewById(R.id.assess).performClick();
        AssessActivity assess = next(detail, AssessActivity.class);
        assertTrue(describe(assess.getWindow().getDecorView()).startsWith("评价 | 提交 | 陈建国 | 深圳市人民医院康复科"));
        // An empty rating is refused with the 请填写评价内容 toast.
        click(assess, R.id.action_right_txt);
        assertEquals("请填写评价内容", toast());
        ((RatingBar) assess.findViewById(R.id.rating_bar)).setRating(4.5f);
        type(assess, R.id.content, "讲解清楚，冰敷后肿胀明显减轻");
        record(assess, R.id.start_recorder);
        assertTrue(assess.findViewById(R.id.layout_has_video).isShown());
        click(assess, R.id.action_right_txt);
        waitFor(() -> "评价成功".equals(toast()));
        assertTrue(assess.isFinishing());
        back(detail, assess);

        // Once a rating exists, the same assess button opens AssessDetailActivity with the stored
        // text, the 4.5 rating and the uploaded video.
        detail.findViewById(R.id.assess).performClick();
        AssessDetailActivity rating = next(detail, AssessDetailActivity.class);
        assertTrue(describe(rating.getWindow().getDecorView()).contains("张明 | 讲解清楚，冰敷后肿胀明显减轻"));
        assertEquals(4.5f, ((RatingBar) rating.findViewById(R.id.rating_bar)).getRating(), 0);
        rating.findViewById(R.id.video_preview).performClick();
        assertTrue(uploaded(played(rating)).isFile());
    }

    @Test
    public void aPickedPictureCanBeViewedAndRemovedAndAConsultationsPicturesPaged() throws Exception {
        File knee = picture("knee.png"), hip = picture("hip.png");
        NaviActivity navi = login();
        VetListActivity vets = vetList(navi);
        StartConsultActivity consult = consultForm(vets);
        ViewGroup imgs = (ViewGroup) consult.findViewById(R.id.img_container);
        // Both pictures are picked in order, so hip becomes child 1.
        albumFromDialog(consult, imgs.getChildAt(0), knee, hip);
        assertEquals(hip.getPath(), ((IImageView) imgs.getChildAt(1)).getImgUrl());
        imgs.getChildAt(0).performClick();
        PictureActivity picture = next(consult, PictureActivity.class);
        assertEquals(knee.getPath(), picture.getIntent().getStringExtra("url"));
        // Deleting knee in PictureActivity moves hip to child 0; slot 1 is visible again and slot
        // 2 stays GONE.
        click(picture, R.id.delete);
        back(consult, picture);
        assertEquals(hip.getPath(), ((IImageView) imgs.getChildAt(0)).getImgUrl());
        assertEquals(View.VISIBLE, imgs.getChildAt(1).getVisibility());
        assertEquals(View.GONE, imgs.getChildAt(2).getVisibility());
        consult.finish();

        ConsultDetailActivity detail = detail(vets, "膝关节术后三个月仍有肿胀", "训练后轻度肿胀属于正常");
        // Child 1 of the container clicked on the next line is the second picture, so the pager
        // opens at item 1 with both urls.
        detail.findViewById(R.id.convert_to_patient).performClick();
        ((ViewGroup) detail.findViewById(R.id.img_container)).getChildAt(1).performClick();
        PicturePagerActivity pager = next(detail, PicturePagerActivity.class);
        assertEquals(Arrays.asList("seed-vet-1a.jpg", "seed-vet-1b.jpg"), pager.getIntent().getStringArrayListExtra("urls"));
        ViewPager pages = (ViewPager) pager.findViewById(R.id.pager);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        pages.setCurrentItem(0);
        assertEquals(0, pages.getCurrentItem());
        // The back button finishes the pager.
        click(pager, R.id.back);
        assertTrue(pager.isFinishing());
    }

    @Test
    public void theRecorderHandsBackItsFileAndThePlayerPlaysIt() throws Exception {
        NaviActivity navi = login();
        VetListActivity vets = vetList(navi);
        StartConsultActivity consult = consultForm(vets);
        type(consult, R.id.et_title, "膝盖发紧");
        click(consult, R.id.tv_start_recorder);
        MediaRecorderActivity recorder = recorder(consult);
        // The record button's text switches between 开始录制 and 停止录制.
        assertEquals("开始录制", text(recorder.getWindow().getDecorView(), R.id.record));
        click(recorder, R.id.record);
        assertEquals("停止录制", text(recorder.getWindow().getDecorView(), R.id.record));
        click(recorder, R.id.record);
        // Stopping finishes the recorder with RESULT_OK and a path under Reha/video on external
        // storage that ends in .mp4; the directory must exist, but the file itself is not checked.
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        String path = shadowOf(recorder).getResultIntent().getStringExtra("videoUrl");
        assertTrue(path, path.startsWith(new File(Environment.getExternalStorageDirectory(), "Reha/video").getPath()) && path.endsWith(".mp4"));
        assertTrue(new File(path).getParentFile().isDirectory());
        back(consult, recorder);

        assertTrue(consult.findViewById(R.id.layout_has_video).isShown());
        // The preview plays exactly the path the recorder returned.
        consult.findViewById(R.id.im_video_preview).performClick();
        assertEquals(path, played(consult));
    }
}
