/*
 * Lets the user send a friend application, with an optional remark, to the person named by the
 * Intent extras "id" and "type". A tap on the send button reaches onClick, which trims the remark
 * and rejects anything over 40 characters. Otherwise friendRequest posts /friend/apply with the
 * user's own id as applicant and closes the screen once the server answers "00".
 */
package com.sec.health.health.patient.activitys;

import android.content.Intent;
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
import com.sec.health.health.patient.util.ToastUtils;

import org.json.JSONObject;

public class FriendsRequestActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FriendsRequestActivity.class.getSimpleName();
    /**
     * id and type come from the Intent; apply_msg holds the trimmed remark from the latest click
     * and is read by friendRequest.
     */
    String id, type, apply_msg;
    private Intent intent;
    private EditText et_apply_msg;
    private Button btn_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("朋友验证");
    }

    @Override
    public void initView() {
        // The base setup runs before this screen's layout is set and its views are looked up.
        super.initView();
        setContentView(R.layout.activity_friends_request);
        intent = getIntent();
        id = intent.getStringExtra("id");
        type = intent.getStringExtra("type");
        et_apply_msg = (EditText) findViewById(R.id.et_apply_msg);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        apply_msg = et_apply_msg.getText().toString().trim();
        // The length is counted after trimming, so a 41-character remark is rejected, while an
        // empty remark passes and is sent empty.
        if (apply_msg.length() > 40) {
            ToastUtils.showToast("备注不能超过40个字符");
        } else {
            // The request goes out whichever view was clicked; in this class only btn_send has
            // this listener.
            friendRequest();
            switch (v.getId()) {
                case R.id.btn_send:
                    break;
            }
        }
    }

    public void friendRequest() {
        RequestParams params = new RequestParams();
        params.add("oprToken", MyPreference.getToken());
        // The applicant is the stored user id, and applyType is fixed at "02".
        params.add("applyId", MyPreference.getId());
        params.add("friendId", id);
        params.add("friendType", type);
        params.add("applyRemark", apply_msg);
        params.add("applyType", "02");
        AsyncHttpUtils.post("/friend/apply", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                if ("00".equals(code)) {
                    ToastUtils.showToast("请求发送成功，等待对方确认");
                    // Closes the screen after success, so the same application cannot be sent
                    // twice from it.
                    finish();
                } else {
                    ToastUtils.showToast("" + codeMsg);
                    Log.e(TAG, "friendRequest():::code=" + code);
                    Log.e(TAG, "friendRequest():::codeMsg=" + codeMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                // On a network failure the screen stays open with the remark kept, so the user can
                // tap send again.
                ToastUtils.showToast("请求失败，请稍后重试");
                throwable.printStackTrace();
                Log.e(TAG, "friendRequest():::statusCode=" + statusCode);
            }
        });
    }
}
