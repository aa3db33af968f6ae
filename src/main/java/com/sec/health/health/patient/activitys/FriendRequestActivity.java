/*
 * Shows the profile of a patient who sent a friend request and lets the user accept or ignore it.
 * initView reads patientId and relId from the Intent and wires the ignore link. onCreate then
 * posts querySick with patientId, and loadData fills the views from the result. The accept button
 * is wired only when the profile says the two are not yet friends. Both actions post /friend/reply
 * with relId and close the screen on success.
 */
package com.sec.health.health.patient.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.beans.Patient;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.ToastUtils;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class FriendRequestActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FriendRequestActivity.class.getSimpleName();
    private ImageView cv_portrait;
    private TextView tv_name, tv_age, tv_gendar, tv_address, tv_disease_type, ignore;
    private Button btn_add;
    /**
     * Set only when the Intent carries "patientId"; otherwise it stays null and is still sent as
     * sickId.
     */
    private String patientId;
    private Patient sick;
    /**
     * Relation id of the pending request, sent with both the accept reply and the ignore reply.
     */
    private String relId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("TA的资料");
        // Uses patientId, which initView fills from the Intent.
        querySick(patientId);
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        if (intent.hasExtra("patientId")) {
            patientId = intent.getStringExtra("patientId");
        }
        relId = intent.getStringExtra("relId");
        setContentView(R.layout.activity_friend_request);
        cv_portrait = (ImageView) findViewById(R.id.cv_potrait);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_gendar = (TextView) findViewById(R.id.tv_gendar);
        tv_address = (TextView) findViewById(R.id.tv_address);
        btn_add = (Button) findViewById(R.id.btn_add);
        ignore = (TextView) findViewById(R.id.ignore);
        // The ignore link is wired before the profile loads, which is why onClick checks sick
        // before replying.
        ignore.setOnClickListener(this);
        tv_disease_type = (TextView) findViewById(R.id.tv_disease_type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add://加为好友
                // "02" accepts the request and "03" below ignores it; both wait for the profile to
                // load, though only relId and the reply type are sent.
                if (sick != null) replyRequest(relId, "02");
                break;
            case R.id.ignore:
                if (sick != null) replyRequest(relId, "03");
                break;
        }
    }

    private void querySick(final String patientId) {
        RequestParams params = new RequestParams();
        params.add("oprToken", MyPreference.getToken());
        params.add("oprId", MyPreference.getId());
        params.add("oprType", "02");
        params.add("sickId", patientId);
        AsyncHttpUtils.post("/sick/querySick", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                if ("00".equals(code)) {
                    sick = GsonUtils.parseByName(jsonObject, "sick", Patient.class);
                    // The id is copied from the request and not read from the response, so it
                    // always matches the patient that was queried.
                    sick.id = patientId;
                    loadData();
                } else {
                    // The server's message is shown as it comes; the "" + prefix turns a null
                    // message into text before it reaches the toast.
                    ToastUtils.showToast("" + codeMsg);
                    Log.e(TAG, "querySick():::code=" + code);
                    Log.e(TAG, "querySick():::codeMsg=" + codeMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ToastUtils.showToast("加载详情失败");
                Log.e(TAG, "querySick():::statusCode=" + statusCode);
            }
        });
    }

    private void loadData() {
        Picasso.with(this).load(sick.sickHeadImgUrl)
                .placeholder(R.drawable.rc_default_portrait)
                .error(R.drawable.rc_default_portrait)
                .into(cv_portrait);
        tv_name.setText(sick.sickName);
        // Province and city are joined with a dot, so province A and city B show as "A.B".
        tv_address.setText(sick.province + "." + sick.city);
        tv_age.setText(sick.sickAge);
        tv_disease_type.setText(sick.sickType);
        tv_gendar.setText("0".equals(sick.sickSex) ? "男" : "女");
        // "1" means the two are already friends: the button reads 已加为好友 and its listener is
        // removed so it cannot send another reply. Any other value shows 同意 (agree) and wires the
        // button to accept.
        if ("1".equals(sick.isFriend)) {
            btn_add.setText("已加为好友");
            btn_add.setOnClickListener(null);
        } else {
            btn_add.setText("同意");
            btn_add.setOnClickListener(this);
        }
    }

    private void replyRequest(String id, String replyType) {
        RequestParams params = new RequestParams();
        params.add("oprToken", MyPreference.getToken());
        params.add("relId", id);
        params.add("replyType", replyType);
        AsyncHttpUtils.post("/friend/reply", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                if ("00".equals(code)) {
                    // Only an accept shows the became-friends toast; an ignore closes the screen
                    // without a message.
                    if ("02".equals(replyType)) ToastUtils.showToast("你们已经成为好友！");
                    finish();
                } else {
                    ToastUtils.showToast("" + codeMsg);
                    Log.e(TAG, "replyRequest():::code=" + code);
                    Log.e(TAG, "replyRequest():::codeMsg=" + codeMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                // The screen stays open after a failure, so the user can press accept or ignore
                // again.
                ToastUtils.showToast("发送请求失败，请稍后重试!");
                Log.e(TAG, "replyRequest():::statusCode=" + statusCode);
                throwable.printStackTrace();
            }
        });
    }
}
