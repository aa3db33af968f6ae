/*
 * Screen for replying to an existing comment under a topic: it reads the topic id and the comment
 * being answered from the launching intent, takes text from an input field, and posts it to
 * /topic/replyComment when the action-bar send text is tapped. onClick debounces and checks the
 * text, then replyComment builds the request from the stored user profile plus fields of the
 * target comment. On server code "00" the screen closes; any other outcome shows a failure toast
 * and leaves the typed text in place.
 */
package com.sec.health.health.patient.topic.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.beans.CommentCommon;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.ToastUtils;

import org.json.JSONObject;

/**
 * 回复评论
 */
public class CommentCommentActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = CommentCommentActivity.class.getSimpleName();
    private TextView action_right_txt;
    private EditText content;
    private String topicId;
    //评论对象
    private CommentCommon commentCommon;
    /**
     * Time of the last send tap in milliseconds; starting at 0 lets the first tap pass the 800 ms
     * check.
     */
    private long lastClickTime = 0;
    /**
     * Set in onClick only after the non-empty check passes, then read by replyComment.
     */
    private String strContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topicId = getIntent().getStringExtra("topicId");
        //评论对象
        commentCommon = (CommentCommon) getIntent().getSerializableExtra("commentCommon");
        title.setText("回复");
        action_right_txt = (TextView) findViewById(R.id.action_right_txt);
        action_right_txt.setText("发送");
        action_right_txt.setVisibility(View.VISIBLE);
        action_right_txt.setOnClickListener(this);
        //评论内容
        content = (EditText) findViewById(R.id.content);
    }

    @Override
    public void initView() {
        // Sets the layout that the findViewById calls in onCreate look up; the same layout serves
        // the topic comment screen.
        setContentView(R.layout.activity_comment_topic);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items leaves the options menu empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selection is reported as handled without any action.
        return true;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Taps within 800 ms of the previous one are dropped, and the timestamp still moves
        // forward, so taps at 0, 500 and 1000 ms send only once, on the first.
        if (now - lastClickTime < 800) {
            lastClickTime = now;
            return;
        }
        lastClickTime = now;
        switch (v.getId()) {
            case R.id.action_right_txt:
                // Trimming makes whitespace-only input such as "   " fail the empty check below.
                strContent = content.getText().toString().trim();
                if (TextUtils.isEmpty(strContent)) {
                    ToastUtils.showToast("评论内容不能为空");
                    return;
                }
                //发送评论
                replyComment();
                break;
        }
    }

    private void replyComment() {
        RequestParams params = new RequestParams();

        // Identity and token are read from preferences at send time, not when the screen opens.
        params.add("oprId", MyPreference.getId());
        params.add("oprToken", MyPreference.getToken());
        //评论人 用户名字
        params.add("oprName", MyPreference.getSickName());
        //评论人 头像key
        params.add("oprHeadQiniuKey", MyPreference.getSickQiniuKey());

        //被回复人Id
        params.add("replyId", commentCommon.from_id);
        //被回复人名字
        params.add("replyName", commentCommon.from_name);

        //话题ID
        params.add("topicId", topicId);
        //回复评论Id
        params.add("replyCommentId", commentCommon.id);

        //评论内容
        params.add("commentContent", strContent);
        //第一级评论　Id
        params.add("firstCommentId", (commentCommon.origin_id == null ? commentCommon.id : commentCommon.origin_id));

        AsyncHttpUtils.post("/topic/replyComment", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                Log.d(TAG, "replyComment():::jsonObject=" + jsonObject);
                // Only code "00" counts as success; finishing returns to the previous screen.
                if ("00".equals(code)) {
                    ToastUtils.showToast("评论成功");
                    CommentCommentActivity.this.finish();
                } else {
                    ToastUtils.showToast("评论失败");
                }

            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // On transport or HTTP failure the screen stays open, so the user can send again.
                ToastUtils.showToast("评论失败");
                Log.d(TAG, "topicComment():::");
                error.printStackTrace();
            }
        });
    }
}
