/*
 * Loads the friend list from the server into a multiple-choice ListView. On the confirm button it
 * collects the checked rows and starts a RongIM discussion chat with them. The friends list and
 * the adapter rows are built in the same order, so a row's position is also the index of its
 * Friend, and onClick depends on that. Before the load succeeds the list is empty, so confirming
 * only shows the select-friends prompt.
 */
package com.sec.health.health.patient.rongyun.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.beans.Friend;
import com.sec.health.health.patient.common.CommonAPI;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.ToastUtils;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 创建群聊：从好友中勾选成员，确定后打开讨论组会话
 */
public class FriendListActivity extends BaseActivity implements View.OnClickListener {

    private ListView friend_list;
    /**
     * Starts empty rather than null, so onClick can loop over it before the server answers.
     */
    private List<Friend> friends = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("选择好友");
        list();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_friend_list);
        friend_list = (ListView) findViewById(R.id.friend_list);
        TextView action_right_txt = (TextView) findViewById(R.id.action_right_txt);
        // The right-hand action text is made visible here and acts as the confirm button.
        action_right_txt.setText("确定");
        action_right_txt.setVisibility(View.VISIBLE);
        action_right_txt.setOnClickListener(this);
    }

    private void list() {
        CommonAPI.friendList("03", "", "03", "02", false, false, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                if ("00".equals(code)) {
                    // Replaces the list wholesale, and row i of the adapter below is
                    // friends.get(i).
                    friends = GsonUtils.parseByName(jsonObject, "friends", new TypeToken<ArrayList<Friend>>() {
                    }.getType());
                    List<String> names = new ArrayList<>();
                    for (Friend friend : friends) names.add(friend.friendName);
                    friend_list.setAdapter(new ArrayAdapter<>(FriendListActivity.this, android.R.layout.simple_list_item_multiple_choice, names));
                } else {
                    ToastUtils.showToast("加载好友列表失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ToastUtils.showToast("加载好友列表失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        List<String> ids = new ArrayList<>(), names = new ArrayList<>();
        for (int i = 0; i < friends.size(); i++) {
            // isItemChecked is indexed by row, which matches the index into friends.
            if (friend_list.isItemChecked(i)) {
                ids.add(friends.get(i).friendId);
                names.add(friends.get(i).friendName);
            }
        }
        if (ids.isEmpty()) {
            ToastUtils.showToast("请选择好友");
            return;
        }
        // The discussion title is the checked names joined with "、". For example, checking Ann and
        // Bob gives "Ann、Bob". The activity closes once the chat is started.
        RongIM.getInstance().createDiscussionChat(this, ids, TextUtils.join("、", names));
        finish();
    }
}
