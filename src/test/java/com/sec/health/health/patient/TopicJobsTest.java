/*
 * Drives the topic screens as a user would, from the navigation screen and from forms started
 * directly. Every test reads results back from views, toasts and files rather than from the app's
 * internals. topicHome and page find the topic tab's per-kind lists, label and pickTag work the
 * tag picker, and detail waits for a topic page to load. submit waits out the forms' double-tap
 * guard so that several submits in one test are each taken. The covered flows are listing,
 * comments and replies, saved tags, posting with an image, collections, form checks and the draft
 * file.
 */
package com.sec.health.health.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sec.health.health.patient.activitys.NaviActivity;
import com.sec.health.health.patient.beans.CommentCommon;
import com.sec.health.health.patient.customview.IImageView;
import com.sec.health.health.patient.multiSelector.MultiImageSelectorActivity;
import com.sec.health.health.patient.my.activities.MyCollectionActivity;
import com.sec.health.health.patient.my.activities.MyTopicActivity;
import com.sec.health.health.patient.topic.activities.AddConsultTopicActivity;
import com.sec.health.health.patient.topic.activities.AddTopicActivity;
import com.sec.health.health.patient.topic.activities.CommentCommentActivity;
import com.sec.health.health.patient.topic.activities.CommentTopicActivity;
import com.sec.health.health.patient.topic.activities.PickTagActivity;
import com.sec.health.health.patient.topic.activities.TopicDetailActivity;
import com.sec.health.health.patient.topic.fragment.TopicHomeFragment;
import com.sec.health.health.patient.util.ObjectAndFileUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The topic jobs as a user runs them, from the login through the topic tab and the my tab. */
public class TopicJobsTest extends AppTest {

    /**
     * Scans the fragments held by the navigation activity's support fragment manager and returns
     * the view of the first TopicHomeFragment. If none is present the test fails, so the topic tab
     * (im_topic) must be clicked first.
     */
    private static View topicHome(NaviActivity navi) {
        for (Fragment f : navi.getSupportFragmentManager().getFragments()) {
            if (f instanceof TopicHomeFragment) return f.getView();
        }
        throw new AssertionError("no topic tab");
    }

    /** The list of the topic tab's page: 0 all, 1 articles, 2 experience, 3 help requests. */
    private static ListView page(NaviActivity navi, int kind) {
        // The list comes from the adapter's getItem(kind) and that fragment's view; the view must
        // already exist, or findViewById fails on null.
        ViewPager pager = (ViewPager) topicHome(navi).findViewById(R.id.viewPager);
        return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(kind).getView().findViewById(R.id.list_view);
    }

    /**
     * Waits until the picker has built its labels, then returns the first TextView child whose
     * text equals name exactly. On a miss the error lists every label that was shown.
     */
    private static TextView label(Activity pick, String name) {
        ViewGroup labels = (ViewGroup) pick.findViewById(R.id.label_container);
        waitFor(() -> labels.getChildCount() > 0);
        for (int i = 0; i < labels.getChildCount(); i++) {
            if (name.equals(((TextView) labels.getChildAt(i)).getText().toString())) return (TextView) labels.getChildAt(i);
        }
        throw new AssertionError(name + " not in " + describe(labels));
    }

    /** Picks one tag through the form's "新增标签" and PickTagActivity. */
    private static void pickTag(Activity form, String name) {
        // The last child of labels_container is the add-tag entry, so it is clicked after waiting
        // for the container to fill.
        ViewGroup labels = (ViewGroup) form.findViewById(R.id.labels_container);
        waitFor(() -> labels.getChildCount() > 0);
        labels.getChildAt(labels.getChildCount() - 1).performClick();
        PickTagActivity pick = next(form, PickTagActivity.class);
        label(pick, name).performClick();
        click(pick, R.id.action_right_txt);
        // After the picker is confirmed and left, the form must list the chosen tag first; the
        // wait covers the form's refresh.
        back(form, pick);
        waitFor(() -> describe(labels).startsWith(name));
    }

