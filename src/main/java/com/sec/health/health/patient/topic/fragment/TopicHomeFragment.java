/*
 * Shows the topic home screen: four tab labels drive a ViewPager of four RecentFragment pages
 * (built with indices 0 to 3), while the header's title opens PickTagActivity and its right-hand
 * action opens AddTopicActivity. onCreateView binds the views and routes all of their clicks
 * through onClick. For a tab, onClick shows that tab's indicator, hides the other three and moves
 * the pager to the matching page. The page list is filled and the adapter attached only later, in
 * onActivityCreated. showAddTopicGuide can be called from outside to lay a one-time guide over the
 * write-topic action, remembered through MyPreference once the user confirms it.
 */
package com.sec.health.health.patient.topic.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.customview.MaskView;
import com.sec.health.health.patient.topic.RecentFragment;
import com.sec.health.health.patient.topic.activities.AddTopicActivity;
import com.sec.health.health.patient.topic.activities.PickTagActivity;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.ScreenUtil;
import com.sec.health.health.patient.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicHomeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = TopicHomeFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private LinearLayout tabs;
    private ViewPager viewPager;

    /**
     * Pages handed out by MyFragmentPagerAdapter; position i holds RecentFragment.newInstance(i),
     * so the order here must match the page indices used in onClick.
     */
    private List<Fragment> fragments = new ArrayList<>();

    public static final int REQUEST_CODE_LABEL = 1003;

    private TextView all, professional_artical, experience_share, ask_for_help;
    TextView action_right_txt, text_title;
    private View indicator_all, indicator_artical, indicator_exprience, indicator_consult;

    public TopicHomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TopicHomeFragment.
     */
    public static TopicHomeFragment newInstance(String param1, String param2) {
        // Both values go into the arguments bundle rather than fields, so onCreate can read them
        // back when the platform recreates the fragment through the empty constructor.
        TopicHomeFragment fragment = new TopicHomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor instead of
        // newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_topic_home, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        tabs = (LinearLayout) view.findViewById(R.id.tabs);
        all = (TextView) view.findViewById(R.id.all);
        professional_artical = (TextView) view.findViewById(R.id.professional_artical);
        experience_share = (TextView) view.findViewById(R.id.experience_share);
        ask_for_help = (TextView) view.findViewById(R.id.ask_for_help);


        action_right_txt = (TextView) view.findViewById(R.id.action_right_txt);
        action_right_txt.setText("写话题");
        action_right_txt.setVisibility(View.VISIBLE);
        indicator_all = view.findViewById(R.id.indicator_all);
        indicator_artical = view.findViewById(R.id.indicator_artical);
        indicator_exprience = view.findViewById(R.id.indicator_exprience);
        indicator_consult = view.findViewById(R.id.indicator_consult);
        text_title = (TextView) view.findViewById(R.id.text_title);
        text_title.setText("我的标签");
        text_title.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.padding_size_5dp));
        action_right_txt.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.padding_size_5dp));
        text_title.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_my_labels), null, null, null);
        action_right_txt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_add_topic), null, null, null);
        // A limit of 3 with four pages keeps every page alive: from any current page the other
        // three are within range, so switching tabs never tears down and rebuilds a
        // RecentFragment.
        viewPager.setOffscreenPageLimit(3);
        // All six views share this fragment as their listener; onClick tells them apart by view
        // id.
        all.setOnClickListener(this);
        professional_artical.setOnClickListener(this);
        experience_share.setOnClickListener(this);
        ask_for_help.setOnClickListener(this);
        action_right_txt.setOnClickListener(this);
        text_title.setOnClickListener(this);
        // Selects the All tab at start so only its indicator shows; the pager has no adapter yet,
        // and once onActivityCreated attaches one it starts on page 0 anyway.
        onClick(all);
        return view;
    }

    /**
     * 展示写话题按钮的指南
     */
    public void showAddTopicGuide() {
        // The guide appears only while the preference flag is still false and only after
        // onCreateView has bound the action view; a call before that does nothing.
        if (!MyPreference.getIsTopicHomeAddGuideShow() && null != action_right_txt) {
            // Posting defers the work until the action view has been laid out, so
            // getLocationOnScreen, getWidth and getHeight return real values instead of zeros.
            action_right_txt.post(new Runnable() {
                @Override
                public void run() {
                    MaskView maskView = (MaskView) getLayoutInflater(null).inflate(R.layout.layout_mask, null);
                    final PopupWindow popupWindow = new PopupWindow(maskView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    MaskView.MetaData metaData = maskView.new MetaData();

                    int locations[] = new int[2];
                    action_right_txt.getLocationOnScreen(locations);
                    int left = locations[0];
                    int top = locations[1];
                    int right = locations[0] + action_right_txt.getWidth();
                    int bottom = locations[1] + action_right_txt.getHeight();

                    // The highlighted area is the action's on-screen bounds grown by 5 px on each
                    // side; a 100x50 view at (600, 40) gives Rect(595, 35, 705, 95).
                    metaData.target = new Rect(left - 5, top - 5, right + 5, bottom + 5);

                    metaData.bitmapTarget = ViewUtil.printScreen(action_right_txt);

                    // The description box spans the screen width less 60 dp on each side and is 75
                    // dp tall, centred vertically: y1 is half the screen height minus 37.5 dp, and
                    // y2 adds 75 dp.
                    int x1 = ScreenUtil.dip2px(ReHaApplication.getContext(), 60);
                    int y1 = ScreenUtil.getScreenHeight(ReHaApplication.getContext()) / 2 - ScreenUtil.dip2px(ReHaApplication.getContext(), 37.5f);
                    int x2 = ScreenUtil.getScreenWidth(ReHaApplication.getContext()) - x1;
                    int y2 = y1 + ScreenUtil.dip2px(ReHaApplication.getContext(), 75);
                    metaData.discription = new Rect(x1, y1, x2, y2);

                    metaData.discriptions = new String[]{"写一个话题", "可以向大家提问", "也可以向大家分享一个经验"};//指南示例内容
                    metaData.confirmText = "我知道了";//指南示例确定按钮文字显示
                    // The confirm button lies between 180 dp and 120 dp above the screen's bottom
                    // edge, so it is 60 dp tall and as wide as the description box.
                    metaData.confirmButton = new Rect(x1, ScreenUtil.getScreenHeight(ReHaApplication.getContext()) - ScreenUtil.dip2px(ReHaApplication.getContext(), 180), x2, ScreenUtil.getScreenHeight(ReHaApplication.getContext()) - ScreenUtil.dip2px(ReHaApplication.getContext(), 120));
                    // The pointer line runs from the horizontal centre of the action, 10 px below
                    // it, to the screen's horizontal centre, 20 px above the description box.
                    metaData.indicatorLine = new Rect((right - left) / 2 + left, bottom + 10, ScreenUtil.getScreenWidth(ReHaApplication.getContext()) / 2, y1 - 20);

                    maskView.setMetaData(metaData);
                    maskView.setmOnContinueListener(new MaskView.OnContinueListener() {
                        @Override
                        public void onContinue() {
                            // The flag is stored only when the user confirms; if the popup is
                            // closed another way, such as an outside touch or back, the guide
                            // counts as unseen and the next call shows it again.
                            if (popupWindow.isShowing()) {
                                MyPreference.setIsTopicHomeAddGuideShow(true);
                                popupWindow.dismiss();
                            }
                        }
                    });

                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(true);
                    // Setting a background drawable lets the focusable, outside-touchable popup
                    // close on outside touches and back presses.
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    // The popup fills the screen and is centred; action_right_txt only supplies
                    // the window to attach it to.
                    popupWindow.showAtLocation(action_right_txt, Gravity.CENTER, 0, 0);
                }
            });
        }
    }

    /**
     * Forwards the uri to mListener when one is set; onDetach clears it, so calls after detaching
     * do nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list must be filled before the adapter is set, since MyFragmentPagerAdapter reads it
        // for both getItem and getCount.
        fragments.add(RecentFragment.newInstance(0));
        fragments.add(RecentFragment.newInstance(1));
        fragments.add(RecentFragment.newInstance(2));
        fragments.add(RecentFragment.newInstance(3));
        // The child fragment manager ties the pages to this fragment's lifecycle rather than the
        // activity's.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager()));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Tab ids map to pages as all→0, professional_artical→1, experience_share→2,
        // ask_for_help→3, and each switch skips the scroll animation (false); ids not listed fall
        // through with no effect.
        switch (v.getId()) {
            case R.id.text_title:
                // Started without a request code, so onActivityResult gets nothing back from
                // PickTagActivity.
                Intent i = new Intent(getActivity(), PickTagActivity.class);
                startActivity(i);
                break;
            case R.id.action_right_txt:
                Intent intent=new Intent(getActivity(), AddTopicActivity.class);
                startActivity(intent);
                break;
            case R.id.all:
                indicator_all.setVisibility(View.VISIBLE);
                indicator_exprience.setVisibility(View.INVISIBLE);
                indicator_artical.setVisibility(View.INVISIBLE);
                indicator_consult.setVisibility(View.INVISIBLE);
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.professional_artical:
                indicator_all.setVisibility(View.INVISIBLE);
                indicator_exprience.setVisibility(View.INVISIBLE);
                indicator_artical.setVisibility(View.VISIBLE);
                indicator_consult.setVisibility(View.INVISIBLE);
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.experience_share:
                indicator_all.setVisibility(View.INVISIBLE);
                indicator_exprience.setVisibility(View.VISIBLE);
                indicator_artical.setVisibility(View.INVISIBLE);
                indicator_consult.setVisibility(View.INVISIBLE);
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.ask_for_help:
                indicator_all.setVisibility(View.INVISIBLE);
                indicator_exprience.setVisibility(View.INVISIBLE);
                indicator_artical.setVisibility(View.INVISIBLE);
                indicator_consult.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(3, false);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Non-static so it can read the outer fragments list; getCount is that list's size, four after
     * onActivityCreated.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            Log.d(TAG, "position=" + position);
            Log.d(TAG, "fragment=" + fragments.get(position));
            // FragmentPagerAdapter calls getItem only when its manager holds no fragment for that
            // position yet; otherwise it reattaches the existing one.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();

        }

    }

    /**
     * Callback for the hosting screen; onButtonPressed is its only caller here.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
