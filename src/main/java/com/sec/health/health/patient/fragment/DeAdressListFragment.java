/*
 * Shows the patient's contact list and keeps it in sync with the server. A load runs on resume, on
 * pull-to-refresh, or when the status listener gets a "friend_agree" or "request_me" action. Each
 * successful load posts to /friend/list and stores every returned record, plus one for the user,
 * in the local database. It also hands the Rong user infos to DemoContext, keeps only friendType
 * "02" entries, and sorts them into letter buckets behind two pinned "★" rows. The result goes
 * into a freshly built adapter. Row clicks open new-friend, doctor or friend-info screens, and
 * index-letter clicks scroll to a section; mAdapter is recreated per load and destroyed with the
 * view.
 */
package com.sec.health.health.patient.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.activitys.AddFriendActivity;
import com.sec.health.health.patient.activitys.FriendInfoActivity;
import com.sec.health.health.patient.activitys.NewFriendListActivity;
import com.sec.health.health.patient.adapter.DeAddressListAdapter;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.common.CommonAPI;
import com.sec.health.health.patient.database.DaoSession;
import com.sec.health.health.patient.discover.MyDoctorListActivity;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.interfaces.OnNewStatusArrivedListener;
import com.sec.health.health.patient.rongyun.DemoContext;
import com.sec.health.health.patient.rongyun.activity.FriendListActivity;
import com.sec.health.health.patient.rongyun.adapter.DeAddressMultiChoiceAdapter;
import com.sec.health.health.patient.rongyun.adapter.FriendListAdapter;
import com.sec.health.health.patient.rongyun.model.Friend;
import com.sec.health.health.patient.rongyun.ui.DePinnedHeaderListView;
import com.sec.health.health.patient.rongyun.ui.DeSwitchGroup;
import com.sec.health.health.patient.rongyun.ui.DeSwitchItemView;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.ToastUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The fragment is its own list item, switch group, click and refresh listener; onCreateView wires
 * each of these to the views it inflates.
 */
public class DeAdressListFragment extends Fragment implements DeSwitchGroup.ItemHander, View.OnClickListener, FriendListAdapter.OnFilterFinished , AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener{

    private static final String TAG = DeAdressListFragment.class.getSimpleName();

    private DePinnedHeaderListView mListView;

    private SwipeRefreshLayout swipe_refresh_layout;

    private DeSwitchGroup mSwitchGroup;

    protected DeAddressMultiChoiceAdapter mAdapter;

    /**
     * Exposed through getOnNewStatusArrivedListener so other code can push status actions in. A
     * recognised action sets its flag and reloads the list; any other action is only logged.
     */
    private OnNewStatusArrivedListener mOnNewStatusArrivedListener = new OnNewStatusArrivedListener() {

        @Override
        public void onNewStatusArrived(String action) {

            if ("friend_agree".equals(action)) {
                mFriendAgree = true;
                list();
            } else if ("request_me".equals(action)) {
                mRequestMe = true;
                list();
            } else {
                Log.d(TAG, "无法识别的action " + " action=" + action);
            }
        }
    };

    /**
     * all friend list data
     */
    protected List<Friend> mFriendsList;
    private TextView tv_add_friend;
    private TextView tv_start_group_chat;
    private boolean mFriendAgree = false;
    private boolean mRequestMe = false;

    /**
     * Reused across loads: it is cleared before each rebuild and then passed whole to DemoContext.
     */
    ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();

    /**
     * Holds the raw server records; each successful load replaces it with a newly parsed list.
     */
    private List<com.sec.health.health.patient.beans.Friend> friends = new ArrayList<>();

