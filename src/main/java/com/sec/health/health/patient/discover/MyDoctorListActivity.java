/*
 * Shows the signed-in user's doctors as a letter-ordered pinned-header list that reloads each time
 * the screen resumes or the user pulls to refresh. list() posts a query to /friend/list and copies
 * each returned Friend bean into the list-model Friend. It then orders them with sortFriends and
 * installs a new DeAddressMultiChoiceAdapter. Tapping a row opens DoctorDetailActivity with that
 * row's user id. Tapping a switch-group letter jumps to that section, and the add icon or
 * underlined link opens AddFriendActivity. mAdapter is set only by a successful load, so letter
 * jumps need at least one success.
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
import com.sec.health.health.patient.home.activities.DoctorDetailActivity;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.rongyun.adapter.DeAddressMultiChoiceAdapter;
import com.sec.health.health.patient.rongyun.ui.DePinnedHeaderListView;
import com.sec.health.health.patient.rongyun.ui.DeSwitchGroup;
import com.sec.health.health.patient.rongyun.ui.DeSwitchItemView;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的医生列表
 */
public class MyDoctorListActivity extends BaseActivity implements DeSwitchGroup.ItemHander, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = MyDoctorListActivity.class.getSimpleName();
    /**
     * Raw beans from the latest successful response; it is replaced on each success and read only
     * inside that callback.
     */
    private List<Friend> friends = new ArrayList<>();
    private SwipeRefreshLayout swipe_refresh_layout;
    private View empty;
    private DePinnedHeaderListView mListView;
    private DeSwitchGroup mSwitchGroup;
    /**
     * Null until the first successful load; each later success replaces it with a new adapter over
     * the newly sorted list.
     */
    protected DeAddressMultiChoiceAdapter mAdapter;
    /**
     * Holds the list-model friends shown by the adapter; list() clears it before every request and
     * the success callback reassigns it to the sorted result.
     */
    protected List<com.sec.health.health.patient.rongyun.model.Friend> mFriendsList = new ArrayList<>();
    private ImageView action_right_iv;
    private TextView tv_add_friend;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("我的医生");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here fetches the list on first display and again whenever the user returns to
        // this screen, for example after backing out of AddFriendActivity.
        onRefresh();
    }

    @Override
    public void initView() {
        setContentView(R.layout.de_ac_my_doctorlist);

        empty = findViewById(R.id.empty);
        mListView = (DePinnedHeaderListView) findViewById(R.id.de_ui_friend_list);
        // The placeholder view shows whenever the list has no rows, such as after a load that
        // returned an error.
        mListView.setEmptyView(empty);
        mSwitchGroup = (DeSwitchGroup) findViewById(R.id.de_ui_friend_message);
        // Inflating with the list as parent but attach set to false gives the header layout params
        // without adding it as a child of the list.
        mListView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.de_item_friend_index, mListView, false));
        mListView.setFastScrollEnabled(false);
        mListView.setOnItemClickListener(this);
        // Views that are DeSwitchItemView instances are handled in onClick, which looks up the
        // matching section.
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
        // The icon and the link share onClick and are told apart there by view id.
        action_right_iv.setOnClickListener(this);

        // OR-ing in the underline flag keeps any paint flags the TextView already has.
        tv_add_friend.setPaintFlags(tv_add_friend.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_add_friend.setOnClickListener(this);
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object tagObj = view.getTag();
        // Only rows tagged with a DeAddressListAdapter.ViewHolder open details; a view with no tag
        // or a different tag is ignored.
        if (tagObj != null && tagObj instanceof DeAddressListAdapter.ViewHolder) {
            DeAddressListAdapter.ViewHolder viewHolder = (DeAddressListAdapter.ViewHolder) tagObj;
            String friendId = viewHolder.friend.getUserId();
            Intent intent = new Intent(this, DoctorDetailActivity.class);
            intent.putExtra("doctorId", friendId);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        list();
    }

    private void list() {
        // Emptying the list and notifying the adapter first removes stale rows at once, so if the
        // request then fails the screen stays empty rather than showing old data.
        mFriendsList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        RequestParams params = new RequestParams();
        // The account id and token come from MyPreference; the fixed codes are sent as they are,
        // and searcherTarget is the only one that differs from the friend list screen.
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
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                // The spinner is stopped first in both callbacks so it ends whatever the outcome.
                swipe_refresh_layout.setRefreshing(false);
                Log.d(TAG, "list()::response=" + jsonObject);
                // Only the code "00" counts as success; any other code leaves the list as cleared
                // and shows the failure toast.
                if ("00".equals(code)) {
                    // Cleared again, in case an earlier overlapping request has filled it.
                    mFriendsList.clear();
                    Type type = new TypeToken<ArrayList<Friend>>() {
                    }.getType();
                    friends = GsonUtils.parseByName(jsonObject, "friends", type);
                    // Each bean's name, head image URL and id are copied into the list-model
                    // Friend that the adapter displays.
                    for (Friend friend : friends) {
                        com.sec.health.health.patient.rongyun.model.Friend f = new com.sec.health.health.patient.rongyun.model.Friend();
                        f.setNickname(friend.friendName);
                        f.setPortrait(friend.friendHeadImgUrl);
                        f.setUserId(friend.friendId);
                        mFriendsList.add(f);
                    }

                    // Replaces the list with the letter-ordered result from sortFriends; the next
                    // list() call clears this same object.
                    mFriendsList = sortFriends(mFriendsList);

                    // A new adapter is built on every success and set on the list view, replacing
                    // any earlier one.
                    mAdapter = new DeAddressMultiChoiceAdapter(MyDoctorListActivity.this, mFriendsList);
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
        // After a letter item is handled, control still falls through to the id switch below.
        if (v instanceof DeSwitchItemView) {

            final DeSwitchItemView item = (DeSwitchItemView) v;

            final CharSequence tag = item.getText();

            if (mAdapter != null && mAdapter.getSectionIndexer() != null) {
                Object[] sections = mAdapter.getSectionIndexer().getSections();
                int position = 0;
                int i = 0;
                int length = sections.length;
                // This is a linear search comparing the item's text with each section. For
                // sections A, B and C, tapping "B" matches at i = 1. If getPositionForSection(1)
                // returns 4 and the list has 1 header view, setSelection(5) is called. If no
                // section matches, the loop ends without scrolling.
                while (true) {
                    if (i < length) {
                        if (tag.equals(sections[i])) {
                            position = mAdapter.getPositionForSection(i);
                            mListView.setSelection(mListView.getHeaderViewsCount() + position);
                            break;
                        }
                        i++;
                    } else {
                        break;
                    }
                }
            }
        }

        // The toolbar icon and the underlined link both open AddFriendActivity; every other id
        // does nothing here.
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
        // This groups friends by their one-character search key, keeping arrival order within each
        // group.
        HashMap<String, ArrayList<com.sec.health.health.patient.rongyun.model.Friend>> userMap = new HashMap<String, ArrayList<com.sec.health.health.patient.rongyun.model.Friend>>();
        ArrayList<com.sec.health.health.patient.rongyun.model.Friend> friendsArrayList = new ArrayList<com.sec.health.health.patient.rongyun.model.Friend>();

        for (com.sec.health.health.patient.rongyun.model.Friend friend : friends) {
            // The key char is wrapped in a one-character String so it can be matched against the
            // resource letters.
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
        // Groups are appended in the order of the resource array. For keys B, A, B the result is
        // A, then both Bs in their original order. Friends whose key is not in the array are left
        // out, and an empty input gives an empty list.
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
