/*
 * Runs the patient app's main screen: five fragments in a pager, switched by bottom icons, with
 * red-dot indicators driven by EventBus messages and the RongIM chat connection started alongside.
 * onCreate builds the views and pages, selects the home tab, installs the chat user-info provider
 * and subscribes to the event bus. onResume then re-syncs the icons with the pager and runs the
 * update check at most once per clock hour. Chat profiles come from the local friend table first.
 * A miss returns a placeholder and starts a server query, whose handler stores the friend and
 * refreshes the chat cache. Scan results returned to this activity open a doctor or condition
 * detail screen.
 */
package com.sec.health.health.patient.activitys;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.baidu.android.pushservice.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.beans.DIYMessage;
import com.sec.health.health.patient.check.CheckFragment;
import com.sec.health.health.patient.common.CommonAPI;
import com.sec.health.health.patient.common.FunctionCode;
import com.sec.health.health.patient.customview.MaskView;
import com.sec.health.health.patient.customview.NoScrollViewPager;
import com.sec.health.health.patient.database.DaoSession;
import com.sec.health.health.patient.database.Friend;
import com.sec.health.health.patient.database.FriendDao;
import com.sec.health.health.patient.discover.DiscoverFragment;
import com.sec.health.health.patient.home.activities.DoctorDetailActivity;
import com.sec.health.health.patient.home.activities.SickDetailActivity;
import com.sec.health.health.patient.home.fragment.RecommendHomeFragment;
import com.sec.health.health.patient.my.MyFragment;
import com.sec.health.health.patient.push.Utils;
import com.sec.health.health.patient.topic.fragment.TopicHomeFragment;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.ScreenUtil;
import com.sec.health.health.patient.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class NaviActivity extends AppCompatActivity implements View.OnClickListener, View.OnAttachStateChangeListener, RecommendHomeFragment.OnFragmentInteractionListener {

    public static final String TAG = NaviActivity.class.getSimpleName();
    private NaviPagerAdapter pageAdapter;

    FragmentManager fragmentManager = getSupportFragmentManager();
    private ImageView im_home, im_check, im_topic, im_discover, im_my;//底部导航
    private ImageView indicator_topic, indicator_discover, indicator_my;//底部导航小红点
    private NoScrollViewPager mViewPager;
    private RecommendHomeFragment recommendHomeFragment;
    private CheckFragment checkFragment;
    private TopicHomeFragment topicHomeFragment;
    private DiscoverFragment discoverFragment;
    private MyFragment myFragment;
    /**
     * Holds the view id of the selected bottom icon, not a pager index; onResume converts the
     * pager index back into one of these ids.
     */
    private int mCurrentTab = R.id.im_home;
    /**
     * Shared by every queryUserInfo call. On success it reads the "userInfo" object and saves it
     * as a Friend with insertOrReplace, so querying the same id again overwrites the row rather
     * than adding one, and the next getUserInfo call finds it locally; it then pushes the profile
     * into RongIM's cache so chat views can show the real name.
     */
    private JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Log.e(TAG, "onSuccess():::response=" + response);
            TemUserInfo userInfo = GsonUtils.parseByName(response, "userInfo", TemUserInfo.class);

            if (userInfo != null) {
                // A missing avatar URL becomes a null Uri instead of being parsed.
                UserInfo rongCloudUserInfo = new UserInfo(userInfo.userId, userInfo.userName, userInfo.userThumbHeadImgUrl == null ? null : Uri.parse(userInfo.userThumbHeadImgUrl));
                Friend friend = new Friend();
                friend.setFriendId(userInfo.userId);
                friend.setFriendName(rongCloudUserInfo.getName());
                friend.setFriendHeadImgUrl(userInfo.userThumbHeadImgUrl);
                FriendDao friendDao = ReHaApplication.getDaoSession(ReHaApplication.getContext()).getFriendDao();
                friendDao.insertOrReplace(friend);
                RongIM.getInstance().refreshUserInfoCache(rongCloudUserInfo);
            }
        }

        // Failures are only logged; no friend row is written, so the next lookup of the same id
        // queries the server again.
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            Log.e(TAG, "onFailure()");
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log.e(TAG, "onFailure()");
        }
    };
    /**
     * Starts at 0, so the first tap always passes the 800 ms check in onClick.
     */
    private long lastClickTime = 0;//防止快速点击
    /**
     * Collects NEW_VET events received since the last tab change; changeStatus empties it.
     */
    private ArrayList<DIYMessage> myList = new ArrayList<>();//记录“我的”消息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with ReHaApplication.pop in onDestroy.
        ReHaApplication.push(this);
        // initView must run before changeStatus, which uses the icons, the pager and the fragments
        // created there.
        initView();
        changeStatus(mCurrentTab);
        setUserInfoProvider();
        // Registered after initView because onEventMainThread changes indicator views that
        // initView looks up.
        EventBus.getDefault().register(this);
    }

    public void initView() {
        setContentView(R.layout.activity_navi);
        //获取日志
        Utils.logStringCache = Utils.getLogText(getApplicationContext());

        //开启百度云Push和tag
        PushManager.startWork(ReHaApplication.getContext(), 0, Utils.getMetaValue(this, "api_key"));
        List<String> tags = new ArrayList<>();
        tags.add("patient");
        PushManager.setTags(getApplicationContext(), tags);

        Log.d(TAG, "rongCloudToken==" + MyPreference.getRongcloudToken());
        // When no token is saved, a fixed string is passed instead, so connect always gets a
        // non-empty token; a rejected token only reaches onTokenIncorrect or onError, which just
        // log.
        RongIM.connect(TextUtils.isEmpty(MyPreference.getRongcloudToken()) ? "1234555jdasjgjkagdjkanjkgvnjkadfdsvadgv" : MyPreference.getRongcloudToken(), new RongIMClient.ConnectCallback() {

            /**
             * Token 错误，可以从下面两点检查
             * 1.  Token 是否过期，如果过期您需要向 App Server 重新请求一个新的 Token
             * 2.  token 对应的 appKey 和工程里设置的 appKey 是否一致
             */
            @Override
            public void onTokenIncorrect() {
                Log.d(TAG, "onTokenIncorrect()");
            }

            /**
             * 连接融云成功
             * @param userid 当前用户 id
             */
            @Override
            public void onSuccess(String userid) {
                Log.d(TAG, "onSuccess()");
                // The receive listener is set only after a successful connect, so a failed connect
                // leaves no listener installed by this activity.
                RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
                    @Override
                    public boolean onReceived(final Message message, int left) {
                        Log.d(TAG, "onReceived msg=" + message);
                        //开始缓存发送者
                        if (!TextUtils.isEmpty(message.getSenderUserId())) {
                            // Calling getUserInfo here means an unknown sender starts the server
                            // query and is stored for later profile lookups.
                            getUserInfo(message.getSenderUserId());
                        }
                        return false;
                    }
                });
            }

            /**
             * 连接融云失败
             * @param errorCode 错误码
             */
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.d(TAG, "onError()");
                Log.d(TAG, "errorCode == " + errorCode);
            }
        });

        im_home = (ImageView) findViewById(R.id.im_home);
        im_home.setOnClickListener(this);
        im_check = (ImageView) findViewById(R.id.im_check);
        im_check.setOnClickListener(this);
        im_topic = (ImageView) findViewById(R.id.im_topic);
        im_topic.setOnClickListener(this);
        im_discover = (ImageView) findViewById(R.id.im_discover);
        im_discover.setOnClickListener(this);
        im_my = (ImageView) findViewById(R.id.im_my);
        im_my.setOnClickListener(this);

        mViewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        indicator_topic = (ImageView) findViewById(R.id.indicator_topic);
        indicator_discover = (ImageView) findViewById(R.id.indicator_discover);
        indicator_my = (ImageView) findViewById(R.id.indicator_my);
        recommendHomeFragment = RecommendHomeFragment.newInstance(null, null);
        checkFragment = new CheckFragment();
        topicHomeFragment = TopicHomeFragment.newInstance(null, null);
        discoverFragment = DiscoverFragment.newInstance(null, null);
        myFragment = new MyFragment();
        // The adapter hands out the fragment fields assigned just above, so they must exist before
        // setAdapter.
        pageAdapter = new NaviPagerAdapter(fragmentManager);
        mViewPager.setAdapter(pageAdapter);
        // With five pages, a limit of 4 keeps every page alive from any position, so switching
        // tabs does not destroy fragment views.
        mViewPager.setOffscreenPageLimit(4);
    }

    /**
     * 设置获取用户信息的监听器
     */
    private void setUserInfoProvider() {
        // RongIM calls this whenever it needs a profile; the work is delegated to getUserInfo
        // below.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String userId) {
                return NaviActivity.this.getUserInfo(userId);
            }
        }, true);
    }

    /**
     * Returns at once and never returns null. Example: id "u1" has no friend row, so the result is
     * UserInfo("u1", "u1", placeholder avatar) and a query starts; once that query succeeds, the
     * next call returns the stored name and avatar.
     */
    private UserInfo getUserInfo(final String userId) {
        Log.d(TAG, "getUserInfo()::::userId==" + userId);
        //先从本地好友表查找，找不到时向服务器查询并返回默认用户信息
        DaoSession daoSession = ReHaApplication.getDaoSession(ReHaApplication.getContext());
        // unique() yields null when no row has this FriendId, which drives the server fallback
        // below.
        Friend friend = daoSession.getFriendDao().queryBuilder().where(FriendDao.Properties.FriendId.eq(userId)).unique();
        Log.d(TAG, "friend==" + friend);
        UserInfo userInfo = null;
        if (friend != null) {
            Log.d(TAG, "friend.getFriendHeadImgUrl()==" + friend.getFriendHeadImgUrl());
            // Concatenating with an empty string means Uri.parse never receives null.
            userInfo = new UserInfo(friend.getFriendId(), friend.getFriendName(), Uri.parse("" + friend.getFriendHeadImgUrl()));
        }

        Log.d(TAG, "" + userInfo);
        if (userInfo == null) {


            // The query is started on another thread so the caller gets its answer without waiting
            // for the network.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NaviActivity.this.queryUserInfo(userId);
                }
            }).start();
            // The placeholder shows the id itself as the display name until the real profile is
            // cached.
            userInfo = new UserInfo(userId, userId, Uri.parse("ahfdjkgah"));
        }

        return userInfo;
    }

    /**
     * Sends the logged-in user's oprToken and oprId plus the id to look up; the answer goes to the
     * shared jsonHttpResponseHandler.
     */
    private void queryUserInfo(String id) {
        RequestParams params = new RequestParams();
        params.add("oprToken", MyPreference.getToken());
        params.add("oprId", MyPreference.getId());
        params.add("queryId", id);
        Log.d(TAG, "queryUserInfo()::::id=" + id);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // 10000 ms, i.e. a 10 second timeout.
        asyncHttpClient.setTimeout(10000);
        // The base address comes from the "reha.api" system property, with a built-in default when
        // it is unset.
        asyncHttpClient.post(System.getProperty("reha.api", "https://api.example/reha") + "/acct/queryUserInfo", params, jsonHttpResponseHandler);
    }

    @Override
    public void onFragmentInteraction(String tag) {
        if ("showCheckGuide".equals(tag)) {
            //显示检测引导遮罩
            showCheckGuide();
        }
    }

    /**
     * 在“检测”按钮上显示引导遮罩
     */
    private void showCheckGuide() {
        // Posting to the view's queue delays the reads until after layout, so getLocationOnScreen
        // and the width and height are real values.
        im_check.post(new Runnable() {
            @Override
            public void run() {
                //获取View位置
                int[] location = new int[2];
                im_check.getLocationOnScreen(location);
                int left = location[0];
                int top = location[1];
                int right = location[0] + im_check.getWidth();
                int buttom = location[1] + im_check.getHeight();

                //显示蒙版
                MaskView maskView = (MaskView) getLayoutInflater().inflate(R.layout.layout_mask, null);
                final PopupWindow popupWindow = new PopupWindow(maskView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                MaskView.MetaData metaData = maskView.new MetaData();
                // The highlight is the icon's screen rectangle shrunk by 10 px on each side; an
                // icon at (400,1800) sized 100x100 gives (410,1810,490,1890).
                metaData.target = new Rect(left + 10, top + 10,
                        right - 10, buttom - 10);
                metaData.bitmapTarget = ViewUtil.printScreen(im_check);
                // Worked case, assuming dip2px gives 2 px per dp on a 1080x1920 screen: disLeft
                // 120, disTop 960-40=920, disRight 960, disBottom 1040, so the confirm button
                // spans (120,920,960,1040).
                int disLeft = ScreenUtil.dip2px(ReHaApplication.getContext(), 60);
                int disTop = ScreenUtil.getScreenHeight(ReHaApplication.getContext()) / 2 - ScreenUtil.dip2px(ReHaApplication.getContext(), 20);
                int disRight = ScreenUtil.getScreenWidth(ReHaApplication.getContext()) - disLeft;
                int disBottom = disTop + ScreenUtil.dip2px(ReHaApplication.getContext(), 60);
                // The text band runs from 40 dp to 115 dp below the confirm button; in the example
                // above it spans (120,1120,960,1270).
                metaData.discription = new Rect(disLeft,
                        disBottom + ScreenUtil.dip2px(ReHaApplication.getContext(), 40),
                        disRight,
                        disBottom + ScreenUtil.dip2px(ReHaApplication.getContext(), 100 + 15));
                metaData.discriptions = new String[]{"选择自己的病症问题", "您在这里找到合适您的指导方案", "以及为您推荐的治疗师"};
                metaData.confirmText = "我知道了";
                metaData.confirmButton = new Rect(disLeft, disTop, disRight, disBottom);
                // Left is the icon's horizontal centre and top is 5 px above the icon; right is
                // the screen's centre x and bottom is 125 dp below the button. In the example
                // above this gives (450,1795,540,1290).
                metaData.indicatorLine = new Rect((right - left) / 2 + left, top - 5,
                        ScreenUtil.getScreenWidth(ReHaApplication.getContext()) / 2,
                        ScreenUtil.dip2px(ReHaApplication.getContext(), 125) + disBottom);
                maskView.setMetaData(metaData);
                maskView.setmOnContinueListener(new MaskView.OnContinueListener() {
                    @Override
                    public void onContinue() {
                        // The isShowing check keeps a repeated continue tap from dismissing the
                        // popup twice.
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
                // A focusable popup with a background drawable and outside touch enabled can be
                // dismissed by the back key or by a tap outside; older platform versions need the
                // background drawable for outside-touch dismissal.
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                // The full-screen mask is centred, so it covers the whole window; im_check only
                // supplies the window to attach to.
                popupWindow.showAtLocation(im_check, Gravity.CENTER, 0, 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);

        // The key has hour resolution. Resumes at 14:05 and 14:50 on the same day give the same
        // string, so only the first checks; a resume at 15:01 checks again.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
        Calendar calendar = Calendar.getInstance();
        String date = sdf.format(calendar.getTime());
        Log.d(TAG, "date=" + date);
        if (!date.equals(MyPreference.getLastUpdateDate())) {
            Log.d(TAG, "lastUpdateDate=" + MyPreference.getLastUpdateDate());
            //onResume检查app更新
            UmengUpdateAgent.setUpdateOnlyWifi(false);
            UmengUpdateAgent.setUpdateCheckConfig(true);
            UmengUpdateAgent.update(this);
            MyPreference.setLastUpdateDate(date);
        }
        // Maps pager positions 0 to 4 to icon ids in the same order as NaviPagerAdapter; any other
        // position leaves mCurrentTab as it was.
        switch (mViewPager.getCurrentItem()) {
            case 0:
                mCurrentTab = R.id.im_home;
                break;
            case 1:
                mCurrentTab = R.id.im_check;
                break;
            case 2:
                mCurrentTab = R.id.im_topic;
                break;
            case 3:
                mCurrentTab = R.id.im_discover;
                break;
            case 4:
                mCurrentTab = R.id.im_my;
                break;
        }
        // A full changeStatus runs on every resume, so the home scroll or the topic guide call and
        // the message-total request repeat each time the screen returns.
        changeStatus(mCurrentTab);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Every tap within 800 ms of the previous one is dropped and still moves lastClickTime.
        // With taps at 0, 500 and 1100 ms, only the first switches tabs, because 1100-500=600 is
        // still under 800.
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 800) {
            lastClickTime = now;
            return;
        }
        lastClickTime = now;
        switch (v.getId()) {
            case R.id.im_home://首页
            case R.id.im_check://检测
            case R.id.im_topic://话题
            case R.id.im_discover://发现
            case R.id.im_my://我的
                // All five tab ids go to changeStatus; clicks from any other view do nothing.
                changeStatus(v.getId());
                break;
            default:
                break;
        }
    }//onclick

    /**
     * Each branch shows the pressed icon on one tab and normal icons on the other four, records
     * the id, and jumps the pager without animation; the indices must match the adapter's
     * positions.
     */
    private void changeStatus(int id) {
        switch (id) {
            case R.id.im_home://首页
                //设置底部按钮图标
                im_home.setImageResource(R.drawable.ic_home_press);
                im_check.setImageResource(R.drawable.ic_check_normal);
                im_topic.setImageResource(R.drawable.ic_topic_normal);
                im_discover.setImageResource(R.drawable.ic_discover_normal);
                im_my.setImageResource(R.drawable.ic_my_normal);
                mCurrentTab = R.id.im_home;
                //设置选中项
                mViewPager.setCurrentItem(0, false);
                // Each time Home is selected, including on resume, the home fragment's scrollTo is
                // called.
                recommendHomeFragment.scrollTo();
                break;
            case R.id.im_check://检测
                //设置底部按钮图标
                im_home.setImageResource(R.drawable.ic_home_normal);
                im_check.setImageResource(R.drawable.ic_check_press);
                im_topic.setImageResource(R.drawable.ic_topic_normal);
                im_discover.setImageResource(R.drawable.ic_discover_normal);
                im_my.setImageResource(R.drawable.ic_my_normal);
                mCurrentTab = R.id.im_check;
                //设置选中项
                mViewPager.setCurrentItem(1, false);
                break;
            case R.id.im_topic://话题
                //设置底部按钮图标
                im_home.setImageResource(R.drawable.ic_home_normal);
                im_check.setImageResource(R.drawable.ic_check_normal);
                im_topic.setImageResource(R.drawable.ic_topic_press);
                im_discover.setImageResource(R.drawable.ic_discover_normal);
                im_my.setImageResource(R.drawable.ic_my_normal);
                mCurrentTab = R.id.im_topic;
                //设置选中项
                mViewPager.setCurrentItem(2, false);
                // Each time Topic is selected, the topic fragment is asked to show its add-topic
                // guide; whether it appears is up to the fragment.
                topicHomeFragment.showAddTopicGuide();
                break;
            case R.id.im_discover://发现
                //设置底部按钮图标
                im_home.setImageResource(R.drawable.ic_home_normal);
                im_check.setImageResource(R.drawable.ic_check_normal);
                im_topic.setImageResource(R.drawable.ic_topic_normal);
                im_discover.setImageResource(R.drawable.ic_discover_press);
                im_my.setImageResource(R.drawable.ic_my_normal);
                mCurrentTab = R.id.im_discover;
                //设置选中项
                mViewPager.setCurrentItem(3, false);
                break;
            case R.id.im_my://我的
                //设置底部按钮图标
                im_home.setImageResource(R.drawable.ic_home_normal);
                im_check.setImageResource(R.drawable.ic_check_normal);
                im_topic.setImageResource(R.drawable.ic_topic_normal);
                im_discover.setImageResource(R.drawable.ic_discover_normal);
                im_my.setImageResource(R.drawable.ic_my_press);
                mCurrentTab = R.id.im_my;
                //设置选中项
                mViewPager.setCurrentItem(4, false);
                break;
        }//switch
        // myList is emptied before the totals are requested, so only NEW_VET events arriving after
        // this call decide the "my" red dot.
        myList.clear();
        CommonAPI.getMessageTotal();
    }//changeStatus


    @Override
    public void onViewAttachedToWindow(View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {

    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");
        // Back sends the task to the background instead of finishing, so this activity and its
        // fragments stay alive; with false this only takes effect when this activity is the task
        // root.
        moveTaskToBack(false);
    }

    /**
     * An inner class, so getItem can hand out the activity's pre-built fragment fields.
     */
    public class NaviPagerAdapter extends FragmentPagerAdapter {

        public NaviPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must equal the five fragments and the 0 to 4 indices used in changeStatus and
            // onResume.
            return 5;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = recommendHomeFragment;
                    break;
                case 1:
                    fragment = checkFragment;
                    break;
                case 2:
                    fragment = topicHomeFragment;
                    break;
                case 3:
                    fragment = discoverFragment;
                    break;
                case 4:
                    fragment = myFragment;
                    break;
                default:
                    fragment = null;
                    break;
            }
            return fragment;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three request codes share the scan handling; resultCode is not checked, only whether
        // data came back.
        switch (requestCode) {
            case 1001:
            case 1004:
            case RecommendHomeFragment.REQUEST_CODE_SOYISAO:
                if (data != null) {
                    String result = data.getStringExtra("SCAN_RESULT");
                    Log.d(TAG, "result=" + result);
                    // Requiring at least 8 characters keeps substring(7) non-empty; a 10-character
                    // result passes its last three characters as the id.
                    if (result == null || result.length() < 8) break;
                    // contains matches the marker anywhere in the text; "reha01" is tested first,
                    // so a result holding both markers opens the doctor screen.
                    if (result.contains("reha01")) {//治疗师
                        Intent intent = new Intent(NaviActivity.this, DoctorDetailActivity.class);
                        intent.putExtra("doctorId", result.substring(7));
                        startActivity(intent);
                    } else if (result.contains("reha02")) {//病症
                        Intent intent = new Intent(NaviActivity.this, SickDetailActivity.class);
                        intent.putExtra("sickId", result.substring(7));
                        startActivity(intent);
                    }
                }//if

                break;
            default:
                break;
        }//switch
        // super runs after the local handling so the support library can still route the result to
        // fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * EventBus delivers to a method named onEventMainThread on the main thread, which allows the
     * indicator views to be changed here.
     */
    public void onEventMainThread(DIYMessage event) {
        if (FunctionCode.MY_TOPIC_DYNAMIC.equals(event.functionCode)) {//“话题”提醒
            // functionNum is compared as text: anything other than exactly "0", including null,
            // shows the dot.
            if (!"0".equals(event.functionNum)) {
                indicator_topic.setVisibility(View.VISIBLE);
            } else {
                indicator_topic.setVisibility(View.GONE);
            }
        } else if (FunctionCode.MY_FRIEND_REQUEST.equals(event.functionCode)) {//“发现”提醒
            if (!"0".equals(event.functionNum)) {
                indicator_discover.setVisibility(View.VISIBLE);
            } else {
                indicator_discover.setVisibility(View.GONE);
            }
        } else if (FunctionCode.NEW_VET.equals(event.functionCode)) {//“我的”提醒
            // Every NEW_VET event since the last tab change is kept, so the dot stays visible once
            // any non-"0" event arrives. After events "0", then "3", then "0", the dot is still
            // shown until changeStatus clears the list.
            myList.add(event);
            //显示小红点
            boolean is_new = false;
            for (DIYMessage message : myList) {
                if (!"0".equals(message.functionNum)) {
                    is_new = true;
                    break;
                }
            }
            if (is_new) {
                indicator_my.setVisibility(View.VISIBLE);
            } else {
                indicator_my.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the register call in onCreate, so the bus stops delivering to
        // this destroyed activity.
        ReHaApplication.pop(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Filled from the response's "userInfo" object by GsonUtils, so the field names must match the
     * keys in that object.
     */
    class TemUserInfo {
        public String userId;
        public String userName;
        public String userThumbHeadImgUrl;
    }//TemUserInfo
}//NaviActivity