    public DeAdressListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params come from whatever container the
        // fragment manager puts it in.
        View view = inflater.inflate(R.layout.de_list_address, null);
        mListView = (DePinnedHeaderListView) view.findViewById(R.id.de_ui_friend_list);
        mSwitchGroup = (DeSwitchGroup) view.findViewById(R.id.de_ui_friend_message);
        // The pinned header is inflated with the list as parent for its layout params but not
        // attached (false); the list view draws it itself.
        mListView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.de_item_friend_index, mListView, false));
        mListView.setFastScrollEnabled(false);
        mListView.setOnItemClickListener(this);
        // Index letter taps are handled in the DeSwitchItemView branch of onClick.
        mSwitchGroup.setItemHander(this);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        swipe_refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Both callbacks in list() call setRefreshing(false), so the spinner stops on success and
        // on failure.
        swipe_refresh_layout.setOnRefreshListener(this);
        tv_add_friend = (TextView)view.findViewById(R.id.tv_add_friend);
        tv_start_group_chat = (TextView)view.findViewById(R.id.tv_start_group_chat);
        tv_add_friend.setOnClickListener(this);
        tv_start_group_chat.setOnClickListener(this);
        return view;
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh()");
        list();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the add-friend or friend-info screens shows
        // current data.
        list();
    }

    @SuppressWarnings("unused")
    private void fullList() {
        CommonAPI.friendList("03", "", "03", "02", false, false, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the two buttons start activities; a DeSwitchItemView click falls through to the
            // letter lookup below.
            case R.id.tv_add_friend:
                Intent intent = new Intent(getActivity(), AddFriendActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_start_group_chat:
                Intent i = new Intent(getActivity(), FriendListActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }

        // The tapped letter is matched against the adapter's sections. For example, with sections
        // ["★","A","B"], tapping "B" matches i=2, and getPositionForSection(2) gives the row.
        // Header views are added because setSelection counts them. With no adapter, no indexer or
        // no match, nothing scrolls.
        if (v instanceof DeSwitchItemView) {
            CharSequence tag = ((DeSwitchItemView) v).getText();

            if (mAdapter != null && mAdapter.getSectionIndexer() != null) {
                Object[] sections = mAdapter.getSectionIndexer().getSections();
                int size = sections.length;

                for (int i = 0; i < size; i++) {
                    if (tag.equals(sections[i])) {
                        int index = mAdapter.getPositionForSection(i);
                        mListView.setSelection(mListView.getHeaderViewsCount() + index);
                        return;
                    }
                }
            }
        }
    }

    public OnNewStatusArrivedListener getOnNewStatusArrivedListener() {
        return mOnNewStatusArrivedListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object tagObj = view.getTag();
        Log.e(TAG, "-bob test-------------fragment----onItemClick------------");

        // Only rows tagged with a DeAddressListAdapter.ViewHolder react; any other tag is ignored.
        if (tagObj != null && tagObj instanceof DeAddressListAdapter.ViewHolder) {
            final DeAddressListAdapter.ViewHolder viewHolder = (DeAddressListAdapter.ViewHolder) tagObj;

                final String friendId = viewHolder.friend.getUserId();
                // "★001" and "★002" are the ids given to the two pinned rows in sortFriends. The
                // first opens the new-friend list; the second opens the doctor list, but only when
                // RongIM.getInstance() is non-null.
                if (friendId == "★001") {
                    Intent intent = new Intent(getActivity(), NewFriendListActivity.class);
                    startActivity(intent);
                } else if (friendId == "★002") {
                    if (RongIM.getInstance() != null) {
                        Intent intent = new Intent(getActivity(), MyDoctorListActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // Any other row is a real friend; its nickname and id go to the info screen as
                    // the "friendName" and "friendId" extras.
                    Intent intent = new Intent(getActivity(), FriendInfoActivity.class);
                    intent.putExtra("friendName", viewHolder.friend.getNickname());
                    intent.putExtra("friendId", friendId);
                    startActivity(intent);
                }
        }
    }

    @Override
    public void onDestroyView() {
        // The adapter goes with the view, and nulling it makes onClick's null check skip letter
        // jumps until list() builds a new one.
        if (mAdapter != null) {
            mAdapter.destroy();
            mAdapter = null;
        }

        super.onDestroyView();
    }


    //按照每个字母排序
    private ArrayList<Friend> sortFriends(List<Friend> connectionList) {

        // Groups friends by their one-character search key. It then joins the buckets in the order
        // of the de_search_letters array, keeping input order inside each bucket. Example: keys A,
        // B, A with letters [★, A, B] give ★001, ★002, A1, A3, B2. A bucket whose key is not in
        // the array is left out, and that includes "★".
        String[] searchLetters = getResources().getStringArray(R.array.de_search_letters);
        HashMap<String, ArrayList<Friend>> userMap = new HashMap<>();
        ArrayList<Friend> friendsArrayList = new ArrayList<>();

        for (Friend friend : connectionList) {
            // The char search key is turned into a one-character String so it can match the
            // entries in the string array.
            String my_key = new String(new char[]{friend.getSearchKey()});
            if (userMap.containsKey(my_key)) {
                ArrayList<Friend> friendList = userMap.get(my_key);
                friendList.add(friend);
            } else {
                ArrayList<Friend> friendList = new ArrayList<>();
                friendList.add(friend);
                userMap.put(my_key, friendList);

            }
        }


        //新的朋友与我的医生
        ArrayList<Friend> friendList = new ArrayList<>();
        // The portrait stored here is the drawable's resource name, not an image URL.
        Friend friend1 = new Friend("★001",
                "新的朋友",
                getResources().getResourceName(R.drawable.ic_new_friend));
        Friend friend2 = new Friend("★002",
                "我的医生",
                getResources().getResourceName(R.drawable.ic_my_doc));
        friendList.add(friend1);
        friendList.add(friend2);
        // put replaces any "★" bucket built from real friends, so that key holds only these two
        // rows.
        userMap.put("★", friendList);


        for (int i = 0; i < searchLetters.length; i++) {
            String key = searchLetters[i];

            if (userMap.get(key) != null) {
                ArrayList<Friend> fArrayList = userMap.get(key);
                friendsArrayList.addAll(fArrayList);

            }
        }

        return friendsArrayList;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFilterFinished() {

    }

    private void list() {
        // Request for the friend list, using the stored token and account id.
        RequestParams params = new RequestParams();
        params.add("oprToken", MyPreference.getToken());
        params.add("acctId", MyPreference.getId());
        //  操作类型（01：校验加载标识;  02:常规加载）
        params.add("oprType", "02");
        // The search target, search parameter, source tag and both count flags are sent as
        // constant codes.
        params.add("searcherTarget", "03");
        params.add("searcherParam", "");
        params.add("fromTag", "03");
        //  关系状态 01:等待审核 02:医患关系（通过审核）
        params.add("relState", "02");
        params.add("isShowFriendCount", "0");
        params.add("isShowNewAgreeCount", "0");
        AsyncHttpUtils.post("/friend/list", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                swipe_refresh_layout.setRefreshing(false);

                Log.d(TAG, "list():::response=" + jsonObject);
                if ("00".equals(code)) {
                    // The same "friends" JSON array is parsed twice: once as beans for the UI and
                    // the Rong infos, and once as database entities for storage.
                    friends.clear();
                    friends = GsonUtils.parseByName(jsonObject, "friends", new TypeToken<ArrayList<com.sec.health.health.patient.beans.Friend>>() {
                    }.getType());

                    ArrayList<com.sec.health.health.patient.database.Friend> myFriends = GsonUtils.parseByName(jsonObject, "friends", new TypeToken<ArrayList<com.sec.health.health.patient.database.Friend>>() {
                    }.getType());
                    Log.d(TAG, "myFriends==" + myFriends.size());

                    // The user's own record is stored with type "02" next to the friends. It is
                    // not added to the friends list, so it never appears as a row.
                    com.sec.health.health.patient.database.Friend me = new com.sec.health.health.patient.database.Friend();
                    me.setFriendId(MyPreference.getId());
                    me.setFriendName(MyPreference.getSickName());
                    me.setFriendHeadImgUrl(MyPreference.getSickHeadImgUrl());
                    me.setApplyRemark("");
                    me.setDoctorHospital("");
                    me.setFriendType("02");
                    me.setSickType(MyPreference.getSickType());
                    myFriends.add(me);
                    DaoSession daoSession = ReHaApplication.getDaoSession(ReHaApplication.getContext());
                    // insertOrReplaceInTx writes all records in one transaction, replacing rows
                    // that share a key.
                    daoSession.getFriendDao().insertOrReplaceInTx(myFriends, true);
                    userInfos.clear();
                    for (int i = 0; i < friends.size(); i++) {
                        // An empty or null head URL is set to "" so Uri.parse gets a String; the
                        // id is prefixed with "" to make it a String for UserInfo.
                        if (TextUtils.isEmpty(friends.get(i).friendHeadImgUrl)) {
                            friends.get(i).friendHeadImgUrl = "";
                        }
                        UserInfo userInfo = new UserInfo("" + friends.get(i).friendId, friends.get(i).friendName, Uri.parse(friends.get(i).friendHeadImgUrl));
                        userInfos.add(userInfo);

                    }
                    DemoContext.getInstance().setUserInfos(userInfos);
                    // The database and DemoContext are updated before this check, so they stay
                    // current even when the fragment is detached. Only the view work below is
                    // skipped.
                    if (!isAdded()) return;


                    mFriendsList = new ArrayList<>();
                    if (friends != null) {
                        for (com.sec.health.health.patient.beans.Friend f : friends) {
                            // Only records with friendType "02" become list rows.
                            if ("02".equals(f.friendType)) {
                                Friend friend = new Friend();
                                friend.setNickname("" + f.friendName);
                                friend.setPortrait("" + f.friendHeadImgUrl);
                                friend.setUserId(f.friendId);
                                mFriendsList.add(friend);
                            }

                        }
                    }

                    mFriendsList = sortFriends(mFriendsList);
                    Log.d(TAG, "size()==" + mFriendsList.size());

                    // A new adapter is built on each load and set on the list, replacing the one
                    // from the previous load.
                    mAdapter = new DeAddressMultiChoiceAdapter(getActivity(), mFriendsList);
                    mListView.setAdapter(mAdapter);
                    mAdapter.setAdapterData(mFriendsList);
                    mAdapter.notifyDataSetChanged();

                } else {
                    // A non-"00" code leaves the current list unchanged, shows a toast and logs
                    // the code and message.
                    ToastUtils.showToast("加载好友列表失败");
                    Log.e(TAG, "list():::code=" + code);
                    Log.e(TAG, "list():::codeMsg=" + codeMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                // A transport failure also leaves the list unchanged; it stops the spinner, shows
                // the same toast and logs the status.
                swipe_refresh_layout.setRefreshing(false);

                ToastUtils.showToast("加载好友列表失败");
                Log.e(TAG, "list():::statusCode=" + statusCode);
                throwable.printStackTrace();
            }
        });
    }
}