    private static TopicDetailActivity detail(Activity from, String title) {
        TopicDetailActivity detail = next(from, TopicDetailActivity.class);
        // The title is not set at once when the detail starts, so the helper waits for it instead
        // of asserting right away.
        waitFor(() -> title.equals(text(detail.getWindow().getDecorView(), R.id.topic_title)));
        return detail;
    }

    /** The form's submit, after the 800 ms its double-tap guard waits. */
    private static String submit(Activity form) throws InterruptedException {
        // Sleeps 850 ms, 50 ms past the 800 ms guard, so each submit in a row is taken; the call
        // returns the toast that the click raised.
        Thread.sleep(850);
        click(form, R.id.action_right_txt);
        return toast();
    }

    @Test
    public void topicTabListsEachKindAndOpensTheDetail() {
        NaviActivity navi = login();
        click(navi, R.id.im_topic);
        // Page 0 holds every kind and must begin with the newest seeded author's row.
        assertTrue(rows(page(navi, 0)).startsWith("李华"));
        String articles = rows(page(navi, 1));
        // The articles page must hold both seeded articles and the articles kind label but no
        // experience-share label, which shows that each page filters by kind.
        assertTrue(articles, articles.contains("中风后如何进行平衡训练") && articles.contains("膝关节置换术后康复训练要点")
                && articles.contains("康复指导") && !articles.contains("经验分享"));
        String shares = rows(page(navi, 2));
        assertTrue(shares, shares.contains("我的中风康复经历") && shares.contains("肩周炎康复三个月的体会") && !shares.contains("康复指导"));
        String help = rows(page(navi, 3));
        assertTrue(help, help.contains("腰椎间盘突出可以跑步吗？") && !help.contains("经验分享"));

        // Selects the articles page by its header button before a row on that page is clicked.
        topicHome(navi).findViewById(R.id.professional_artical).performClick();
        clickRow(page(navi, 1), "中风后如何进行平衡训练");
        TopicDetailActivity detail = detail(navi, "中风后如何进行平衡训练");
        assertTrue(describe(detail.getWindow().getDecorView()).contains("刘敏"));
    }

    @Test
    public void topicDetailShowsCommentsAndTakesACommentAndAReply() {
        NaviActivity navi = login();
        click(navi, R.id.im_topic);
        topicHome(navi).findViewById(R.id.ask_for_help).performClick();
        clickRow(page(navi, 3), "腰椎间盘突出可以跑步吗？");
        TopicDetailActivity detail = detail(navi, "腰椎间盘突出可以跑步吗？");
        View screen = detail.getWindow().getDecorView();
        // describe joins view texts with " | ", so the tag line appears as the two tags with a bar
        // between them; the wait lasts until the topic's tags have loaded.
        waitFor(() -> describe(screen).contains("腰椎间盘突出 | 步行训练"));
        String shown = describe(screen);
        // Each seeded comment shows as author | time | text, and each reply as "X 回复 Y：text".
        assertTrue(shown, shown.contains("张明") && shown.contains("还能不能继续晨跑") && shown.contains("王芳 | 2025-03-20 09:00 | 我之前也问过医生，建议先改成快走。")
                && shown.contains("赵磊 回复 王芳：同意，疼痛缓解后可以从快走开始，暂时不要跑步。"));

        click(detail, R.id.comment);
        CommentTopicActivity comment = next(detail, CommentTopicActivity.class);
        type(comment, R.id.content, "谢谢大家，我先坚持快走。");
        click(comment, R.id.action_right_txt);
        // The comment form closes itself on success; only then is its toast read, and back returns
        // to the detail so the detail reloads.
        waitFor(comment::isFinishing);
        assertEquals("评论成功", toast());
        back(detail, comment);
        waitFor(() -> describe(screen).contains("谢谢大家，我先坚持快走。"));

        ((ViewGroup) detail.findViewById(R.id.comments_container)).getChildAt(0).performClick();
        CommentCommentActivity reply = next(detail, CommentCommentActivity.class);
        type(reply, R.id.content, "好的，我也改成快走了。");
        click(reply, R.id.action_right_txt);
        waitFor(reply::isFinishing);
        back(detail, reply);
        // The new reply is listed after the existing one under the same comment, joined by " | ".
        waitFor(() -> describe(screen).contains("赵磊 回复 王芳：同意，疼痛缓解后可以从快走开始，暂时不要跑步。 | 张明 回复 王芳：好的，我也改成快走了。"));
    }

