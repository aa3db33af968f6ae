/*
 * Shows one topic, given by the topicId extra, together with its comments and their replies. From
 * here the user can collect or uncollect the topic and start a comment or reply. onResume reloads
 * the detail from /topic/topicDetail every time, so coming back from a comment screen shows the
 * new entry. loadTopic and loadComments then redraw the header and the comment list from that
 * response. Collecting posts to /topic/collectOrNotTopic and, on success, reloads the detail to
 * show the new state.
 */
package com.sec.health.health.patient.topic.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.beans.CommentComment;
import com.sec.health.health.patient.beans.CommentCommon;
import com.sec.health.health.patient.beans.Tag;
import com.sec.health.health.patient.beans.Topic;
import com.sec.health.health.patient.beans.TopicComment;
import com.sec.health.health.patient.customview.TopicGridLayout;
import com.sec.health.health.patient.customview.WordWrapView;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.my.fragment.TopicContainerFragment;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.ImageUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.ScreenUtil;
import com.sec.health.health.patient.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 话题详情：话题、评论及回复；回到此页时重新加载
 */
public class TopicDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = TopicDetailActivity.class.getSimpleName();
    /**
     * Read once from the launching intent, sent with every request and passed on to the comment
     * screens.
     */
    private String topicId;
    /**
     * Null until the first successful load, and each reload replaces it.
     */
    private Topic topic;
    private ImageView creator_head_img;
    private TextView creator_name, ctime, topic_title, content, collect;
    private TopicGridLayout img_container;
    private WordWrapView label_container;
    private LinearLayout comments_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topicId = getIntent().getStringExtra("topicId");
        title.setText("话题详情");
        // The lookups below need the layout that initView sets, so that layout must already be in
        // place when super.onCreate returns.
        creator_head_img = (ImageView) findViewById(R.id.creator_head_img);
        creator_name = (TextView) findViewById(R.id.creator_name);
        ctime = (TextView) findViewById(R.id.ctime);
        topic_title = (TextView) findViewById(R.id.topic_title);
        content = (TextView) findViewById(R.id.content);
        img_container = (TopicGridLayout) findViewById(R.id.img_container);
        label_container = (WordWrapView) findViewById(R.id.label_container);
        comments_container = (LinearLayout) findViewById(R.id.comments_container);
        collect = (TextView) findViewById(R.id.collect);
        collect.setOnClickListener(this);
        findViewById(R.id.comment).setOnClickListener(this);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_topic_detail);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first show, since onResume follows onCreate, so there is no separate
        // initial load.
        topicDetail();
    }

    private void topicDetail() {
        RequestParams params = new RequestParams();
        // Every request carries the operator id and token from MyPreference along with the topic
        // id.
        params.add("oprId", MyPreference.getId());
        params.add("oprToken", MyPreference.getToken());
        params.add("topicId", topicId);
        AsyncHttpUtils.post("/topic/topicDetail", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                // "00" is the only code treated as success. Anything else shows the same failure
                // toast as a network error.
                if ("00".equals(code)) {
                    topic = GsonUtils.parseByName(jsonObject, "topic", Topic.class);
                    // topic must be assigned before loadTopic, which reads the field directly.
                    loadTopic();
                    loadComments(GsonUtils.parseByName(jsonObject, "commentList", new TypeToken<ArrayList<TopicComment>>() {
                    }.getType()));
                } else {
                    ToastUtils.showToast("加载话题失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ToastUtils.showToast("加载话题失败");
                Log.e(TAG, "topicDetail():::onFailure():statusCode=" + statusCode);
            }
        });
    }

    private void loadTopic() {
        ImageUtils.loadPortrait(creator_head_img, topic.topicCreatorHeadQiniukey, 40);
        creator_name.setText(topic.topicCreatorName);
        ctime.setText(topic.topicTime);
        topic_title.setText(topic.topicTitle);
        content.setText(topic.topicContent);
        TopicContainerFragment.loadImg(img_container, topic.topicImgsQiniuKeyList, ScreenUtil.dip2px(this, 80));
        // isCollected "1" means collected. Any other value, null included, shows the uncollected
        // label and icon.
        boolean collected = "1".equals(topic.isCollected);
        collect.setText(collected ? "已收藏" : "收藏");
        collect.setCompoundDrawablesWithIntrinsicBounds(collected ? R.drawable.ic_collect_small_checked : R.drawable.ic_collect_small_normal, 0, 0, 0);
        // Tag info arrives through a callback, and labels are drawn only if the list is not null.
        // The callback reads the topic field as it stands when it fires.
        TopicContainerFragment.queryTagInfoList(new TopicContainerFragment.TagsListener() {
            @Override
            public void onTags(ArrayList<Tag> tags) {
                if (tags != null) {
                    TopicContainerFragment.loadLabels(label_container, topic.topicTag, tags);
                }
            }
        });
    }

    /**
     * 每条评论下列出它的回复；点评论或回复即回复其作者
     */
    private void loadComments(ArrayList<TopicComment> comments) {
        // Cleared first because every onResume reloads, which would otherwise stack duplicate
        // comment rows.
        comments_container.removeAllViews();
        for (final TopicComment comment : comments) {
            // Inflated with the container as parent but not attached, so its layout params apply
            // and it is added explicitly below.
            View view = getLayoutInflater().inflate(R.layout.item_topic_comment, comments_container, false);
            ImageUtils.loadPortrait((ImageView) view.findViewById(R.id.head_img), comment.tpCommentHeadQiniuKey, 30);
            ((TextView) view.findViewById(R.id.name)).setText(comment.tpCommentName);
            ((TextView) view.findViewById(R.id.ctime)).setText(comment.tpCommentTime);
            ((TextView) view.findViewById(R.id.content)).setText(comment.tpCommentContent);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replying to a top-level comment passes no origin id.
                    reply(comment.tpCommentUid, comment.tpCommentName, comment.tpCommentId, null);
                }
            });
            LinearLayout replies_container = (LinearLayout) view.findViewById(R.id.replies_container);
            // A comment with no reply list simply shows no replies.
            if (comment.commentCommentList != null) {
                for (final CommentComment cc : comment.commentCommentList) {
                    TextView reply = (TextView) getLayoutInflater().inflate(R.layout.item_comment_reply, replies_container, false);
                    // Each reply reads "author 回复 target：text", for example "A 回复 B：ok".
                    reply.setText(cc.cCommentUname + " 回复 " + cc.cCommentReplyName + "：" + cc.cCommentContent);
                    reply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Replying to a reply keeps the parent comment's id as the origin id,
                            // alongside the reply's own id.
                            reply(cc.cCommentUid, cc.cCommentUname, cc.cCommentId, comment.tpCommentId);
                        }
                    });
                    replies_container.addView(reply);
                }
            }
            comments_container.addView(view);
        }
    }

    /**
     * Packs the target's user id and name, the comment id and the optional parent id into a
     * CommentCommon, then opens CommentCommentActivity for this topic.
     */
    private void reply(String fromId, String fromName, String id, String originId) {
        CommentCommon commentCommon = new CommentCommon();
        commentCommon.from_id = fromId;
        commentCommon.from_name = fromName;
        commentCommon.id = id;
        commentCommon.origin_id = originId;
        Intent intent = new Intent(this, CommentCommentActivity.class);
        intent.putExtra("topicId", topicId);
        intent.putExtra("commentCommon", commentCommon);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view fall through and do nothing.
        switch (v.getId()) {
            case R.id.comment:
                Intent intent = new Intent(this, CommentTopicActivity.class);
                intent.putExtra("topicId", topicId);
                startActivity(intent);
                break;
            case R.id.collect:
                if (topic != null) {
                    // Sends the opposite of the current state: "1" when not yet collected, "0"
                    // when collected. Clicks before the first load are ignored because topic is
                    // still null.
                    collectOrNotTopic("1".equals(topic.isCollected) ? "0" : "1");
                }
                break;
        }
    }

    /**
     * isCollect为"1"收藏，"0"取消收藏
     */
    private void collectOrNotTopic(final String isCollect) {
        RequestParams params = new RequestParams();
        params.add("oprId", MyPreference.getId());
        params.add("oprToken", MyPreference.getToken());
        params.add("topicId", topicId);
        params.add("isCollect", isCollect);
        AsyncHttpUtils.post("/topic/collectOrNotTopic", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                if ("00".equals(code)) {
                    // The toast follows the request that was sent, not a value returned by the
                    // server.
                    ToastUtils.showToast("1".equals(isCollect) ? "收藏成功" : "已取消收藏");
                    // Reloads the whole detail so the button reflects the server's state rather
                    // than flipping locally.
                    topicDetail();
                } else {
                    ToastUtils.showToast("操作失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ToastUtils.showToast("操作失败");
                Log.e(TAG, "collectOrNotTopic():::onFailure():statusCode=" + statusCode);
            }
        });
    }
}
