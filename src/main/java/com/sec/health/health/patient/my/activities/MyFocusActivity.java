/*
 * List screen of followed accounts. The activity only supplies MyFocusFragment through
 * getFragment. The fragment posts the stored id and token, copies each returned AccInfo into a
 * MyFocus, and orders the copies by letter groups in sort. DeAddressListAdapter then splits that
 * list into one partition per search key, and FriendSectionIndexer maps each partition to its
 * first flat row so the pinned header and the letter bar can find sections. A pull-to-refresh
 * clears the list and repeats the request. A row tap opens a doctor or sick detail screen
 * depending on the account type.
 */
package com.sec.health.health.patient.my.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.AbstractContainerActivity;
import com.sec.health.health.patient.base.BaseFragment;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.home.activities.DoctorDetailActivity;
import com.sec.health.health.patient.home.activities.SickDetailActivity;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.my.beans.MyFocus;
import com.sec.health.health.patient.rongyun.adapter.CompositeAdapter;
import com.sec.health.health.patient.rongyun.ui.DePinnedHeaderAdapter;
import com.sec.health.health.patient.rongyun.ui.DePinnedHeaderListView;
import com.sec.health.health.patient.rongyun.ui.DeSwitchGroup;
import com.sec.health.health.patient.rongyun.ui.DeSwitchItemView;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.ImageUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyFocusActivity extends AbstractContainerActivity {

    @Override
    public Fragment getFragment(String param1, String param2) {
        // Both parameters are passed unchanged to the fragment through acceptArgs.
        return MyFocusFragment.newInstance(param1,param2);
    }

    /**
     * The fragment acts as click handler for the letter bar, initial item listener and refresh
     * listener. Its own onItemClick is empty, so row taps do nothing until a successful load
     * installs mOnItemClickListener.
     */
    public static class MyFocusFragment extends BaseFragment implements AdapterView.OnClickListener, AdapterView.OnItemClickListener, DeSwitchGroup.ItemHander, SwipeRefreshLayout.OnRefreshListener {

        private static final String TAG = MyFocusFragment.class.getSimpleName();
        private DePinnedHeaderListView mListView;
        private DeSwitchGroup mSwitchGroup;
        private View empty;
        /**
         * The adapter reads this list. The success callback reassigns it to the sorted copy
         * returned by sort, so the reference changes on each load.
         */
        private  ArrayList<MyFocus> mFocusList = new ArrayList<MyFocus>();
        protected DeAddressListAdapter mAdapter;
        public static MyFocusFragment newInstance(String param1, String param2) {
            MyFocusFragment fragment = new MyFocusFragment();
            fragment.acceptArgs(param1,param2);
            return fragment;
        }

        @Override
        public void onClick(View v) {
            // Only letter-bar items are handled. Their text is compared with each section title,
            // and the first match scrolls the list. For example, with sections A, C and Z and a
            // section C starting at flat row 3, tapping C selects header count plus 3. With no
            // match, the list does not move.
            if (v instanceof DeSwitchItemView) {
                CharSequence tag = ((DeSwitchItemView) v).getText();
                // Both checks guard taps made before any data has loaded.
                if (mAdapter != null && mAdapter.getSectionIndexer() != null) {
                    Object[] sections = mAdapter.getSectionIndexer().getSections();
                    int size = sections.length;
                    for (int i = 0; i < size; i++) {
                        if (tag.equals(sections[i])) {// 循环找到需要显示的字串
                            // 通过字串的角标获得该角标的head的角标
                            int index = mAdapter.getPositionForSection(i);
                            mListView.setSelection(mListView.getHeaderViewsCount() + index);// 显示的时候需要过滤掉headview的角标
                            return;
                        }
                    }
                }
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view =super.onCreateView(inflater, container, savedInstanceState);
            text_title.setText("我的关注");
            empty = view.findViewById(R.id.empty);
            mListView = (DePinnedHeaderListView) view.findViewById(R.id.de_ui_friend_list);
            // The empty view is shown whenever the adapter has no rows, which includes the time
            // before the first response arrives.
            mListView.setEmptyView(empty);
            mSwitchGroup = (DeSwitchGroup) view.findViewById(R.id.de_ui_friend_message);
            // The pinned header uses the same layout as the section headers, so
            // configurePinnedHeader can find R.id.index in it.
            mListView.setPinnedHeaderView(inflater.inflate(R.layout.de_item_friend_index, mListView, false));
            mListView.setFastScrollEnabled(false); // the true will show index image
            mListView.setOnItemClickListener(this);
            // switch views
            mSwitchGroup.setItemHander(this);
            mListView.setHeaderDividersEnabled(false);
            mListView.setFooterDividersEnabled(false);
            swipe_refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
            swipe_refresh_layout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
            swipe_refresh_layout.setOnRefreshListener(this);
            // The first load starts every time the view is created; the list fills in later from
            // the asynchronous callback.
            selectAttentionList();
            return view;
        }

        @Override
        public View initView(LayoutInflater inflater, ViewGroup container) {
            return inflater.inflate(R.layout.fragment_my_focus, container, false);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Handle action bar item clicks here.
            int id = item.getItemId();

            //noinspection SimplifiableIfStatement
            if (id == R.id.action_settings) {
                // The settings item is consumed by returning true, with no other effect here.
                return true;
            }

            return super.onOptionsItemSelected(item);
        }
        /**
         * Holds the most recently parsed response and is replaced on each successful load.
         */
        private ArrayList<AccInfo> mList;
        private SwipeRefreshLayout swipe_refresh_layout;
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  }

        /**
         * Tells rows from headers by the view tag. Only rows carry a ViewHolder, while headers
         * carry a TextView or a PinnedHeaderCache, so header taps are ignored.
         */
        private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object tag = view.getTag();
                // holder.myFocus is the item stored in newSetTag when this row view was created.
                if(tag!=null && tag instanceof DeAddressListAdapter.ViewHolder){
                    DeAddressListAdapter.ViewHolder holder = (DeAddressListAdapter.ViewHolder)tag;
                    // Type "01" opens the doctor screen with doctorId, and "02" opens the sick
                    // screen with sickId. Any other type, or a null type, opens nothing.
                    if("01".equals(holder.myFocus.getUserType())){
                        Intent intent = new Intent(getActivity(), DoctorDetailActivity.class);
                        intent.putExtra("doctorId",holder.myFocus.getUserId());
                        startActivity(intent);
                    }else if("02".equals(holder.myFocus.getUserType())){
                        Intent intent = new Intent(getActivity(), SickDetailActivity.class);
                        intent.putExtra("sickId",holder.myFocus.getUserId());
                        startActivity(intent);
                    }
                }
            }
        };

        @Override
        public void onRefresh() {
            // Clearing and setting an adapter over the empty list removes stale rows at once,
            // while the new request is still running.
            mFocusList.clear();
            mAdapter = new DeAddressListAdapter(getActivity(),mFocusList);
            mListView.setAdapter(mAdapter);
            selectAttentionList();
        }
        private void selectAttentionList(){
            RequestParams params = new RequestParams();
            // Both values come from MyPreference and identify the caller to the server.
            params.add("oprId", MyPreference.getId());
            params.add("oprToken", MyPreference.getToken());
            AsyncHttpUtils.post("/attention/selectAttentionList", params, new AsyncHttpHandler() {
                @Override
                public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                    Log.d(TAG, "selectAttentionList():::jsonObject" + jsonObject);
                    // The spinner stops before the code check, so it also stops when the server
                    // answers with a code other than "00".
                    swipe_refresh_layout.setRefreshing(false);
                    // Only code "00" changes the list. Any other code leaves the current rows in
                    // place and shows no message.
                    if ("00".equals(code)) {
                        mList = GsonUtils.parseByName(jsonObject, "acctInfoList", new TypeToken<ArrayList<AccInfo>>() {
                        }.getType());
                        // Clearing first keeps repeated loads from duplicating entries.
                        mFocusList.clear();
                        for (AccInfo accInfo : mList) {
                            MyFocus mf = new MyFocus();
                            mf.setUserId(accInfo.acctId);
                            mf.setNickname(accInfo.acctName);
                            mf.setPortrait(accInfo.acctHeadImgUrl);
                            // acctTypeOrHospital becomes the remark that bindView shows in
                            // brackets, while acctType becomes the user type that the row click
                            // compares with "01" and "02".
                            mf.setRemark(accInfo.acctTypeOrHospital);
                            mf.setUserType(accInfo.acctType);
                            mf.setQiniuKey(accInfo.acctQiniuKey);
                            mFocusList.add(mf);
                        }
                        // sort returns a new list, so mFocusList now refers to a different object
                        // than the one the onRefresh adapter was built on. The new adapter on the
                        // next lines uses it.
                        mFocusList = sort(mFocusList);
                        Log.d(TAG, "mFocusList.size()=" + mFocusList.size());
                        mAdapter = new DeAddressListAdapter(getActivity(), mFocusList);
                        mListView.setAdapter(mAdapter);
                        // Replaces the fragment's empty onItemClick, so rows become clickable only
                        // after the first successful load.
                        mListView.setOnItemClickListener(mOnItemClickListener);
                    }
                }
                @Override
                public void onFailure(int statusCode, Throwable throwable) {
                    // On a transport failure the spinner stops, a toast appears, and the previous
                    // rows stay as they were.
                    swipe_refresh_layout.setRefreshing(false);
                    ToastUtils.showToast("加载失败");
                    throwable.printStackTrace();
                }
            });
        }
        /**
         * Gson fills these public fields by matching their names to the keys of each acctInfoList
         * element, so renaming a field stops that key from being read.
         */
        public class AccInfo{
            public String acctId;
            public String acctName;
            public String acctHeadImgUrl;
            public String acctType;
            public String acctTypeOrHospital;
            public String acctQiniuKey;
        }

        /**
         * Buckets the items by their one-character search key, then joins the buckets in the order
         * of the de_search_letters array. Order inside a bucket is kept. For example, with keys
         * B1, A, B2 and an array starting "A", "B", the result is A, B1, B2. Items whose key
         * matches no array entry are left out.
         */
        private ArrayList<MyFocus> sort(List<MyFocus> list) {
            String[] accordWith = ReHaApplication.getContext().getResources().getStringArray(R.array.de_search_letters);
            HashMap<String, ArrayList<MyFocus>> maps = new HashMap<>();
            ArrayList<MyFocus> back = new ArrayList<>();
            for(MyFocus tel : list){
                // The char key is turned into a one-character String so it can be matched against
                // the strings of the letter array.
                String contactPre = new String(new char[]{tel.getSearchKey()});
                if (maps.containsKey(contactPre)) {
                    ArrayList<MyFocus> collection = maps.get(contactPre);
                    collection.add(tel);
                } else {
                    ArrayList<MyFocus> collection = new ArrayList<>();
                    collection.add(tel);
                    maps.put(contactPre, collection);
                }
            }
            // 按索引字母的顺序拼接各组
            for(int i = 0; i < accordWith.length; i++){
                // A letter with no bucket gets null from the map and adds nothing.
                String key = accordWith[i];
                ArrayList<MyFocus> collection = maps.get(key);
                if(collection != null){
                    back.addAll(collection);
                }
            }
            return back;
        }
        public static class DeAddressListAdapter extends DePinnedHeaderAdapter<MyFocus> implements Filterable {
            private static String TAG = DeAddressListAdapter.class.getSimpleName();
            /**
             * setAdapterData runs before mInflater is set, because it only groups data. newView
             * and newHeaderView need mInflater, and it is set only when context is non-null.
             */
            public DeAddressListAdapter(Context context, List<MyFocus> orginData) {
                super(context);
                setAdapterData(orginData);

                if (context != null) {
                    mInflater = LayoutInflater.from(context);
                }
            }
            /**
             * 按搜索字母将数据分组后更新适配器
             *
             * @param data 适配器的原始数据源
             */
            public void setAdapterData(List<MyFocus> data) {
                // Groups items by search key in order of first appearance. indexer maps each key
                // to its group's index in list. For example, keys A, A, C give groups [A, A] and
                // [C], with A at 0 and C at 1. Because sort has already ordered the input, groups
                // follow the letter order.
                HashMap<Integer, Integer> indexer = new HashMap<Integer, Integer>();
                List<List<MyFocus>> list = new ArrayList<List<MyFocus>>();
                for (MyFocus friend : data) {
                    int searchKey = friend.getSearchKey();
                    if (indexer.containsKey(searchKey)) {
                        int index = indexer.get(searchKey);
                        // Each stored index was list.size() - 1 when its group was created, and
                        // list only grows, so this holds for every key found in indexer.
                        if (index <= list.size() - 1) {
                            list.get(index).add(friend);
                        }
                    } else {
                        list.add(new ArrayList<MyFocus>());
                        indexer.put(searchKey, list.size() - 1);
                        int last = list.size() - 1;
                        list.get(last).add(friend);
                    }
                }
                // The groups are handed to the base adapter as its partitions.
                updateCollection(list);
            }

            @Override
            protected View newView(Context context, int partition, List<MyFocus> list, int position, ViewGroup viewGroup) {
                // position indexes into this partition's list, and newSetTag uses it to pick the
                // item stored in the holder.
                View view = mInflater.inflate(R.layout.item_my_focus,viewGroup,false);
                ViewHolder viewHolder = new ViewHolder();
                newSetTag(view,viewHolder,position,list);
                view.setTag(viewHolder);
                return view;
            }

            @Override
            protected void bindView(View v, int partition, List<MyFocus> list, int position) {
                ViewHolder viewHolder = (ViewHolder)v.getTag();
                // The texts and portrait come from holder.myFocus, the item stored when the view
                // was created, not from list and position.
                viewHolder.name.setText(viewHolder.myFocus.getNickname());
                // The remark is wrapped in brackets by string concatenation, so a null remark is
                // displayed as "[null]".
                viewHolder.remark.setText("["+viewHolder.myFocus.getRemark()+"]");
                ImageUtils.loadPortrait(viewHolder.portrait,viewHolder.myFocus.getQiniuKey(),36);
            }

            @Override
            protected View newHeaderView(Context context, int partition, List<MyFocus> list, ViewGroup viewGroup) {
                // The header's tag is its index TextView, which lets bindHeaderView set the text
                // without a lookup and lets the row click listener skip headers.
                final View view = mInflater.inflate(R.layout.de_item_friend_index, viewGroup, false);
                view.setTag(view.findViewById(R.id.index));
                return view;
            }

            @Override
            protected void bindHeaderView(View view, int partition, List<MyFocus> list) {
                // The header shows the search key of the partition's first item; setAdapterData
                // puts only items with the same key into one partition.
                Object objTag = view.getTag();
                if (objTag != null) {
                    ((TextView) objTag).setText(String.valueOf(list.get(0).getSearchKey()));
                }

            }

            @Override
            protected View newView(Context context, int i, ViewGroup viewGroup) {
                return null;
            }

            @Override
            protected void bindView(View view, int i, MyFocus friend) {  }

            @Override
            protected SectionIndexer updateIndexer(CompositeAdapter.Partition<MyFocus>[] partitions) {
                // The indexer is rebuilt from the current partitions, so section titles and start
                // rows always match the latest data.
                return new FriendSectionIndexer(partitions);
            }

            @Override
            public void configurePinnedHeader(View header, int position, int alpha) {
                // The first call builds the cache from the header view and stores it as the tag;
                // later calls reuse it instead of searching the view again.
                PinnedHeaderCache cache = (PinnedHeaderCache) header.getTag();
                if (cache == null) {
                    cache = new PinnedHeaderCache();
                    cache.titleView = (TextView) header.findViewById(R.id.index);
                    cache.textColor = cache.titleView.getTextColors();
                    cache.background = header.getBackground();
                    header.setTag(cache);
                }
                // When the position belongs to no section, getSectionForPosition returns -1 and
                // the header keeps its previous title.
                int section = getSectionForPosition(position);
                if (section != -1) {
                    // The cast holds because FriendSectionIndexer fills its sections with
                    // String.valueOf of a search key.
                    String title = (String) getSectionIndexer().getSections()[section];
                    cache.titleView.setText(title);
                }
            }

            public static class ViewHolder {
                public MyFocus myFocus;
                public TextView name, remark;
                public ImageView portrait;
            }
            /**
             * id is the index into list of the item this view will show.
             */
            protected void newSetTag(View view, ViewHolder holder, int id, List<MyFocus> list) {
                holder.portrait = (ImageView) view.findViewById(R.id.portrait);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.remark = (TextView) view.findViewById(R.id.remark);
                holder.myFocus = list.get(id);
            }
            @Override
            public Filter getFilter() {
                return null;
            }

            class PinnedHeaderCache {
                TextView titleView;
                Drawable background;
                ColorStateList textColor;
            }

            private LayoutInflater mInflater;
        }

        /**
         * Keeps one section per partition. mPositions[i] is the flat row where partition i starts,
         * counting a header row for each partition that has one, and mCount is the total number of
         * flat rows.
         */
        public static class FriendSectionIndexer implements SectionIndexer {
            private String[] mSections;
            private int[] mPositions;
            private int mCount;

            public FriendSectionIndexer(CompositeAdapter.Partition<MyFocus>[] parties) {
                // A null or empty partition array throws NullPointerException instead of producing
                // an empty indexer.
                if (parties == null || parties.length == 0)
                    throw new NullPointerException();

                int count = parties.length;
                mSections = new String[count];
                mPositions = new int[count];
                // Every slot starts at -1, so a null or empty partition keeps position -1 and a
                // null title.
                for (int i = 0; i < count; i++) mPositions[i] = -1;
                int positionCount = 0;
                for (int i = 0; i < count; i++) {
                    if (parties[i] == null || parties[i].getList() == null || parties[i].getList().size() <= 0)
                        continue;

                    // The section title is the first item's search key as a one-character string.
                    mSections[i] = String.valueOf(parties[i].getList().get(0).getSearchKey());
                    mPositions[i] = positionCount;

                    // Example: partition A has a header and 2 items, and partition C has a header
                    // and 3 items. A starts at 0, C starts at 3, and the count ends at 7.
                    positionCount += parties[i].getHasHeader() ? 1 : 0;
                    positionCount += parties[i].getList().size();
                }

                // getSectionForPosition uses mCount as its upper bound.
                mCount = positionCount;
            }
            public Object[] getSections() {
                return mSections;
            }

            public int getPositionForSection(int section) {
                // Out-of-range sections return -1 rather than throwing.
                if (section < 0 || section >= mSections.length) return -1;
                return mPositions[section];
            }

            public int getSectionForPosition(int position) {
                // Positions outside 0 to mCount - 1 return -1. configurePinnedHeader treats -1 as
                // "leave the title unchanged".
                if (position < 0 || position >= mCount) return -1;

                // binarySearch assumes mPositions is in ascending order.
                int index = Arrays.binarySearch(mPositions, position);

                /*
                 * Consider this example: section positions are 0, 3, 5; the supplied
                 * position is 4. The section corresponding to position 4 starts at
                 * position 3, so the expected return value is 1. Binary search will not
                 * find 4 in the list of section positions and will return -(insertion
                 * position) - 1, which is -3. -index - 2 therefore gives the index of
                 * the preceding section, 1.
                 */
                return index >= 0 ? index : -index - 2;
            }
            /**
             * Puts a new section in front that starts at row 0, moves every existing start down by
             * one, and adds one to the row count. For example, sections A and C at 0 and 3 become
             * the title, A and C at 0, 1 and 4. title must be non-null because of the equals call
             * below.
             */
            public void setProfileHeader(String title) {

                if(mSections==null) return;
                // If the first section already has this title, nothing is added, so calling this
                // twice with the same title adds only one section.
                if(mSections.length > 0 && title.equals(mSections[0]))
                    return;
                String[] newSections = new String[mSections.length + 1];
                int[] newPositions = new int[mPositions.length + 1];
                newSections[0] = title;
                newPositions[0] = 0;

                // Slot 0 is the new section, so every old entry moves from index i - 1 to index i,
                // and its start row goes up by one.
                for (int i = 1; i <= mPositions.length; i++) {
                    newSections[i] = mSections[i - 1];
                    newPositions[i] = mPositions[i - 1] + 1;
                }

                mSections = newSections;
                mPositions = newPositions;

                mCount += 1;
            }
        }
    }
}
