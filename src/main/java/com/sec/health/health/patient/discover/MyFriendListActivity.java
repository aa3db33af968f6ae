/*
 * Shows the user's friends as a letter-ordered pinned-header list, loaded from /friend/list on
 * every resume or pull-to-refresh. list() clears the current rows, posts the query and converts
 * each returned Friend bean to the list-model Friend. It then orders them with sortFriends and
 * installs a new DeAddressMultiChoiceAdapter. Tapping a row opens SickDetailActivity with that
 * row's user id under the sickId extra. The toolbar icon or underlined link opens
 * AddFriendActivity. onClick reacts only to those two view ids.
 */
package com.sec.health.health.patient.discover;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.activitys.AddFriendActivity;
import com.sec.health.health.patient.adapter.DeAddressListAdapter;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.beans.Friend;
import com.sec.health.health.patient.home.activities.SickDetailActivity;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.rongyun.adapter.DeAddressMultiChoiceAdapter;
import com.sec.health.health.patient.rongyun.ui.DePinnedHeaderListView;
import com.sec.health.health.patient.rongyun.ui.DeSwitchGroup;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 好友列表
 */
public class MyFriendListActivity extends BaseActivity implements DeSwitchGroup.ItemHander, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = MyFriendListActivity.class.getSimpleName();
    /**
     * Beans parsed from the most recent successful response; they are overwritten on each success.
     */
    private List<Friend> friends = new ArrayList<>();
    private SwipeRefreshLayout swipe_refresh_layout;
    private View empty;
    private DePinnedHeaderListView mListView;
    private DeSwitchGroup mSwitchGroup;
    /**
     * Stays null until a load succeeds, after which every success installs a fresh adapter.
     */
    protected DeAddressMultiChoiceAdapter mAdapter;
    /**
     * The rows the adapter shows; they are cleared at the start of each request and reassigned to
     * the sorted list on success.
     */
    protected List<com.sec.health.health.patient.rongyun.model.Friend> mFriendsList = new ArrayList<>();
    private ImageView action_right_iv;
    private TextView tv_add_friend;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("我的好友");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Triggers a reload every time the activity comes to the foreground, including the first
        // time it is shown.
        onRefresh();
    }

    @Override
    public void initView() {
        setContentView(R.layout.de_ac_my_friendlist);

        empty = findViewById(R.id.empty);
        mListView = (DePinnedHeaderListView) findViewById(R.id.de_ui_friend_list);
        // The empty placeholder appears when the list holds no rows, for example after a failed
        // request.
        mListView.setEmptyView(empty);
        mSwitchGroup = (DeSwitchGroup) findViewById(R.id.de_ui_friend_message);
        // The header is inflated against the list for layout params, but with attach false it is
        // not added to the list as a child.
        mListView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.de_item_friend_index, mListView, false));
        mListView.setFastScrollEnabled(false);
        mListView.setOnItemClickListener(this);
        mSwitchGroup.setItemHander(this);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // 设置下拉进度的主题颜色
        swipe_refresh_layout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipe_refresh_layout.setOnRefreshListener(this);

        action_right_iv = (ImageView) findViewById(R.id.action_right_iv);
        tv_add_friend = (TextView) findViewById(R.id.tv_add_friend);
        action_right_iv.setImageResource(R.drawable.ic_friends_add);
        action_right_iv.setVisibility(View.VISIBLE);
        // The icon and the link both route to onClick, which distinguishes them by view id.
        action_right_iv.setOnClickListener(this);

        // Adds the underline flag while preserving the TextView's existing paint flags.
        tv_add_friend.setPaintFlags(tv_add_friend.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_add_friend.setOnClickListener(this);
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object tagObj = view.getTag();
        // Views without a DeAddressListAdapter.ViewHolder tag are ignored, so they open nothing.
        if (tagObj != null && tagObj instanceof DeAddressListAdapter.ViewHolder) {
            DeAddressListAdapter.ViewHolder viewHolder = (DeAddressListAdapter.ViewHolder) tagObj;
            String friendId = viewHolder.friend.getUserId();
            Intent intent = new Intent(this, SickDetailActivity.class);
            intent.putExtra("sickId", friendId);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        list();
    }

    private void list() {
        // Rows are removed before the request starts, so a failed load leaves the list empty
        // instead of showing old entries.
        mFriendsList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        RequestParams params = new RequestParams();
        params.add("acctId", MyPreference.getId());
        params.add("oprType", "02");
        // searcherTarget is the only parameter whose value differs from the doctor list screen;
        // the other codes are fixed values sent as-is.
        params.add("searcherTarget", "02");
        params.add("searcherParam", "");
        params.add("fromTag", "03");
        params.add("relState", "02");
        params.add("isShowFriendCount", "0");
        params.add("isShowNewAgreeCount", "0");
        params.add("oprToken", MyPreference.getToken());
        AsyncHttpUtils.post("/friend/list", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                // Stopping the spinner at the top of both callbacks ends it on success, error code
                // or network failure alike.
                swipe_refresh_layout.setRefreshing(false);
                Log.d(TAG, "list()::response=" + jsonObject);
                // Any code other than "00" is reported with a toast and logs, leaving the list
                // empty.
                if ("00".equals(code)) {
                    // Cleared again, in case an earlier overlapping request has filled it.
                    mFriendsList.clear();
                    Type type = new TypeToken<ArrayList<Friend>>() {
                    }.getType();
                    friends = GsonUtils.parseByName(jsonObject, "friends", type);
                    // This copies the name, head image URL and id from each bean into the model
                    // the adapter renders.
                    for (Friend friend : friends) {
                        com.sec.health.health.patient.rongyun.model.Friend f = new com.sec.health.health.patient.rongyun.model.Friend();
                        f.setNickname(friend.friendName);
                        f.setPortrait(friend.friendHeadImgUrl);
                        f.setUserId(friend.friendId);
                        mFriendsList.add(f);
                    }

                    // The sorted list becomes the new backing list and is the object cleared by
                    // the next list() call.
                    mFriendsList = sortFriends(mFriendsList);

                    // Building a new adapter on each success replaces the previous one on the list
                    // view.
                    mAdapter = new DeAddressMultiChoiceAdapter(MyFriendListActivity.this, mFriendsList);
                    mListView.setAdapter(mAdapter);
                } else {
                    ToastUtils.showToast("加载失败");
                    Log.e(TAG, "code=" + code);
                    Log.e(TAG, "codeMsg=" + codeMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                swipe_refresh_layout.setRefreshing(false);
                ToastUtils.showToast("加载失败");
                Log.e(TAG, "list():::statusCode=" + statusCode);
                throwable.printStackTrace();
            }
        });


    }

    @Override
    public void onClick(View v) {

        // Only the toolbar icon and the underlined link do anything; both open AddFriendActivity.
        switch (v.getId()) {
            case R.id.action_right_iv:
            case R.id.tv_add_friend:
                Intent intent = new Intent(this, AddFriendActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * 好友数据排序
     */
    private ArrayList<com.sec.health.health.patient.rongyun.model.Friend> sortFriends(List<com.sec.health.health.patient.rongyun.model.Friend> friends) {
        // 按检索字母表的顺序排列
        String[] searchLetters = getResources().getStringArray(R.array.de_search_letters);
        // Buckets friends by their single-character search key, keeping each bucket in arrival
        // order.
        HashMap<String, ArrayList<com.sec.health.health.patient.rongyun.model.Friend>> userMap = new HashMap<String, ArrayList<com.sec.health.health.patient.rongyun.model.Friend>>();
        ArrayList<com.sec.health.health.patient.rongyun.model.Friend> friendsArrayList = new ArrayList<com.sec.health.health.patient.rongyun.model.Friend>();

        for (com.sec.health.health.patient.rongyun.model.Friend friend : friends) {
            // The char becomes a one-character String so it can be looked up with the resource
            // letters.
            String letter = new String(new char[]{friend.getSearchKey()});
            if (userMap.containsKey(letter)) {
                ArrayList<com.sec.health.health.patient.rongyun.model.Friend> friendList = userMap.get(letter);
                friendList.add(friend);
            } else {
                ArrayList<com.sec.health.health.patient.rongyun.model.Friend> friendList = new ArrayList<com.sec.health.health.patient.rongyun.model.Friend>();
                friendList.add(friend);
                userMap.put(letter, friendList);
            }
        }

        String letter;
        ArrayList<com.sec.health.health.patient.rongyun.model.Friend> fArrayList;
        // Buckets are concatenated in resource-array order. Keys C, A, C give A followed by both
        // Cs in their original order. Keys missing from the array are dropped, and an empty input
        // returns an empty list.
        for (int i = 0; i < searchLetters.length; i++) {

            letter = searchLetters[i];
            fArrayList = userMap.get(letter);

            if (fArrayList != null) {
                friendsArrayList.addAll(fArrayList);
            }

        }


        return friendsArrayList;
    }
}
