/*
 * Builds the home "recommend" tab: an auto-advancing banner pager of up to four recommended
 * topics, a list of recommended doctors, a title bar with search, a plus-menu popup and a consult
 * button. Views are found in onCreateView. onActivityCreated then builds the banners and popup and
 * starts the banner timer. Each onResume posts the two recommendation requests, whose callbacks
 * fill the shared mList, mTopicList and banner views. One Handler drives both the banner timer and
 * the hand-off to the host activity after the first-run guide overlay is confirmed. A scan started
 * from the popup comes back through onActivityResult and opens a doctor or patient detail page.
 */
package com.sec.health.health.patient.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.activitys.AddFriendActivity;
import com.sec.health.health.patient.activitys.CaptureActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.customview.ActionItem;
import com.sec.health.health.patient.customview.CirclePageIndicator;
import com.sec.health.health.patient.customview.MaskView;
import com.sec.health.health.patient.customview.TitlePopup;
import com.sec.health.health.patient.home.activities.ChooseModelActivity;
import com.sec.health.health.patient.home.activities.DoctorDetailActivity;
import com.sec.health.health.patient.home.activities.OverallSearchActivity;
import com.sec.health.health.patient.home.activities.SickDetailActivity;
import com.sec.health.health.patient.home.bean.RecommendDoc;
import com.sec.health.health.patient.home.bean.RecommendTopic;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.rongyun.activity.FriendListActivity;
import com.sec.health.health.patient.topic.activities.TopicDetailActivity;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.ImageUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.QiniuUtils;
import com.sec.health.health.patient.util.ScreenUtil;
import com.sec.health.health.patient.util.ToastUtils;
import com.sec.health.health.patient.util.ViewUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 首页-推荐
 */
public class RecommendHomeFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener{
    /**
     * Request code for the scan screen, used both when starting it and when matching its result.
     */
    public static final int REQUEST_CODE_SOYISAO = 10010;
    private static final String TAG = RecommendHomeFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    // 切换动画
    private static final int NEXT_BANNER = 11;
    /**
     * Delay in milliseconds between automatic banner advances.
     */
    private static final int INTERVAL = 2500;
    /**
     * Filled by docRecommend; mAdapter and mOnItemClickListener index into it, so the adapter is
     * attached only after it is assigned.
     */
    private ArrayList<RecommendDoc> mList;
    /**
     * Filled by topicRecommend; only its first four entries reach the banners.
     */
    private ArrayList<RecommendTopic> mTopicList;
    private TextView consult_im;
    private TitlePopup titlePopup;
    private ListView recommend_doctor_list;
    private ImageView pop;
    private ImageView search;
    private TextView title;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RecommendHomeFragment.
     */
    public static RecommendHomeFragment newInstance(String param1, String param2) {
        RecommendHomeFragment fragment = new RecommendHomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public RecommendHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recommend_home, container, false);
        recommend_doctor_list = (ListView) view.findViewById(R.id.recommend_doctor_list);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        circle_page_indicator = (CirclePageIndicator) view.findViewById(R.id.circle_page_indicator);
        consult_im = (TextView) view.findViewById(R.id.consult_im);