    @Test
    public void myTagsAreKeptAndShownCheckedNextTime() {
        NaviActivity navi = login();
        click(navi, R.id.im_topic);
        topicHome(navi).findViewById(R.id.text_title).performClick();
        PickTagActivity pick = next(navi, PickTagActivity.class);
        // One tag is clicked once and another twice; the second click unselects, so only one tag
        // is left chosen.
        label(pick, "中风").performClick();
        label(pick, "平衡训练").performClick();
        label(pick, "平衡训练").performClick();
        click(pick, R.id.action_right_txt);
        assertTrue(pick.isFinishing());
        // my_tags.dat stores the chosen tag ids as a list, and it must now hold a single id.
        assertEquals(Arrays.asList("21"), ObjectAndFileUtil.file2Object("my_tags.dat"));

        topicHome(navi).findViewById(R.id.text_title).performClick();
        PickTagActivity again = next(navi, PickTagActivity.class);
        // On reopening, the chosen tag is drawn in white and the unchosen one in the primary
        // green, so white text marks a checked tag.
        int white = pick.getResources().getColor(R.color.white), green = pick.getResources().getColor(R.color.primary_green);
        assertEquals(white, label(again, "中风").getCurrentTextColor());
        assertEquals(green, label(again, "平衡训练").getCurrentTextColor());
    }

    @Test
    public void writeATopicWithATagAndAnImage() throws Exception {
        // Copies the test resource into the public Pictures directory so that the image selector's
        // grid can list it; the directories are made first because the copy needs an existing
        // parent.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "knee.png");
        picture.getParentFile().mkdirs();
        Files.copy(getClass().getResourceAsStream("/knee.png"), picture.toPath());
        NaviActivity navi = login();
        click(navi, R.id.im_topic);
        topicHome(navi).findViewById(R.id.action_right_txt).performClick();
        AddTopicActivity add = next(navi, AddTopicActivity.class);
        type(add, R.id.title, "术后第一次上下楼梯");
        type(add, R.id.content, "今天扶着扶手上下了两层楼梯，膝盖没有明显疼痛。");
        pickTag(add, "膝关节置换");

        ViewGroup imgs = (ViewGroup) add.findViewById(R.id.imgs_container);
        // The first image slot opens a dialog, and its negative button leads to the multi-image
        // selector.
        imgs.getChildAt(0).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MultiImageSelectorActivity selector = next(add, MultiImageSelectorActivity.class);
        GridView grid = (GridView) selector.findViewById(R.id.grid);
        // Clicks the one grid entry whose item equals the picture's absolute path;
        // performItemClick takes the position as both the position and the id.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (picture.getAbsolutePath().equals(grid.getAdapter().getItem(i))) grid.performItemClick(null, i, i);
        }
        // The confirm label counts picked images against a maximum of nine, so one pick reads
        // 完成(1/9).
        assertEquals("完成(1/9)", text(selector.getWindow().getDecorView(), R.id.action_right_txt));
        click(selector, R.id.action_right_txt);
        back(add, selector);
        // Back on the form, the first image slot now holds the picked path.
        assertEquals(picture.getPath(), ((IImageView) imgs.getChildAt(0)).getImgUrl());

