/*
 * Lists incoming friend requests for the signed-in account and lets the user accept each one.
 * onResume calls list(), which posts to /friend/list and, on code "00", replaces friends. mAdapter
 * reads that field on every call and renders an avatar, a name and an accept button per row.
 * Tapping accept runs replyRequest with the row's relId, which on success records the relId in
 * accepted so later binds keep the accepted label. Tapping a row opens a screen chosen by
 * friendType, and the add icon or the underlined link opens AddFriendActivity.
 */
package com.sec.health.health.patient.activitys;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.beans.Friend;
import com.sec.health.health.patient.common.CommonAPI;
import com.sec.health.health.patient.common.FunctionCode;
import com.sec.health.health.patient.common.FriendInfoManager;
import com.sec.health.health.patient.customview.ActionItem;
import com.sec.health.health.patient.customview.TitlePopup;
import com.sec.health.health.patient.home.activities.DoctorDetailActivity;
import com.sec.health.health.patient.home.activities.SickDetailActivity;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.ToastUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class NewFriendListActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = NewFriendListActivity.class.getSimpleName();

    private View empty;

    private ListView friend_list;

    /**
     * Replaced as a whole by each successful list(). The adapter and the row click listener both
     * index into whatever list this field holds when they are called.
     */
    private List<Friend> friends = new ArrayList<>();

    // relIds of the requests accepted on this screen, so a re-bound row keeps its accepted label.
    private Set<String> accepted = new HashSet<>();

    private ImageView action_right_iv;
    private TextView tv_add_friend;

    /**
     * Assigned only in InitPop. initData reads it, so InitPop must run before initData.
     */
    private TitlePopup titlePopup;


    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only friendType "01" (doctor) and "02" (sick) start a screen. A sick requester opens
            // FriendRequestActivity, which accepts or ignores this request by relId.
            Friend friend = friends.get(position);
            // Built for FriendRequestActivity up front. The doctor branch retargets it with
            // setClass, and for any other friendType the intent is never started, so the tap does
            // nothing.
            Intent intent = new Intent(NewFriendListActivity.this, FriendRequestActivity.class);
            if ("01".equals(friend.friendType)) {
                intent.setClass(NewFriendListActivity.this, DoctorDetailActivity.class);
                // Only the doctor's id travels on this path; no relId is passed along.
                intent.putExtra("doctorId", friend.friendId);
                NewFriendListActivity.this.startActivity(intent);
            } else if ("02".equals(friend.friendType)) {
                intent.putExtra("patientId", friend.friendId);
                intent.putExtra("relId", friend.relId);
                NewFriendListActivity.this.startActivity(intent);
            }
        }
    };

    /**
     * Holds no copy of its own and reads friends on every call. That is why list() only has to
     * swap the field and call notifyDataSetChanged.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Friend getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the position as the id, so an id identifies a row only until the next
            // reload.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Friend friend = friends.get(position);
            ViewHolder holder;
            // Rows are recycled. A fresh row is inflated once and its child views are cached in a
            // ViewHolder tag, and a reused row takes the cached holder. Every field below must
            // therefore be set again on each bind.
            if (convertView == null) {
                // Inflated with no parent, so the row root's layout params from the XML are not
                // resolved against the ListView.
                convertView = getLayoutInflater().inflate(R.layout.new_friends_item, null);
                holder = new ViewHolder();
                holder.de_ui_friend_icon = (ImageView) convertView.findViewById(R.id.de_ui_friend_icon);
                holder.de_ui_friend_name = (TextView) convertView.findViewById(R.id.de_ui_friend_name);
                holder.de_unread_num = (TextView) convertView.findViewById(R.id.de_unread_num);
                holder.btn_confirm = (Button) convertView.findViewById(R.id.btn_confirm);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The same default portrait serves as the placeholder while the image loads and as the
            // fallback when the load fails.
            Picasso.with(ReHaApplication.getContext())
                    .load(friend.friendHeadImgUrl)
                    .placeholder(R.drawable.rc_default_portrait)
                    .error(R.drawable.rc_default_portrait)
                    .into(holder.de_ui_friend_icon);
            holder.de_ui_friend_name.setText(friend.friendName);
            // Hidden on every bind; this list shows no unread counts.
            holder.de_unread_num.setVisibility(View.GONE);
            // A new listener is bound on every getView because rows are recycled. Reusing the old
            // one would reply to the relId of whichever friend the view showed before. An accepted
            // request gets its label and no listener.
            boolean isAccepted = accepted.contains(friend.relId);
            holder.btn_confirm.setText(isAccepted ? "已添加" : "同意");
            holder.btn_confirm.setOnClickListener(isAccepted ? null : new MyOnClickListener(holder.btn_confirm, friend.relId));
            return convertView;
        }

        // Caches a row's child views so findViewById runs only when the row is first inflated.
        class ViewHolder {
            ImageView de_ui_friend_icon;
            TextView  de_ui_friend_name;
            TextView  de_unread_num;
            Button btn_confirm;
        }

        // Captures the button and relId at bind time, so a tap answers the request the row showed
        // when it was last bound.
        class MyOnClickListener implements View.OnClickListener {

            Button btn_confirm;
            String relId;

            public MyOnClickListener (Button btn_confirm, String relId) {
                this.btn_confirm = btn_confirm;
                this.relId = relId;
            }

            @Override
            public void onClick(View v) {
                replyRequest(relId, btn_confirm);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // title is inherited from BaseActivity and is set only after super.onCreate returns.
        title.setText("新的朋友");
        CommonAPI.deleteMessageTotal(FunctionCode.MY_FRIEND_REQUEST);//删除到未读消息
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from FriendRequestActivity or AddFriendActivity
        // shows fresh server data.
        list();
    }

    @Override
    public void initView() {
        // Everything looked up below comes from this layout, so setContentView has to run before
        // any findViewById.
        setContentView(R.layout.de_ac_new_friend_list);

        friend_list = (ListView) findViewById(R.id.friend_list);
        empty = findViewById(R.id.empty);
        friend_list.setAdapter(mAdapter);
        friend_list.setEmptyView(empty);
        friend_list.setOnItemClickListener(onItemClickListener);


        action_right_iv = (ImageView) findViewById(R.id.action_right_iv);
        tv_add_friend = (TextView) findViewById(R.id.tv_add_friend);

        action_right_iv.setImageResource(R.drawable.ic_friends_add);
        action_right_iv.setVisibility(View.VISIBLE);
        action_right_iv.setOnClickListener(this);
        // ORing in the underline flag keeps the TextView's existing paint flags rather than
        // replacing them.
        tv_add_friend.setPaintFlags(tv_add_friend.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_add_friend.setOnClickListener(this);
    }

    /**
     * Builds the title popup. Only item 0 does anything, opening AddFriendActivity; any other
     * position, including the second action added in initData, is ignored.
     */
    private void InitPop() {
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(NewFriendListActivity.this, AddFriendActivity.class);
                        NewFriendListActivity.this.startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initData() {
        // Adds the entries in order, so 添加朋友 sits at position 0 and 扫一扫 at position 1 in InitPop's
        // switch.
        titlePopup.addAction(new ActionItem(this, "添加朋友", R.drawable.ic_friends_add));
        titlePopup.addAction(new ActionItem(this, "扫一扫", R.drawable.ic_qr_scaner));
    }

    @Override
    public void onClick(View v) {
        // The underlined link and the toolbar icon share one action, and any other id falls
        // through the switch unhandled.
        switch (v.getId()) {
            case R.id.tv_add_friend:
            case R.id.action_right_iv:
                Intent intent = new Intent(this, AddFriendActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * Every value is sent as a string. Success is decided by the server's code field reaching
     * onSuccess, not by the HTTP status alone.
     */
    private void list() {
        RequestParams params = new RequestParams();
        params.add("oprToken", MyPreference.getToken());
        params.add("acctId", MyPreference.getId());
        params.add("oprType", "02");
        params.add("searcherTarget", "02");
        params.add("searcherParam", "");
        params.add("fromTag", "02");
        params.add("relState", "01");
        params.add("isShowFriendCount", "0");
        params.add("isShowNewAgreeCount", "1");

        AsyncHttpUtils.post("/friend/list", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject response) {
                Log.d(TAG, "list():::response=" + response);
                if ("00".equals(code)) {
                    // Replaces the whole list. accepted is not cleared here, so a request accepted
                    // earlier on this screen still shows 已添加 if the server returns it again.
                    friends = GsonUtils.parseByName(response, "friends", new TypeToken<ArrayList<Friend>>(){}.getType());
                    mAdapter.notifyDataSetChanged();
                } else {
                    // On a code other than "00", friends is left as it was, so the screen keeps
                    // the previous rows.
                    ToastUtils.showToast("加载失败");
                    Log.e(TAG, "list()::code=" + code);
                    Log.e(TAG, "list()::codeMsg=" + codeMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                // A transport failure also keeps the previous rows; the only feedback is a toast.
                ToastUtils.showToast("加载失败");
                Log.d(TAG, "list():::statusCode=" + statusCode);
                Log.d(TAG, "list():::error");
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Accepts one request by sending its relId with replyType "02". The button passed in is the
     * one MyOnClickListener captured at bind time.
     */
    private void replyRequest(String id, final Button btn_confim) {
        RequestParams params = new RequestParams();
        params.add("oprToken", MyPreference.getToken());
        params.add("relId", id);
        params.add("replyType", "02");

        AsyncHttpUtils.post("/friend/reply", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject response) {
                Log.d(TAG, "replyRequest():::response=" + response);
                if ("00".equals(code)) {
                    ToastUtils.showToast("添加好友成功");
                    // Recorded so that when getView rebinds this row, it takes the accepted
                    // branch: the 已添加 label and no listener, instead of restoring 同意.
                    accepted.add(id);
                    btn_confim.setText("已添加");
                    // Stops further taps on this button until a rebind clears its listener.
                    btn_confim.setClickable(false);
                    // Asks the shared FriendInfoManager to refresh, and only after the accept
                    // succeeds.
                    FriendInfoManager.get().refresh();
                } else {
                    // On a failed code nothing is recorded, so the button keeps 同意 and its
                    // listener and the user can try again.
                    ToastUtils.showToast("添加失败");
                    Log.e(TAG, "code=" + code);
                    Log.e(TAG, "codeMsg=" + codeMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                // A transport failure takes the same path as a failed code: a log line, a toast
                // and no change to accepted.
                throwable.printStackTrace();
                Log.e(TAG, "replyRequest():::statusCode=" + statusCode);
                ToastUtils.showToast("添加失败");
            }
        });

    }
}