        // The guide overlay is built only until the user confirms it once, because the preference
        // is set in onContinue.
        if (!MyPreference.getIsRecommendHomeGuideShow()) {
            // Posted so that it runs after consult_im has been laid out; before that its screen
            // location and size would still be zero.
            consult_im.post(new Runnable() {
                @Override
                public void run() {
                    final MaskView maskView = (MaskView) getLayoutInflater(null).inflate(R.layout.layout_mask, null);
                    final PopupWindow popupWindow = new PopupWindow(maskView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    final MaskView.MetaData md = maskView.new MetaData();

                    int[] location = new int[2];
                    consult_im.getLocationOnScreen(location);

                    // Screen edges of the consult button: left and top from the on-screen
                    // location, right and bottom by adding its width and height.
                    int l = location[0];
                    int t = location[1];
                    int r = location[0] + consult_im.getWidth();
                    int b = location[1] + consult_im.getHeight();

                    // The highlight is padded by 10 px on each side, so a button at (100,
                    // 500)–(300, 560) gives a highlight of (90, 490)–(310, 570).
                    md.target = new Rect(l - 10, t - 10, r + 10, b + 10);
                    md.bitmapTarget = ViewUtil.printScreen(consult_im);
                    // The description area spans the button's width and lies between 40 dp and 115
                    // dp below its bottom edge.
                    md.discription = new Rect(l, b + ScreenUtil.dip2px(ReHaApplication.getContext(), 40), r, b + ScreenUtil.dip2px(ReHaApplication.getContext(), 115));
                    md.discriptions = new String[] {"在首页开始咨询", "选择向您的治疗师一对一咨询", "或者咨询所有的治疗师"};
                    md.confirmText = "我知道了";
                    // The confirm area is inset 30 dp from each side of the button and lies
                    // between 155 dp and 215 dp below its bottom edge.
                    md.confirmButton = new Rect(l + ScreenUtil.dip2px(ReHaApplication.getContext(), 30), b + ScreenUtil.dip2px(ReHaApplication.getContext(), 155), r - ScreenUtil.dip2px(ReHaApplication.getContext(), 30), b + ScreenUtil.dip2px(ReHaApplication.getContext(), 215));

                    maskView.setMetaData(md);
                    maskView.setmOnContinueListener(new MaskView.OnContinueListener() {
                        @Override
                        public void onContinue() {
                            // The isShowing check makes a repeat callback after dismissal do
                            // nothing, so the guide hand-off message is sent only once.
                            if (popupWindow.isShowing()) {
                                // This is the only place the preference is set, so closing the
                                // overlay any other way shows it again next time.
                                MyPreference.setIsRecommendHomeGuideShow(true);
                                popupWindow.dismiss();
                                // Routed through mHandler, whose start_check_guide case tells the
                                // host activity to show its next guide.
                                mHandler.sendEmptyMessage(R.id.start_check_guide);
                            }
                        }
                    });

                    // The popup is made focusable and outside-touchable and given a background
                    // drawable, the usual set-up for a PopupWindow to take touches outside its
                    // content.
                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.showAtLocation(consult_im, Gravity.CENTER, 0, 0);
                }
            });
        }
        title = (TextView) view.findViewById(R.id.text_title);
        title.setText("推荐");
        pop = (ImageView) view.findViewById(R.id.pop);
        search = (ImageView) view.findViewById(R.id.search);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);

        consult_im.setOnClickListener(this);
        pop.setOnClickListener(this);
        search.setOnClickListener(this);
        // Resolves an <img> source string as a drawable resource id; the HTML below puts
        // R.drawable.ic_html_consult there as a number.
        Html.ImageGetter imageGetter = new Html.ImageGetter(){
            public Drawable getDrawable(String source) {
                Drawable drawable = null;

                try{
                    // A source that is not an integer throws before setBounds, and null is
                    // returned for that image.
                    drawable = getResources().getDrawable(Integer.parseInt(source));
					/*
					 * 要设置drawable的bounds，否则不显示图片
					 * 这段必须放在drawable被赋值以后执行
					 */
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }catch(NumberFormatException e){
                    e.printStackTrace();
                }
                return drawable;
            }

        };
        // Builds the consult button label as an inline icon followed by white "开始咨询" text.
        StringBuffer sb = new StringBuffer();
        sb.append("<img src=\"" + R.drawable.ic_html_consult + "\"/>").append("<font color=\"#ffffff\">"+"  "+"开始咨询"+"</font>");

        Spanned fromHtml = Html.fromHtml(sb.toString(),imageGetter,null);

        consult_im.setText(fromHtml);