        submit(add);
        waitFor(() -> "发布成功".equals(toast()));
        assertTrue(add.isFinishing());
        // A successful post finishes the form and deletes the draft file topic_tem_cache.dat, so
        // the next form starts empty.
        assertFalse(new File(add.getFilesDir(), "topic_tem_cache.dat").exists());

        topicHome(navi).findViewById(R.id.experience_share).performClick();
        // The new topic must head the experience page, with author, kind, title, text and tag in
        // that order.
        waitFor(() -> rows(page(navi, 2)).startsWith("张明 | 经验分享 | 术后第一次上下楼梯 | 今天扶着扶手上下了两层楼梯，膝盖没有明显疼痛。 | 膝关节置换"));
        topicHome(navi).findViewById(R.id.all).performClick();
        waitFor(() -> rows(page(navi, 0)).contains("术后第一次上下楼梯"));
        clickRow(page(navi, 0), "术后第一次上下楼梯");
        TopicDetailActivity detail = detail(navi, "术后第一次上下楼梯");
        // The detail's first image holds the key under which the server stored the upload;
        // uploaded maps it to a file that must exist and be non-empty.
        String key = ((IImageView) ((ViewGroup) detail.findViewById(R.id.img_container)).getChildAt(0)).getImgUrl();
        File uploaded = uploaded(key);
        assertTrue(uploaded + " from " + key, uploaded.isFile() && uploaded.length() > 0);
    }

    @Test
    public void askAllTherapistsPostsAHelpRequest() throws Exception {
        NaviActivity navi = login();
        // The help-request form is started directly while the logged-in session from login() is
        // still in place.
        AddConsultTopicActivity ask = start(AddConsultTopicActivity.class);
        type(ask, R.id.topic_title, "肩膀抬不起来怎么办");
        type(ask, R.id.content, "摔倒后右肩一直抬不过头顶，需要做哪些训练？");
        pickTag(ask, "肩周炎");
        submit(ask);
        // The second click comes right after submit, inside the 800 ms guard; splitting the list
        // on the title into two parts shows it was posted only once.
        click(ask, R.id.action_right_txt);
        waitFor(() -> "发布成功".equals(toast()));

        click(navi, R.id.im_topic);
        topicHome(navi).findViewById(R.id.ask_for_help).performClick();
        waitFor(() -> rows(page(navi, 3)).startsWith("张明 | 求助咨询 | 肩膀抬不起来怎么办"));
        assertEquals(2, rows(page(navi, 3)).split("肩膀抬不起来怎么办").length);
    }

    @Test
    public void myTopicsAndMyCollection() {
        NaviActivity navi = login();
        click(navi, R.id.im_my);
        click(navi, R.id.ll_my_topic);
        MyTopicActivity mine = next(navi, MyTopicActivity.class);
        String own = rows((ListView) mine.findViewById(R.id.list_view));
        // My topics must hold the user's own topic and no topic by any other author.
        assertTrue(own, own.contains("腰椎间盘突出可以跑步吗？") && !own.contains("李华") && !own.contains("陈建国"));
        clickRow((ListView) mine.findViewById(R.id.list_view), "腰椎间盘突出可以跑步吗？");
        TopicDetailActivity detail = detail(mine, "腰椎间盘突出可以跑步吗？");
        // Collecting toggles the button from 收藏 to 已收藏 and raises its own toast.
        assertEquals("收藏", text(detail.getWindow().getDecorView(), R.id.collect));
        click(detail, R.id.collect);
        waitFor(() -> "已收藏".equals(text(detail.getWindow().getDecorView(), R.id.collect)));
        assertEquals("收藏成功", toast());

        click(navi, R.id.ll_my_collection);
        MyCollectionActivity collection = next(navi, MyCollectionActivity.class);
        String collected = rows((ListView) collection.findViewById(R.id.list_view));
        // The collection holds the topic just collected and a seeded one, but not an article that
        // was never collected.
        assertTrue(collected, collected.contains("腰椎间盘突出可以跑步吗？") && collected.contains("膝关节置换术后康复训练要点")
                && !collected.contains("中风后如何进行平衡训练"));
        clickRow((ListView) collection.findViewById(R.id.list_view), "膝关节置换术后康复训练要点");
        TopicDetailActivity seeded = detail(collection, "膝关节置换术后康复训练要点");
        // Uncollecting from the detail resets the button, and after going back the collection list
        // must drop the topic.
        click(seeded, R.id.collect);
        waitFor(() -> "收藏".equals(text(seeded.getWindow().getDecorView(), R.id.collect)));
        back(collection, seeded);
        waitFor(() -> !rows((ListView) collection.findViewById(R.id.list_view)).contains("膝关节置换术后康复训练要点"));
    }

    @Test
    public void eachFormCheckGivesItsToast() throws Exception {
        // The article form checks in order: title, text, text length, tag. Each submit waits out
        // the guard so that every check shows its toast.
        AddTopicActivity add = start(AddTopicActivity.class);
        assertEquals("请填写标题", submit(add));
        type(add, R.id.title, "标题");
        assertEquals("请填写正文", submit(add));
        // "不到十个字" has five characters, under the ten needed, so the length check fires; the next
        // text has eleven characters and passes on to the tag check.
        type(add, R.id.content, "不到十个字");
        assertEquals("正文不能少于10个字", submit(add));
        type(add, R.id.content, "正文已经超过了十个字。");
        assertEquals("请选择标签", submit(add));

        AddConsultTopicActivity ask = start(AddConsultTopicActivity.class);
        assertEquals("请填写标题", submit(ask));
        type(ask, R.id.topic_title, "标题");
        assertEquals("请填写正文", submit(ask));
        // The help-request form has no length check: a one-character text goes straight to the tag
        // check.
        type(ask, R.id.content, "短");
        assertEquals("请选择标签", submit(ask));
        // No failed check may close either form.
        assertFalse(add.isFinishing() || ask.isFinishing());

        CommentTopicActivity comment = start(CommentTopicActivity.class, new Intent().putExtra("topicId", "4"));
        // Three spaces are rejected just like empty text.
        type(comment, R.id.content, "   ");
        click(comment, R.id.action_right_txt);
        assertEquals("评论内容不能为空", toast());
        CommentCommentActivity reply = start(CommentCommentActivity.class, new Intent().putExtra("topicId", "4").putExtra("commentCommon", new CommentCommon()));
        // Clears the earlier toast so that toast() cannot return the comment form's message for
        // the reply form.
        ShadowToast.reset();
        click(reply, R.id.action_right_txt);
        assertEquals("评论内容不能为空", toast());
        assertFalse(comment.isFinishing() || reply.isFinishing());
    }

    /** The draft in topic_tem_cache.dat comes back in the form that wrote it; the help-request form takes only kind 3. */
    @Test
    public void theDraftIsKeptForItsOwnKind() {
        AddTopicActivity add = start(AddTopicActivity.class);
        type(add, R.id.title, "草稿标题");
        type(add, R.id.content, "草稿正文");
        // Pausing the form is what writes the draft file.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(add);

        // A draft written by the article form must leave the help-request form's title empty.
        assertEquals("", text(start(AddConsultTopicActivity.class).getWindow().getDecorView(), R.id.topic_title));
        AddTopicActivity again = start(AddTopicActivity.class);
        assertEquals("草稿正文", text(again.getWindow().getDecorView(), R.id.content));
        ((Spinner) again.findViewById(R.id.spinner)).setSelection(1);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(again);

        assertEquals(1, ((Spinner) start(AddTopicActivity.class).findViewById(R.id.spinner)).getSelectedItemPosition());
        // With that kind saved, the help-request form now restores the draft's title.
        assertEquals("草稿标题", text(start(AddConsultTopicActivity.class).getWindow().getDecorView(), R.id.topic_title));
    }
}
