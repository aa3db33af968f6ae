/*
 * Shows a doctor's profile and lets the patient add that doctor as a friend, open a private chat,
 * or end the friendship. initView reads the docId extra and, when it is present, posts it to
 * /doctor/queryDoctor. The reply is kept in doctorInfo and fills the text views and portrait. Its
 * isFriend flag ("0" or "1") sets the button text and whether the delete icon shows, and through
 * onClick it picks the action the button takes. Removal posts the relationship id from that same
 * doctorInfo to /friend/remove, then drops the local friend record and closes the screen.
 */
package com.sec.health.health.patient.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.beans.DoctorInfo;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.rongyun.DemoContext;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.ToastUtils;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;

import org.json.JSONObject;

public class DocInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = DocInfoActivity.class.getSimpleName();
    private TextView tv_name;
    private TextView tv_hospital;
    private TextView tv_title;
    private TextView tv_mayor;
    private ImageView im_portrait;
    private Button btn_add;
    /**
     * Starts as the launching intent, but onClick reuses it for the friend-request intent, so
     * after that tap it no longer holds the launch extras.
     */
    private Intent intent;
    String docId;
    String docName;
    /**
     * Null until queryDoctor succeeds; onClick and remove both check it, so taps made before the
     * reply arrives do nothing.
     */
    private DoctorInfo doctorInfo;
    private ImageView iv_delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        docName = getIntent().getStringExtra("docName");
        // Concatenating a missing docName extra yields the text "null" in front of the suffix.
        title.setText(docName + "的资料");
    }

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_doc_info);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_mayor = (TextView) findViewById(R.id.tv_mayor);
        im_portrait = (ImageView) findViewById(R.id.im_portrait);
        btn_add = (Button) findViewById(R.id.btn_add);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_delete.setOnClickListener(this);
        intent = getIntent();
        // Without a docId no request is made, so the views keep their layout defaults and btn_add
        // never gets a click listener.
        if (intent.hasExtra("docId")) {
            docId = intent.getStringExtra("docId");
            docDetail();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                remove();
                break;
            case R.id.btn_add:
                // The "0" case matches the button labelled to add a friend: it opens the request
                // screen with type "01" and the doctor's id.
                if (doctorInfo != null && "0".equals(doctorInfo.isFriend)) {
                    intent = new Intent(DocInfoActivity.this, FriendsRequestActivity.class);
                    intent.putExtra("type", "01");
                    intent.putExtra("id", doctorInfo.doctorId);
                    startActivity(intent);
                } else if (doctorInfo != null && "1".equals(doctorInfo.isFriend) && RongIM.getInstance() != null && DemoContext.getInstance() != null && doctorInfo.doctorId != null) {
                    Log.d(TAG,"friendId=="+doctorInfo.doctorId);
                    // The doctor id serves both as the chat target id and as the conversation
                    // title passed to RongIM.
                    RongIM.getInstance().startPrivateChat(this, doctorInfo.doctorId, doctorInfo.doctorId);
                }
                break;
        }
    }

    public void docDetail() {
        RequestParams params = new RequestParams();
        params.add("oprToken", MyPreference.getToken());
        params.add("oprId", MyPreference.getId() + "");
        params.add("oprType", "02");
        params.add("doctorId", docId);
        AsyncHttpUtils.post("/doctor/queryDoctor", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                // Only code "00" counts as success; any other code is just logged and the screen
                // stays unfilled.
                if ("00".equals(code)) {
                    doctorInfo = GsonUtils.parseByName(jsonObject, "doctor", DoctorInfo.class);
                    // Appending "" turns each value into a String, so a missing field shows as the
                    // text "null".
                    tv_name.setText(doctorInfo.doctorName + "");
                    tv_hospital.setText(doctorInfo.doctorHospital + "");
                    tv_mayor.setText(doctorInfo.doctorGoodAtSick + "");
                    tv_title.setText(doctorInfo.doctorJob + "");
                    // The default portrait shows while the image loads and stays if loading fails.
                    Picasso.with(DocInfoActivity.this).load(doctorInfo.doctorHeadImgUrl).placeholder(R.drawable.rc_default_portrait).error(R.drawable.rc_default_portrait).into(im_portrait);
                    // The button listener is attached only here, for isFriend "0" or "1"; any
                    // other value leaves btn_add inert and the delete icon at its layout
                    // visibility.
                    if("0".equals(doctorInfo.isFriend)){
                        btn_add.setText("加为好友");
                        btn_add.setOnClickListener(DocInfoActivity.this);
                        iv_delete.setVisibility(View.GONE);
                    }else if("1".equals(doctorInfo.isFriend)){
                        btn_add.setText("发起会话");
                        btn_add.setOnClickListener(DocInfoActivity.this);
                        iv_delete.setVisibility(View.VISIBLE);
                    }
                } else {
                    Log.e(TAG, "queryDoctor()::::code=" + code);
                    Log.e(TAG, "queryDoctor()::::codeMsg=" + codeMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                Log.e(TAG, "queryDoctor()::::statusCode=" + statusCode);
            }
        });
    }

    private void remove() {
        if (doctorInfo != null) {
            RequestParams params = new RequestParams();
            params.add("oprToken", MyPreference.getToken());
            // relId comes from the queryDoctor reply, so removal depends on that earlier response
            // having succeeded.
            params.add("relId", doctorInfo.relId);
            AsyncHttpUtils.post("/friend/remove", params, new AsyncHttpHandler() {
                @Override
                public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                    if ("00".equals(code)) {
                        // Deletes the locally stored friend keyed by doctorId, so the local list
                        // matches the server before the screen closes.
                        ReHaApplication.getDaoSession(ReHaApplication.getContext()).getFriendDao().deleteByKey(doctorInfo.doctorId);
                        ToastUtils.showToast("好友关系已解除！");
                        finish();
                    } else {
                        ToastUtils.showToast("好友关系解除失败，请稍后重试！");
                        Log.e(TAG, "remove()::::code=" + code);
                        Log.e(TAG, "remove()::::codeMsg=" + codeMsg);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable throwable) {
                    ToastUtils.showToast("好友关系解除失败，请稍后重试！");
                    Log.e(TAG, "remove()::::statusCode=" + statusCode);
                    throwable.printStackTrace();
                }
            });
        }
    }
}
