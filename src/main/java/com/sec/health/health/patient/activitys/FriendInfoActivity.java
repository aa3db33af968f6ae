/*
 * Shows the profile of an existing friend and lets the user either open a private chat with them
 * or end the friendship. onCreate reads the friend's name and id from the launching Intent, sets
 * the title and posts a querySick request. The success callback fills the views and only then
 * attaches the click listeners, so the delete and chat actions always run with the profile loaded.
 * Removing the friend first asks the server, and only when the server succeeds does it delete the
 * local friend record and the chat conversation and close the screen.
 */
package com.sec.health.health.patient.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.beans.Patient;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.rongyun.DemoContext;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.ToastUtils;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.json.JSONObject;

public class FriendInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FriendInfoActivity.class.getSimpleName();
    private ImageView cv_portrait;
    private TextView tv_name, tv_age, tv_gendar, tv_address, tv_disease_type;
    /**
     * Profile returned by querySick; it stays null until the request succeeds, and remove() checks
     * it before posting.
     */
    private Patient sick;
    private Button btn_start_conversation;
    private ImageView iv_delete;
    private String friendName;
    /**
     * Id from the Intent extra "friendId"; it is sent as the sick id in the query, used as the
     * private chat target and used as the conversation id removed on unfriending.
     */
    private String friendId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        friendName = getIntent().getStringExtra("friendName");
        // The title is the friend's name followed by the profile suffix (的资料); if the extra is
        // missing, the concatenation shows the text "null".
        title.setText(friendName + "的资料");
        friendId = getIntent().getStringExtra("friendId");
        // Runs once per creation; the screen stays empty with inert buttons until the response
        // arrives.
        querySick(friendId);
    }

    @Override
    public void initView() {
        // The layout must be set before the findViewById lookups below, or every lookup returns
        // null.
        setContentView(R.layout.activity_friend_info);
        cv_portrait = (ImageView) findViewById(R.id.cv_potrait);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_gendar = (TextView) findViewById(R.id.tv_gendar);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_disease_type = (TextView) findViewById(R.id.tv_disease_type);
        btn_start_conversation = (Button) findViewById(R.id.btn_start_conversation);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
    }

    private void querySick(final String patientId) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(5 * 1000);
        RequestParams params = new RequestParams();
        params.add("oprToken", MyPreference.getToken());
        params.add("oprId", MyPreference.getId());
        params.add("oprType", "02");
        params.add("sickId", patientId);
        // Identifies the caller with the stored token and id plus operator type "02", and asks for
        // the profile of patientId.
        AsyncHttpUtils.post("/sick/querySick", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                Log.d(TAG, "querySick():::response=" + jsonObject);
                if ("00".equals(code)) {
                    // The profile sits under the "sick" key, and its id is copied from the
                    // request; remove() later uses that id as the local database key.
                    sick = GsonUtils.parseByName(jsonObject, "sick", Patient.class);
                    sick.id = patientId;
                    // The "" + prefix turns a null URL into a string, and both the placeholder and
                    // the error image fall back to the default portrait.
                    Picasso.with(ReHaApplication.getContext())
                            .load("" + sick.sickHeadImgUrl)
                            .placeholder(R.drawable.rc_default_portrait)
                            .error(R.drawable.rc_default_portrait)
                            .into(cv_portrait);
                    tv_name.setText("" + sick.sickName);
                    tv_address.setText(sick.province + sick.city);
                    // Appending "" turns the age into text so the TextView shows it as written.
                    tv_age.setText(sick.sickAge + "");
                    tv_disease_type.setText("" + sick.sickType);
                    // "0" is shown as male (男); any other value, including null, is shown as
                    // female (女).
                    tv_gendar.setText("0".equals(sick.sickSex) ? "男" : "女");
                    // Listeners are attached only here, after sick is set, so onClick never runs
                    // without a loaded profile.
                    iv_delete.setOnClickListener(FriendInfoActivity.this);
                    btn_start_conversation.setOnClickListener(FriendInfoActivity.this);

                } else {
                    // Any code other than "00" shows a load-failed toast and logs the server's
                    // code and message.
                    ToastUtils.showToast("加载失败");
                    Log.d(TAG, "querySick():::code=" + code);
                    Log.d(TAG, "querySick():::codeMsg=" + codeMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ToastUtils.showToast("querySick()");
                Log.d(TAG, "querySick():::statusCode=" + statusCode);
                throwable.printStackTrace();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                remove();
                break;
            case R.id.btn_start_conversation:
                // Both singletons must exist before a chat can start; otherwise the tap is ignored
                // without feedback.
                if (RongIM.getInstance() == null || DemoContext.getInstance() == null) {
                    return;
                }
                if (friendId != null) {
                    Log.d(TAG, "friendId==" + friendId);
                    // Opens a one-to-one chat with friendId, titled with the loaded friend name.
                    RongIM.getInstance().startPrivateChat(this, friendId, sick.sickName);
                }
                break;
        }
    }

    private void remove() {
        if (sick != null) {
            RequestParams params = new RequestParams();
            params.add("oprToken", MyPreference.getToken());
            // The server removes the relationship by the relation id taken from the profile, not
            // by the friend id.
            params.add("relId", sick.relId);
            AsyncHttpUtils.post("/friend/remove", params, new AsyncHttpHandler() {
                @Override
                public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                    if ("00".equals(code)) {
                        //删除本地相关数据库
                        ReHaApplication
                                .getDaoSession(ReHaApplication.getContext())
                                .getFriendDao()
                                .deleteByKey(sick.id);
                        // After the local row keyed by sick.id is deleted, the private
                        // conversation with friendId is dropped so it leaves the chat list; this
                        // step is skipped when the IM client is unavailable.
                        RongIMClient rongIMClient = RongIM.getInstance().getRongIMClient();
                        if (rongIMClient != null) {
                            rongIMClient.removeConversation(Conversation.ConversationType.PRIVATE, friendId);
                        }
                        ToastUtils.showToast("好友关系已解除!");
                        // Closes the profile, because the person is no longer a friend.
                        finish();
                    } else {
                        ToastUtils.showToast("删除好友失败");
                        Log.e(TAG, "remove():::code=" + code);
                        Log.e(TAG, "remove():::codeMsg=" + codeMsg);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable throwable) {
                    // A network failure shows the same toast as a server rejection; only the log
                    // tells them apart.
                    ToastUtils.showToast("删除好友失败");
                    Log.e(TAG, "remove():::statusCode=" + statusCode);
                    throwable.printStackTrace();
                }
            });
        }
    }
}
