/*
 * Collects a feedback text, checks its length, and posts it with the user's token and account id
 * to /common/sendSuggestion. onClick reads and trims the field on every click and sends only when
 * the trimmed text is 5 to 1000 characters long. A "00" reply thanks the user and closes the
 * screen; any other code shows the server message, and a network failure shows a failure toast.
 */
package com.sec.health.health.patient.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.StringUtils;
import com.sec.health.health.patient.util.ToastUtils;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_feedBack;
    private Button btn_send;
    private String feedBack;
    private static final String TAG = FeedBackActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("意见反馈");
    }

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_feed_back);
        et_feedBack = (EditText) findViewById(R.id.et_feedBack);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
    }

    /**
     * The parameter hides the field of the same name; the text sent is the trimmed value onClick
     * passes in.
     */
    public void feedBack(String feedBack) {
        RequestParams params = new RequestParams();
        params.add("oprToken", MyPreference.getToken());
        params.add("acctId", MyPreference.getId());
        params.add("suggestion", feedBack);
        AsyncHttpUtils.post("/common/sendSuggestion", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                if ("00".equals(code)) {
                    ToastUtils.showToast("感谢你的关心,意见已收到");
                    FeedBackActivity.this.finish();
                } else {
                    // Prefixing "" makes a missing message show as the text "null" rather than
                    // passing null to the toast.
                    ToastUtils.showToast("" + codeMsg);
                    Log.e(TAG, "sendSuggestion():::code" + code);
                    Log.e(TAG, "sendSuggestion():::codeMsg" + codeMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                throwable.printStackTrace();
                ToastUtils.showToast("提交失败");
                Log.e(TAG, "sendSuggestion():::statusCode" + statusCode);
            }
        });
    }

    @Override
    public void onClick(View v) {
        feedBack = et_feedBack.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_send:
                // Length is measured after trimming, so "   hi   " counts as 2 characters, gets
                // the too-short toast and nothing is sent.
                if (StringUtils.isEmpty(feedBack)) {
                    ToastUtils.showToast("请输入反馈内容");
                } else if (feedBack.length() < 5) {
                    ToastUtils.showToast("反馈内容不能少于5字");
                } else if (feedBack.length() > 1000) {
                    ToastUtils.showToast("反馈内容不能多于1000字");
                } else {
                    feedBack(feedBack);
                }
                break;
        }
    }
}
