/*
 * Shows either a first-launch guide pager or a timed splash screen, then sends the user on to the
 * next screen. onCreate always fires two tag requests through initData, then checks MyPreference's
 * first-start flag. When the flag is set, it builds the guide pages into viewContainter, which
 * mPagerAdapter serves to the ViewPager and its indicator; the start button on the last page
 * clears the flag and opens the login screen. Otherwise a Runnable posted on handler waits 2000
 * ms, then either logs in with the stored token or opens the login screen. Each way out of this
 * screen starts the next activity and calls finish.
 */
package com.sec.health.health.patient.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.base.Settings;
import com.sec.health.health.patient.beans.PatientBean;
import com.sec.health.health.patient.beans.TagInfo;
import com.sec.health.health.patient.customview.CirclePageIndicator;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.ObjectAndFileUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 类说明： 应用启动页
 */
public class LanchActivity extends AppCompatActivity {

    private static final String TAG = LanchActivity.class.getSimpleName();

    private CirclePageIndicator circle_page_indicator;
    private ViewPager view_pager;
    private ImageView img;

    private FrameLayout guide_container, launcher_container;


    /**
     * Used only as the target of postDelayed in onCreate, so onDestroy can clear that Runnable;
     * handleMessage adds nothing to the default, so no messages are handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Guide page drawables, indexed by page position in createGuidePages; there are 3 entries to
     * match pageCount, so raising pageCount without adding an id throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] ids = new int[]{
            R.drawable.guide_page_1,
            R.drawable.guide_page_2,
            R.drawable.guide_page_3,
    };
    /**
     * Filled once by createGuidePages, with page i's view at index i; the adapter reads every
     * position from this list, so it must be filled before setAdapter.
     */
    private List<View> viewContainter = new ArrayList<View>();
    /**
     * Serves the prebuilt views instead of inflating one per position: instantiateItem adds the
     * view at that position to the pager and returns that same view as the page key, which is why
     * isViewFromObject compares by identity.
     */
    private PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return viewContainter.size();
        }

        // The view is removed from the pager but kept in the list, so scrolling back re-adds the
        // same instance.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(viewContainter.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(viewContainter.get(position));
            return viewContainter.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {

            return super.getItemPosition(object);
        }
    };
    /**
     * Number of guide pages built; it also picks the last page (index 2) that gets the start
     * button, and it bounds the index into the guide_prompt string array, which needs at least 3
     * entries.
     */
    private int pageCount = 3;

    /**
     * Set by loginByToken from the "sick" object in the response and stored through MyPreference
     * before routing.
     */
    PatientBean sick;

    @Override
    protected void onDestroy() {
        // The splash's pending login step must not run once the screen is closed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lanch);

        circle_page_indicator = (CirclePageIndicator) findViewById(R.id.circle_page_indicator);
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        img = (ImageView) findViewById(R.id.img);
        guide_container = (FrameLayout) findViewById(R.id.guide_container);
        launcher_container = (FrameLayout) findViewById(R.id.launcher_container);
        initData();

        // This screen clears the first-start flag only from the start button on the last guide
        // page, so leaving the guide any other way shows it again on the next launch.
        if (MyPreference.getFirstStartAppStatus()) {
            guide_container.setVisibility(View.VISIBLE);
            createGuidePages();

            // Pages are created before setAdapter, so getCount already returns 3 when the pager
            // first asks for items.
            view_pager.setAdapter(mPagerAdapter);
            circle_page_indicator.setViewPager(view_pager);
        } else {
            launcher_container.setVisibility(View.VISIBLE);
            // After 2000 ms the auto-login setting picks the route; in the token route, finish
            // runs later in loginByToken's async callback, not here.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (Settings.isAutoLogin()) {
                        loginByToken();
                    } else {
                        Intent intent = new Intent(LanchActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }, 2000);
        }


    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Posts the stored token as oprToken. On code "00" it parses and stores the patient, then
     * routes by sickInitFlag; any other code, or a network failure, falls back to LoginActivity.
     * Every branch finishes this activity.
     */
    public void loginByToken() {
        final RequestParams params = new RequestParams();
        params.add("oprToken", MyPreference.getToken());
        AsyncHttpUtils.post("/sick/loginByToken", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                Log.d(TAG, "loginByToken():::resonse==" + jsonObject);

                if ("00".equals(code)) {

                    sick = GsonUtils.parseByName(jsonObject, "sick", PatientBean.class);
                    MyPreference.store(sick);
                    Intent intent;
                    // Comparing from the literal means a null flag does not throw; like any value
                    // other than "1", it goes to profile completion.
                    if ("1".equals(sick.sickInitFlag)) {
                        intent = new Intent(LanchActivity.this, NaviActivity.class);
                    } else {
                        intent = new Intent(LanchActivity.this, CompletePersonalInfoActivity.class);
                    }
                    startActivity(intent);
                    finish();
                } else {
                    Log.e(TAG, "loginByToken():::code=" + code);
                    Log.e(TAG, "loginByToken():::codeMsg=" + codeMsg);
                    Intent intent = new Intent(LanchActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                Log.e(TAG, "loginByToken()::: statusCode==" + statusCode);
                throwable.printStackTrace();
                Intent intent = new Intent(LanchActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Runs on every onCreate, whether the guide or the splash follows; both requests answer
     * asynchronously and neither holds up navigation.
     */
    private void initData() {
        queryTagInfoList();
        tagInfoGategoryList();
    }

    /**
     * The response is only logged; nothing from it is stored.
     */
    private void queryTagInfoList() {
        AsyncHttpUtils.post("/tag/queryTagInfoList", new RequestParams(), new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                Log.d(TAG, "queryTagInfoList():::onSuccess():jsonObject=" + jsonObject);
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                Log.e(TAG, "queryTagInfoList():::onFailure():statusCode=" + statusCode);
                throwable.printStackTrace();

            }
        }, true);
    }

    /**
     * On code "00", the tagInfoGategoryList array is parsed into TagInfo objects and written to
     * category_tag.dat; any other code or a failure writes nothing.
     */
    private void tagInfoGategoryList() {
        AsyncHttpUtils.post("/tag/tagInfoGategoryList", new RequestParams(), new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                Log.d(TAG, "queryTagInfoList():::onSuccess():jsonObject=" + jsonObject);
                if ("00".equals(code)) {
                    // The TypeToken subclass carries the full ArrayList<TagInfo> type, which a
                    // plain class literal cannot express because of generic erasure.
                    ArrayList<TagInfo> categoryTags = GsonUtils.parseByName(jsonObject, "tagInfoGategoryList",
                           new TypeToken<ArrayList<TagInfo>>() {
                            }.getType());
                    ObjectAndFileUtil.object2File(categoryTags, "category_tag.dat");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                Log.e(TAG, "tagInfoGategoryList():::onFailure():statusCode=" + statusCode);
                throwable.printStackTrace();

            }
        });
    }

    /**
     * Inflates pageCount pages, giving page i the image ids[i] and the prompt guide_prompt[i].
     */
    private void createGuidePages() {

        final String[] guide_prompt = getResources().getStringArray(R.array.guide_prompt);
        Log.d(TAG, "resource=" + getResources());
        for (int i = 0; i < pageCount; i++) {
            View view = getLayoutInflater().inflate(R.layout.layout_guide_page, null);
            ImageView iv = (ImageView) view.findViewById(R.id.img);
            final TextView prompt = (TextView) view.findViewById(R.id.prompt);
            final TextView start_journey = (TextView) view.findViewById(R.id.start_journey);

            iv.setImageResource(ids[i]);

            // j is a final copy of i so each Runnable captures its own page index; for example,
            // the third page shows guide_prompt[2].
            final int j = i;
            // The prompt text is filled in 300 ms after being posted on the prompt view, not right
            // away.
            prompt.postDelayed(new Runnable() {
                public void run() {
                    prompt.setText(guide_prompt[j]);

                }
            }, 300);


            // Only the last page (i == 2 when pageCount is 3) shows start_journey and gets its
            // click handler.
            if (i == pageCount - 1) {

                start_journey.setVisibility(View.VISIBLE);
                start_journey.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is cleared before leaving, so the next launch takes the splash
                        // branch.
                        MyPreference.storeFirstStartAppStatus(false);
                        Intent intent = new Intent(LanchActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
            viewContainter.add(view);
        }

    }
}