        return view;
    }

    private ScrollView scrollView;

    @Override
    public void onResume() {
        super.onResume();
        // Both lists are fetched again on every resume, so returning to this tab refreshes doctors
        // and banners.
        docRecommend();
        topicRecommend();
    }

    /**
     * Sets up the plus-menu popup. Its item positions match the order in which initData adds the
     * actions, so changing one needs the same change in the other.
     */
    private void initPop() {
        titlePopup = new TitlePopup(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // 给标题栏弹窗添加子类
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

            @Override
            public void onItemClick(ActionItem item, int position) {
                // 0 opens add friend, 1 opens group creation from the friend list, 2 starts the
                // scanner.
                switch (position) {
                    case 0:// 添加朋友
                        Intent intent = new Intent(getActivity(), AddFriendActivity.class);
                        startActivity(intent);
                        break;
                    case 1:// 创建群聊
                        Intent i = new Intent(getActivity(), FriendListActivity.class);
                        startActivity(i);
                        break;
                    case 2://扫一扫
                        Intent intent1 = new Intent(getActivity(), CaptureActivity.class);
                        // Started from the host activity with REQUEST_CODE_SOYISAO, the code that
                        // onActivityResult matches.
                        getActivity().startActivityForResult(intent1, REQUEST_CODE_SOYISAO);
                        break;

                }
            }
        });
        titlePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Puts back the normal plus icon that onClick swapped for the pressed one when the
                // popup opened.
                pop.setImageResource(R.drawable.ic_menu_plus_normal);
            }
        });


    }

    private void initData() {
        // Must run after initPop, which creates titlePopup.
        titlePopup.addAction(new ActionItem(getActivity(), "添加朋友", R.drawable.ic_add_friend_white));
        titlePopup.addAction(new ActionItem(getActivity(), "创建群聊", R.drawable.ic_add_group));
        titlePopup.addAction(new ActionItem(getActivity(), "扫一扫", R.drawable.ic_scanning_white));
    }

    CirclePageIndicator circle_page_indicator;
    ViewPager viewPager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Banner views must exist before the adapter is attached, because getCount reads
        // viewContainter.
        createBanners();
        initPop();
        initData();
        // Banner height is 0.53125 of the screen width, so a 1080 px wide screen gives 573 px
        // after the int cast.
        viewPager.getLayoutParams().height = (int) (ScreenUtil.getScreenWidth(getActivity()) * 0.53125);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setOnPageChangeListener(this);
        circle_page_indicator.setViewPager(viewPager);
        // Starts the auto-advance loop; each NEXT_BANNER message queues the next one.
        mHandler.sendEmptyMessageDelayed(NEXT_BANNER, INTERVAL);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener; otherwise attaching
            // fails with a ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards an action string to the host activity, and does nothing while detached, because
     * onDetach clears mListener.
     */
    public void onButtonPressed(String action) {
        if (mListener != null) {
            mListener.onFragmentInteraction(action);
        }
    }

    @Override
    public void onDestroyView() {
        // Ends the auto-advance loop with its view; onActivityCreated starts it again for a new one.
        mHandler.removeMessages(NEXT_BANNER);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void createBanners() {
        // Exactly four banner views; topicRecommend fills at most this many. A re-created view gets
        // four new ones in place of the old.
        viewContainter.clear();
        for (int i = 0; i < 4; i++) {
            ImageView iv = new ImageView(getActivity());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(getActivity()), (int) (ScreenUtil.getScreenWidth(getActivity()) * 0.53125));
            iv.setLayoutParams(params);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            viewContainter.add(iv);

        }
    }

    private List<ImageView> viewContainter = new ArrayList<>();

    /**
     * Pages are the prebuilt ImageViews in viewContainter. instantiateItem adds the view itself
     * and returns it as the page key, so isViewFromObject can compare by identity.
     */
    private PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return viewContainter.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(viewContainter.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(viewContainter.get(position));
            return viewContainter.get(position);  //以该position的值来作为viewpager的关键值去获取图片
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // True only when the page view is the same object that instantiateItem returned.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A manual swipe restarts the timer, so the next automatic advance comes a full INTERVAL
        // after the last page change.
        mHandler.removeMessages(NEXT_BANNER);
        mHandler.sendEmptyMessageDelayed(NEXT_BANNER, INTERVAL);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handles both the guide hand-off and the banner timer.
            switch (msg.what) {
                case R.id.start_check_guide:
                    onButtonPressed("showCheckGuide");
                    break;
                case NEXT_BANNER:
                    // Wraps from the last banner back to the first. With four banners, page 3 goes
                    // to 0 and any other page goes to the next. Page changes are made without
                    // smooth scrolling.
                    if (viewPager.getCurrentItem() == viewContainter.size() - 1) {
                        viewPager.setCurrentItem(0, false);
                    } else {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, false);
                    }
                    // Queues the next advance, keeping the loop running until onDestroyView
                    // removes pending NEXT_BANNER messages.
                    mHandler.sendEmptyMessageDelayed(NEXT_BANNER, INTERVAL);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                //搜索（综合检索）
                Intent intent = new Intent(getActivity(), OverallSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.pop:
                // Shows the pressed icon while the popup is open; the popup's dismiss listener
                // restores it.
                pop.setImageResource(R.drawable.ic_menu_plus_press);
                titlePopup.show(v);
                break;
            case R.id.consult_im:
                Intent intent2 = new Intent(getActivity(), ChooseModelActivity.class);
                startActivity(intent2);
                break;
            default:
                break;
        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String action);
    }

    /**
     * Scrolls the page back to the top. The getActivity check skips this while the fragment is not
     * attached.
     */
    public void scrollTo() {
        if (getActivity() != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Sets the list's height to the sum of all its rows, so every row shows at once without the
     * list scrolling itself. The list must already have its adapter.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) measures each row with unspecified width and height, giving the row's
            // natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. For example, 3 rows of 80 px with a 1 px
        // divider give 240 + 2 = 242 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }


    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent intent = new Intent(getActivity(), DoctorDetailActivity.class);
            // The clicked position indexes mList directly, matching the adapter's getItem order.
            intent.putExtra("doctorId", mList.get(position).doctorId);
            startActivity(intent);

        }
    };

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Reads mList at each call, so the count follows the latest docRecommend result once
            // the adapter is set.
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Reuses recycled row views and keeps their child views in a ViewHolder tag, so
            // findViewById runs only when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_doctor, parent, false);
                vh = new ViewHolder();
                vh.head_img = (ImageView) convertView.findViewById(R.id.head_img);
                vh.name = (TextView) convertView.findViewById(R.id.name);
                vh.job = (TextView) convertView.findViewById(R.id.job);
                vh.hospital = (TextView) convertView.findViewById(R.id.hospital);
                vh.is_helper = (TextView) convertView.findViewById(R.id.is_helper);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            RecommendDoc doc = (RecommendDoc) getItem(position);
            // The portrait is loaded from the doctor's Qiniu key, with 60 passed as the size.
            ImageUtils.loadPortrait(vh.head_img, doc.doctorQiniuKey, 60);
            vh.name.setText(doc.doctorName);
            vh.job.setText(doc.doctorJob);
            vh.hospital.setText(doc.doctorHospital);
            // The is_helper label is shown only when doctorKind is the string "2"; any other
            // value, or null, hides it.
            vh.is_helper.setVisibility("2".equals(doc.doctorKind) ? View.VISIBLE : View.GONE );

            return convertView;
        }

        class ViewHolder {
            public ImageView head_img;
            public TextView name;
            public TextView job;
            public TextView hospital;
            public TextView is_helper;
        }
    };

    private void docRecommend() {
        RequestParams params = new RequestParams();
        // Posted with no parameters. A non-"00" code or a network failure only logs, leaving the
        // list as it was.
        AsyncHttpUtils.post("/homepage/docRecommend", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                Log.d(TAG, "docRecommend()::jsonObject" + jsonObject);
                if ("00".equals(code)) {
                    // The "docInfoList" array of the response becomes mList.
                    mList = GsonUtils.parseByName(jsonObject, "docInfoList",
                            new TypeToken<ArrayList<RecommendDoc>>() {
                            }.getType());
                    // The adapter is attached here, after mList is assigned and not before,
                    // because getCount would otherwise read a null list.
                    recommend_doctor_list.setAdapter(mAdapter);
                    // Called after setAdapter because the height is measured through
                    // listView.getAdapter().
                    setListViewHeightBasedOnChildren(recommend_doctor_list);
                    recommend_doctor_list.setOnItemClickListener(mOnItemClickListener);
                } else {
                    Log.e(TAG, "docRecommend（）：：加载失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                Log.e(TAG, "docRecommend（）：：加载失败");
                throwable.printStackTrace();
            }
        });
    }

    private void topicRecommend() {
        RequestParams params = new RequestParams();
        // Sends clientFlag "02" with the topic request.
        params.add("clientFlag", "02");
        AsyncHttpUtils.post("/homepage/topicRecommend", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                Log.d(TAG, "topicRecommend():::jsonObject=" + jsonObject);
                if ("00".equals(code)) {
                    mTopicList = GsonUtils.parseByName(jsonObject, "topicInfoList",
                            new TypeToken<ArrayList<RecommendTopic>>() {
                            }.getType());
                    // Fills at most four banners, the number createBanners makes. With two topics,
                    // banners 0 and 1 are updated and banners 2 and 3 keep whatever they showed
                    // before.
                    for (int i = 0; i < mTopicList.size() && i < 4; i++) {
                        final ImageView iv = viewContainter.get(i);
                        // The topic is stored as the view's tag, and the click listener reads that
                        // tag, so a click opens the topic from the latest load.
                        iv.setTag(mTopicList.get(i));

                        Log.d(TAG, "mTopicList.get(i).topicRecommendImgUrl=" + mTopicList.get(i).topicRecommendImgUrl);
                        // The image URL is built from the Qiniu key with a width and height
                        // derived from the screen width at the banner's 0.53125 ratio. The error
                        // drawable is shown if loading fails.
                        Picasso.with(ReHaApplication.getContext())
                                .load(QiniuUtils.getUrlByQiniuKey(
                                        mTopicList.get(i).topicRecommendImgQiniuKey,
                                        ScreenUtil.dip2px(ReHaApplication.getContext(), ScreenUtil.getScreenWidth(ReHaApplication.getContext())),
                                        ScreenUtil.dip2px(ReHaApplication.getContext(), (float) (ScreenUtil.getScreenWidth(ReHaApplication.getContext()) * 0.53125)))
                                )
                                .error(R.drawable.error)
                                .into(iv);
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RecommendTopic recommendTopic = (RecommendTopic) iv.getTag();
                                Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                                intent.putExtra("topicId", recommendTopic.topicId);
                                startActivity(intent);

                            }
                        });
                    }
                } else {
                    ToastUtils.showToast("加载失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                // Unlike the doctor request, a failed topic request shows a "加载失败" toast to the
                // user.
                ToastUtils.showToast("加载失败");
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, and REQUEST_CODE_SOYISAO is the only request code
        // checked.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SOYISAO:
                    if (data != null) {
                        String result = data.getStringExtra("SCAN_RESULT");
                        Log.d(TAG, "result=" + result);
                        // Scan content is tested for "reha01" (doctor) before "reha02" (patient);
                        // content containing neither is ignored.
                        if (result.contains("reha01")) {
                            // 根据扫描的内容分别处理
                            Intent intent = new Intent(getActivity(), DoctorDetailActivity.class);
                            // The first seven characters are dropped, so a scan of "reha01:42"
                            // passes the doctor id "42".
                            intent.putExtra("doctorId", result.substring(7));
                            startActivity(intent);
                        } else if (result.contains("reha02")) {
                            Intent intent3 = new Intent(getActivity(), SickDetailActivity.class);
                            intent3.putExtra("sickId", result.substring(7));
                            startActivity(intent3);
                        }
                    }
                    break;
            }
        }
        // The base method is called after the scan handling, whatever the request or result code.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
