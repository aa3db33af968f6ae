/*
 * Screen for posting a new top-level comment on the topic named by the "topicId" intent extra.
 * Tapping the action-bar send text runs a debounce and a non-empty check in onClick, then
 * topicComment posts the stored user id, token, name and avatar key together with the text to
 * /topic/topicComment. A "00" result code closes the screen; otherwise a failure toast is shown
 * and the text stays for another try.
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
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.ToastUtils;

import org.json.JSONObject;

/**
 * 回复话题
 */
public class CommentTopicActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = CommentTopicActivity.class.getSimpleName();
    private TextView action_right_txt;
    private EditText content;
    private String topicId;
    /**
     * Starts at 0 so the first tap always passes the 800 ms check in onClick.
     */
    private long lastClickTime = 0;
    /**
     * Filled in onClick after trimming and the empty check, then read by topicComment.
     */
    private String strContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here and used by topicComment for every send from this screen.
        topicId = getIntent().getStringExtra("topicId");
        title.setText("回复");
        action_right_txt = (TextView) findViewById(R.id.action_right_txt);
        action_right_txt.setText("发送");
        action_right_txt.setVisibility(View.VISIBLE);
        action_right_txt.setOnClickListener(this);
        content = (EditText) findViewById(R.id.content);
    }

    @Override
    public void initView() {
        // Shares its layout with the reply screen; both look up action_right_txt and content in
        // it.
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
        // Taps within 800 ms of the previous one are ignored, and the timestamp still updates, so
        // taps every 500 ms never send again after the first one.
        if (now - lastClickTime < 800) {
            lastClickTime = now;
            return;
        }
        lastClickTime = now;
        switch (v.getId()) {
            case R.id.action_right_txt:
                // Trimming makes input of only spaces fail the empty check.
                strContent = content.getText().toString().trim();
                if (TextUtils.isEmpty(strContent)) {
                    ToastUtils.showToast("评论内容不能为空");
                    return;
                }
                //发送评论
                topicComment();
                break;
        }
    }

    private void topicComment() {
        RequestParams params = new RequestParams();
        // Credentials are taken from preferences at the moment of sending.
        params.add("oprId", MyPreference.getId());
        params.add("oprToken", MyPreference.getToken());
        //评论人 用户名字
        params.add("oprName", MyPreference.getSickName());
        //评论人 头像key
        params.add("oprHeadQiniuKey", MyPreference.getSickQiniuKey());

        //话题ID
        params.add("topicId", topicId);

        //评论内容
        params.add("commentContent", strContent);

        AsyncHttpUtils.post("/topic/topicComment", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                Log.d(TAG, "topicComment():::jsonObject=" + jsonObject);
                // Only code "00" means the comment was stored; finishing leaves the screen.
                if ("00".equals(code)) {
                    ToastUtils.showToast("评论成功");
                    CommentTopicActivity.this.finish();
                } else {
                    ToastUtils.showToast("评论失败");
                }

            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // The screen stays open on failure, keeping the typed text for a retry.
                ToastUtils.showToast("评论失败");
                Log.d(TAG, "topicComment():::");
                error.printStackTrace();
            }
        });
    }
}
