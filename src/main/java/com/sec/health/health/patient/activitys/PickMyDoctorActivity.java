/*
 * Shows the doctors already linked to this account as a letter-indexed list and returns the one
 * the user picks. list() runs on resume and on swipe refresh. It empties mFriendsList, posts
 * /friend/list, converts each returned bean Friend into the rongyun model Friend, orders them with
 * sortFriends and binds a new DeAddressMultiChoiceAdapter. Tapping a doctor starts
 * StartConsultActivity with doctorId, hands the caller a docIds list built from its ids extra plus
 * the chosen id, and finishes. The add icon and the underlined link open AddFriendActivity.
 */
package com.sec.health.health.patient.activitys;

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
import com.sec.health.health.patient.adapter.DeAddressListAdapter;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.beans.Friend;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.rongyun.adapter.DeAddressMultiChoiceAdapter;
import com.sec.health.health.patient.rongyun.ui.DePinnedHeaderListView;
import com.sec.health.health.patient.rongyun.ui.DeSwitchGroup;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 已添加医生
 */
public class PickMyDoctorActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DeSwitchGroup.ItemHander, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = PickMyDoctorActivity.class.getSimpleName();

    private DeSwitchGroup mSwitchGroup;

    private TextView tv_add_friend;

    private ImageView action_right_iv;
    private DePinnedHeaderListView mListView;

    private View empty;

    /**
     * Null until the first successful load. list() checks for null before notifying, and each
     * successful load replaces the adapter.
     */
    protected DeAddressMultiChoiceAdapter mAdapter;

    /**
     * 按字母索引排序
     *
     * @return 排序后的朋友列表
     */
    private ArrayList<com.sec.health.health.patient.rongyun.model.Friend> sortFriends(List<com.sec.health.health.patient.rongyun.model.Friend> mFriendsList) {
        // Groups friends into buckets keyed by their one-character search key, then joins the
        // buckets in the order of the de_search_letters array. Order inside a bucket follows the
        // input. For keys B, A, B and letters A, B, … the result is A, B, B. A friend whose key
        // matches no array entry is left out of the result.
        String[] searchLetters = getResources().getStringArray(R.array.de_search_letters);
        HashMap<String, ArrayList<com.sec.health.health.patient.rongyun.model.Friend>> userMap = new HashMap<>();
        ArrayList<com.sec.health.health.patient.rongyun.model.Friend> friendsArrayList = new ArrayList<>();
        for (com.sec.health.health.patient.rongyun.model.Friend friend : mFriendsList) {
            // Wraps the char in a String so it can serve as a map key comparable with the resource
            // array entries.
            String letter = new String(new char[]{friend.getSearchKey()});
            if (userMap.containsKey(letter)) {
                ArrayList<com.sec.health.health.patient.rongyun.model.Friend> friendList = userMap.get(letter);
                friendList.add(friend);
            } else {
                ArrayList<com.sec.health.health.patient.rongyun.model.Friend> friendList = new ArrayList<>();
                friendList.add(friend);
                userMap.put(letter, friendList);
            }
        }
        // Walking the resource array rather than the map fixes the output order, which HashMap
        // iteration would not give.
        for (int i = 0; i < searchLetters.length; i++) {
            String letter = searchLetters[i];
            ArrayList<com.sec.health.health.patient.rongyun.model.Friend> fArrayList = userMap.get(letter);
            if (fArrayList != null) {
                friendsArrayList.addAll(fArrayList);
            }
        }
        return friendsArrayList;
    }

    /**
     * The list handed to the adapter. list() clears it, refills it and then swaps in the sorted
     * copy.
     */
    protected List<com.sec.health.health.patient.rongyun.model.Friend> mFriendsList = new ArrayList<>();

    private SwipeRefreshLayout swipe_refresh_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title.setText("我的医生");
    }

    @Override
    protected void onResume() {
        super.onResume();

        list();
    }

    @Override
    public void initView() {
        setContentView(R.layout.de_ac_my_doctorlist);
        empty = findViewById(R.id.empty);
        mListView = (DePinnedHeaderListView) findViewById(R.id.de_ui_friend_list);
        // The empty view shows whenever the list has no adapter or an empty one, so it is visible
        // before the first load finishes.
        mListView.setEmptyView(empty);
        mSwitchGroup = (DeSwitchGroup) findViewById(R.id.de_ui_friend_message);

        //加入利用代码写的列表标题
        mListView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.de_item_friend_index, mListView, false));
        mListView.setFastScrollEnabled(false);
        mListView.setOnItemClickListener(this);
        mSwitchGroup.setItemHander(this);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);

        swipe_refresh_layout =(SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        // The refresh spinner cycles through these four colours. list() stops it on both success
        // and failure.
        swipe_refresh_layout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipe_refresh_layout.setOnRefreshListener(this);


        action_right_iv = (ImageView) findViewById(R.id.action_right_iv);
        tv_add_friend = (TextView) findViewById(R.id.tv_add_friend);

        action_right_iv.setImageResource(R.drawable.ic_friends_add);
        action_right_iv.setVisibility(View.VISIBLE);
        action_right_iv.setOnClickListener(this);
        tv_add_friend.setPaintFlags(tv_add_friend.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_add_friend.setOnClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object tagObj =  view.getTag();
        // Only rows whose tag is a DeAddressListAdapter.ViewHolder carry a friend; taps on
        // anything else are ignored.
        if (tagObj != null && tagObj instanceof DeAddressListAdapter.ViewHolder) {
            DeAddressListAdapter.ViewHolder viewHolder = (DeAddressListAdapter.ViewHolder) tagObj;
            String friendId = viewHolder.friend.getUserId();

            Intent intent = new Intent(this, StartConsultActivity.class);
            intent.putExtra("doctorId", friendId);
            startActivity(intent);
            // The caller's ids extra becomes the result list, and the chosen id is appended only
            // if it is absent. When the caller sent no ids, the docIds extra is null.
            ArrayList<String> docIds = getIntent().getStringArrayListExtra("ids");
            if (docIds != null && !docIds.contains(friendId)) docIds.add(friendId);
            // setResult runs before finish, so the caller receives docIds. StartConsultActivity
            // has already been launched at this point.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("docIds", docIds));
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // Swipe refresh reuses the same loader as onResume.
        list();
    }

    /**
     * The last parsed server beans, used only to build mFriendsList.
     */
    private List<Friend> friends = new ArrayList<>();

    private void list() {

        // Empties the list and notifies any existing adapter first, so stale doctors disappear
        // while the request is in flight.
        mFriendsList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        // Compared with the pending-request query on the new-friends screen, this one sends
        // searcherTarget "01", fromTag "03", relState "02" and isShowNewAgreeCount "0".
        RequestParams params = new RequestParams();

        params.add("acctId", MyPreference.getId());
        params.add("oprType", "02");
        params.add("searcherTarget", "01");
        params.add("searcherParam", "");
        params.add("fromTag", "03");
        params.add("relState", "02");
        params.add("isShowFriendCount", "0");
        params.add("isShowNewAgreeCount", "0");
        params.add("oprToken", MyPreference.getToken());

        AsyncHttpUtils.post("/friend/list", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject response) {
                // Stopped first, so the spinner ends whatever code comes back.
                swipe_refresh_layout.setRefreshing(false);
                Log.d(TAG, "list()::response=" + response);

                if ("00".equals(code)) {
                    // Cleared again, in case an earlier overlapping request has filled it.
                    mFriendsList.clear();
                    friends = GsonUtils.parseByName(response, "friends", new TypeToken<ArrayList<Friend>>() {
                    }.getType());
                    for (Friend friend : friends) {
                        // Only the nickname, portrait and userId are copied. onItemClick later
                        // reads userId back as the doctorId.
                        com.sec.health.health.patient.rongyun.model.Friend f = new com.sec.health.health.patient.rongyun.model.Friend();
                        f.setNickname(friend.friendName);
                        f.setPortrait(friend.friendHeadImgUrl);
                        f.setUserId(friend.friendId);
                        mFriendsList.add(f);
                    }

                    //排序
                    mFriendsList = sortFriends(mFriendsList);
                    //更新listview
                    mAdapter = new DeAddressMultiChoiceAdapter(PickMyDoctorActivity.this, mFriendsList);
                    mListView.setAdapter(mAdapter);
                } else {

                    // On a failed code the list stays empty, because list() cleared it before
                    // posting, and the empty view shows.
                    ToastUtils.showToast("加载失败");
                    Log.e(TAG, "code=" + code);
                    Log.e(TAG, "codeMsg=" + codeMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                // A transport failure likewise leaves the cleared list in place.
                swipe_refresh_layout.setRefreshing(false);
                ToastUtils.showToast("加载失败");
                Log.e(TAG, "list():::statusCode=" + statusCode);
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both the toolbar icon and the underlined link open AddFriendActivity.
        switch (v.getId()) {
            case R.id.tv_add_friend:
            case R.id.action_right_iv:
                Intent intent = new Intent(this, AddFriendActivity.class);
                startActivity(intent);
                break;
        }
    }
}
