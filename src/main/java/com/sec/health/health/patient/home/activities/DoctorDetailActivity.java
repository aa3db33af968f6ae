/*
 * Shows a doctor's profile to a patient and lets the patient act on it. onCreate reads the doctor
 * id from the launching intent and posts a detail request. A reply with code "00" is parsed into
 * doctorInfo and four lists, and assemble then fills the header, tags, consultations, topics and
 * marks sections, hiding any section without data. A single click handler, throttled to 800 ms,
 * handles follow/unfollow, friend request, chat, consultation, the "more" pages and friend
 * removal. Toggling a follow and removing a friend each post another request; a successful reply
 * either updates the shared doctorInfo and its views or closes the screen.
 */
package com.sec.health.health.patient.home.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.activitys.AssessDetailActivity;
import com.sec.health.health.patient.activitys.ConsultDetailActivity;
import com.sec.health.health.patient.activitys.FriendsRequestActivity;
import com.sec.health.health.patient.activitys.StartConsultActivity;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.customview.WordWrapView;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.topic.activities.TopicDetailActivity;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.ImageUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.PreViewTask;
import com.sec.health.health.patient.util.ToastUtils;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The activity is its own click listener, so every clickable view wired here goes through the
 * switch in onClick.
 */
public class DoctorDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = DoctorDetailActivity.class.getSimpleName();
    private ImageView doc_img, focus_img;
    private TextView doc_name, doc_hospital, doc_job, focus_txt, sick_num, vet_num, fans_num, add_doctor, send_msg, start_vet,
            introduction, auth, more_vets, more_topics, more_marks, more_introduction, is_helper;
    private LinearLayout focus, add, operation, introduction_container, doc_info, tags, vets, topics, marks;
    private WordWrapView tags_container;
    private LinearLayout vets_container, topics_container, marks_container;
    private ImageView action_right_iv;
    /**
     * Taken from the "doctorId" intent extra, and null if that extra is absent. It is sent with
     * every request and passed to the follow-up screens.
     */
    private String doctorId;
    /**
     * Time of the last click seen by onClick, including suppressed ones. It is used to drop taps
     * that come too close together.
     */
    private long lastClickTime;
    /**
     * Turns the src of each img tag in the button labels back into a drawable resource id.
     */
    private Html.ImageGetter imageGetter;

    /**
     * Filled from the "doctorInfo" object of the detail reply. The flags are strings that the code
     * compares with literals ("1" for followed or friend, "2" for kind or authentication), so a
     * null flag counts as not set.
     */
    class DoctorInfo {
        public String doctorId;
        public String doctorName;
        public String doctorHeadImgUrl;
        public String doctorQiniuKey;
        public String doctorHospital;
        public String doctorJob;
        public String doctorSelfIntroduction;
        public String doctorGoodAtSick;
        public String doctorKind;
        public String isAuthenticate;
        public String sickNum;
        public String vetNum;
        public String fansNum;
        public String isAttention;
        public String isFriend;
        public String relId;
    }

    /**
     * Null until the detail request succeeds. loadDoctorInfo hides the whole header while it is
     * null, and remove does nothing in that state.
     */
    private DoctorInfo doctorInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is read before the request at the end of this method, which sends it as a
        // parameter.
        doctorId = getIntent().getStringExtra("doctorId");
        title.setText("医生详情");
        imageGetter = new Html.ImageGetter() {

            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                try {
                    // The source string is the resource id that loadDoctorInfo writes into the
                    // HTML. Bounds must be set, or the span would draw with zero size.
                    drawable = getResources().getDrawable(Integer.parseInt(source));
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                return drawable;
            }
        };
        // This only starts the request. The views are filled later, in the callback, through
        // assemble.
        sickLookDoctorDetail();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_doctor_detail);
        doc_img = (ImageView) findViewById(R.id.doc_img);
        doc_name = (TextView) findViewById(R.id.doc_name);
        doc_hospital = (TextView) findViewById(R.id.doc_hospital);
        doc_job = (TextView) findViewById(R.id.doc_job);

        focus = (LinearLayout) findViewById(R.id.focus);
        focus_img = (ImageView) findViewById(R.id.focus_img);
        focus_txt = (TextView) findViewById(R.id.focus_txt);

        sick_num = (TextView) findViewById(R.id.sick_num);
        vet_num = (TextView) findViewById(R.id.vet_num);
        fans_num = (TextView) findViewById(R.id.fans_num);
        add_doctor = (TextView) findViewById(R.id.add_doctor);
        send_msg = (TextView) findViewById(R.id.send_msg);
        start_vet = (TextView) findViewById(R.id.start_vet);

        add = (LinearLayout) findViewById(R.id.add);
        operation = (LinearLayout) findViewById(R.id.operation);
        introduction = (TextView) findViewById(R.id.introduction);
        introduction_container = (LinearLayout) findViewById(R.id.introduction_container);
        doc_info = (LinearLayout) findViewById(R.id.doc_info);

        auth = (TextView) findViewById(R.id.auth);
        more_vets = (TextView) findViewById(R.id.more_vets);
        more_topics = (TextView) findViewById(R.id.more_topics);
        more_marks = (TextView) findViewById(R.id.more_marks);
        more_introduction = (TextView) findViewById(R.id.more_introduction);
        is_helper = (TextView) findViewById(R.id.is_helper);

        tags = (LinearLayout) findViewById(R.id.tags);
        vets = (LinearLayout) findViewById(R.id.vets);
        topics = (LinearLayout) findViewById(R.id.topics);
        marks = (LinearLayout) findViewById(R.id.marks);

        tags_container = (WordWrapView) findViewById(R.id.tags_container);
        vets_container = (LinearLayout) findViewById(R.id.vets_container);
        topics_container = (LinearLayout) findViewById(R.id.topics_container);
        marks_container = (LinearLayout) findViewById(R.id.marks_container);
        action_right_iv = (ImageView) findViewById(R.id.action_right_iv);
    }

    /**
     * Returns true without inflating anything, so the menu has no items of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // This id is consumed with no action. Any other item falls through to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sizes a ListView to the full height of its rows so it can sit inside a scrolling parent. The
     * list must already have an adapter.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            // Passing null as convertView makes the adapter build a fresh row each time, so every
            // row is measured on its own.
            View listItem = listAdapter.getView(i, null, listView);
            // Both specs of 0 mean unspecified mode, so each row reports its natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, 3 rows of 100 px with a 2 px divider give 300 + 2 × (3 − 1) = 304 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    //病人查看医生详情
    private void sickLookDoctorDetail() {
        // The caller is identified by the stored id and token, and the target doctor by doctorId.
        RequestParams params = new RequestParams();
        params.add("doctorId", doctorId);
        params.add("oprId", MyPreference.getId());
        params.add("oprToken", MyPreference.getToken());
        Log.d(TAG, "doctorId=" + doctorId);
        AsyncHttpUtils.post("/doctor/sickLookDoctorDetail", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                Log.d(TAG, "sickLookDoctorDetail:::jsonObject=" + jsonObject);
                // "00" is the success code. Any other code, like a transport failure, only shows a
                // toast and leaves the sections as they are.
                if ("00".equals(code)) {
                    // Each of the five parses replaces the previous value. The loaders treat a
                    // null or empty list as "no section".
                    doctorInfo = GsonUtils.parseByName(jsonObject, "doctorInfo", DoctorInfo.class);
                    topicList = GsonUtils.parseByName(jsonObject, "topicList", new TypeToken<ArrayList<Topic>>() {
                    }.getType());
                    marksList = GsonUtils.parseByName(jsonObject, "marksList", new TypeToken<ArrayList<Mark>>() {
                    }.getType());
                    vetList = GsonUtils.parseByName(jsonObject, "vetList", new TypeToken<ArrayList<Vet>>() {
                    }.getType());
                    tagList = GsonUtils.parseByName(jsonObject, "tagList", new TypeToken<ArrayList<Tag>>() {
                    }.getType());

                    // This runs only after all five fields are set, because each loader reads its
                    // own field.
                    assemble();
                } else {
                    ToastUtils.showToast("加载失败！");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ToastUtils.showToast("加载失败！");
                throwable.printStackTrace();
            }
        });
    }

    //关注或者取消关注  "1"表示已关注，"0"表示未关注
    private void appendOrNotAttention() {
        // The type codes "02" and "01" are sent exactly as written.
        RequestParams params = new RequestParams();
        params.add("oprId", MyPreference.getId());
        params.add("oprType", "02");
        params.add("oprToken", MyPreference.getToken());
        params.add("acctId", doctorId);
        params.add("acctType", "01");
        // Asks for the opposite of the current state. For example, if isAttention is "1", the
        // request sends "0" (unfollow); for "0" or null it sends "1". The value is kept final so
        // the reply handler can compare against it.
        final String isAttention = "1".equals(doctorInfo.isAttention) ? "0" : "1";
        params.add("isAttention", isAttention);
        AsyncHttpUtils.post("/attention/appendOrNotAttention", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                Log.d(TAG, "appendOrNotAttention():::jsonObject=" + jsonObject);
                if ("00".equals(code)) {
                    // The flip inverts isAttention when the reply arrives, unless an earlier reply
                    // to a tap sent from the same state has already shown what this one asked for.
                    if (isAttention.equals(doctorInfo.isAttention)) return;
                    // The branch reads the current doctorInfo state, not the reply, so the icon,
                    // text and fan count all move together.
                    if ("1".equals(doctorInfo.isAttention)) {
                        doctorInfo.isAttention = "0";
                        focus_img.setImageResource(R.drawable.ic_focus_off);
                        focus_txt.setText("+关注");
                        // fansNum must be integer text. For example, "12" becomes "11" on
                        // unfollow, and "12" becomes "13" on follow below.
                        doctorInfo.fansNum = (Integer.parseInt(doctorInfo.fansNum) - 1) + ""; //粉丝数减一
                    } else {
                        doctorInfo.isAttention = "1";
                        focus_img.setImageResource(R.drawable.ic_focus_on);
                        focus_txt.setText("已关注");
                        doctorInfo.fansNum = (Integer.parseInt(doctorInfo.fansNum) + 1) + ""; //粉丝数加一
                    }
                    // Only the fan count view is refreshed here. The other counters are unaffected
                    // by following.
                    fans_num.setText(doctorInfo.fansNum);
                } else {
                    ToastUtils.showToast("请求失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ToastUtils.showToast("请求失败");
                throwable.printStackTrace();
            }
        });
    }

    //加载医生信息
    private void loadDoctorInfo() {
        if (doctorInfo != null) {
            doc_info.setVisibility(View.VISIBLE);
            // Both this Picasso load and the portrait load below target doc_img.
            Picasso.with(ReHaApplication.getContext()).load(doctorInfo.doctorHeadImgUrl).error(R.drawable.rc_default_portrait)
                    .resizeDimen(R.dimen.size_60_dp, R.dimen.size_60_dp).into(doc_img);
            ImageUtils.loadPortrait(doc_img, doctorInfo.doctorQiniuKey, 70);
            doc_name.setText(doctorInfo.doctorName);

            Log.d(TAG, "doctorInfo.doctorKind=" + doctorInfo.doctorKind);
            // doctorKind "2" shows the is_helper label. Any other value, including null, hides it.
            is_helper.setVisibility("2".equals(doctorInfo.doctorKind) ? View.VISIBLE : View.GONE);
            // Only isAuthenticate "2" shows the verified icon and text. Every other value shows
            // the unverified state.
            if ("2".equals(doctorInfo.isAuthenticate)) {
                auth.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_auth_on), null, null, null);
                auth.setText("实名认证");
            } else {
                auth.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_auth_off), null, null, null);
                auth.setText("未认证");
            }
            doc_hospital.setText(doctorInfo.doctorHospital);
            doc_job.setText(doctorInfo.doctorJob);
            // The header starts in the state the server reports. appendOrNotAttention later flips
            // it.
            if ("1".equals(doctorInfo.isAttention)) {
                focus_img.setImageResource(R.drawable.ic_focus_on);
                focus_txt.setText("已关注");
            } else {
                focus_img.setImageResource(R.drawable.ic_focus_off);
                focus_txt.setText("+关注");
            }

            // The follow button gets its listener only here, after doctorInfo is known to be
            // non-null, which appendOrNotAttention depends on.
            focus.setOnClickListener(this);
            sick_num.setText(doctorInfo.sickNum);
            vet_num.setText(doctorInfo.vetNum);
            fans_num.setText(doctorInfo.fansNum);

            // A friend sees the message and video buttons. Anyone else sees only the add button,
            // and each branch wires listeners only for the buttons it shows.
            if ("1".equals(doctorInfo.isFriend)) { //已经是好友
                add.setVisibility(View.GONE);
                operation.setVisibility(View.VISIBLE);

                StringBuffer sb = new StringBuffer();
                // The src value reaches imageGetter as a number. &nbsp; is used because
                // Html.fromHtml collapses ordinary spaces, and the font tag makes the label white.
                sb.append("<img src=\"" + R.drawable.ic_html_msg + "\"/>")
                        .append("<font color=\"#ffffff\">&nbsp;&nbsp;发消息</font>");
                // Builds the label as an icon followed by white text, with the icon supplied by
                // imageGetter.
                Spanned spanned = Html.fromHtml(sb.toString(), imageGetter, null);
                send_msg.setText(spanned);

                StringBuffer s = new StringBuffer();
                s.append("<img src=\"" + R.drawable.ic_html_video + "\"/>")
                        .append("<font color=\"#ffffff\">&nbsp;&nbsp;视频咨询</font>");
                Spanned sp = Html.fromHtml(s.toString(), imageGetter, null);
                start_vet.setText(sp);

                // These two listeners exist only in the friend branch, so send_msg in onClick runs
                // only after doctorInfo is set.
                send_msg.setOnClickListener(this);
                start_vet.setOnClickListener(this);
            } else {
                add.setVisibility(View.VISIBLE);
                operation.setVisibility(View.GONE);

                StringBuffer s = new StringBuffer();
                s.append("<img src=\"" + R.drawable.ic_html_add + "\"/>")
                        .append("<font color=\"#ffffff\">&nbsp;&nbsp;添加为我的医生</font>");
                Spanned sp = Html.fromHtml(s.toString(), imageGetter, null);
                add_doctor.setText(sp);

                add_doctor.setOnClickListener(this);
            }

            // A null or empty introduction hides the whole block, and the "more" link stays
            // unwired.
            if (doctorInfo.doctorSelfIntroduction != null && doctorInfo.doctorSelfIntroduction.length() > 0) {
                introduction_container.setVisibility(View.VISIBLE);
                introduction.setText(doctorInfo.doctorSelfIntroduction);
                more_introduction.setOnClickListener(this);
            } else {
                introduction_container.setVisibility(View.GONE);
            }

            // The delete icon is shown and wired only for friends. Its click leads to remove.
            if ("1".equals(doctorInfo.isFriend)) {
                action_right_iv.setVisibility(View.VISIBLE);
                action_right_iv.setImageResource(R.drawable.ic_delete);
                action_right_iv.setOnClickListener(this);
            }
        } else {
            // Reached when the reply had no usable doctorInfo.
            doc_info.setVisibility(View.GONE);
        }
    }

    //加载标签
    private void loadTags() {
        if (tagList != null && tagList.size() > 0) {
            tags.setVisibility(View.VISIBLE);
            // Clears earlier chips so a repeat call does not duplicate them.
            tags_container.removeAllViews();
            for (int i = 0; i < tagList.size(); i++) {
                // Inflating with a null parent drops the root's layout_ attributes, so the chip
                // takes the container's default layout params.
                TextView item = (TextView) getLayoutInflater().inflate(R.layout.item_label_green_stroke, null);
                item.setTextColor(getResources().getColor(R.color.primary_green));
                Tag tag = tagList.get(i);
                item.setText(tag.tagName);
                tags_container.addView(item);
            }
        } else {
            tags.setVisibility(View.GONE);
        }
    }

    //整合
    private void assemble() {
        // Fills each section in turn. Each loader shows or hides its own block independently.
        loadDoctorInfo();
        loadTags();
        loadVets();
        loadTopics();
        loadMarks();
    }

    //加载评价
    private void loadMarks() {
        // The "more" link and the rows appear only when at least one mark exists.
        if (marksList != null && marksList.size() > 0) {
            marks.setVisibility(View.VISIBLE);
            more_marks.setOnClickListener(this);
            for (int i = 0; i < marksList.size(); i++) {
                // Inflating against marks_container with attachToRoot false keeps the item's XML
                // layout params. The view is added at the end of the loop body.
                View item = getLayoutInflater().inflate(R.layout.item_mark_doc, marks_container, false);
                ImageView sick_img = (ImageView) item.findViewById(R.id.sick_img);
                TextView name = (TextView) item.findViewById(R.id.name);
                TextView content = (TextView) item.findViewById(R.id.content);
                TextView ctime = (TextView) item.findViewById(R.id.ctime);
                RatingBar rating_bar = (RatingBar) item.findViewById(R.id.rating_bar);
                final ImageView img = (ImageView) item.findViewById(R.id.img);
                final ImageView icon_play = (ImageView) item.findViewById(R.id.icon_play);
                // Declared final so the click listener below keeps the mark of this iteration.
                final Mark mark = marksList.get(i);
                if (!TextUtils.isEmpty(mark.marksHeadQiniuKey)) {
                    ImageUtils.loadPortrait(sick_img, mark.marksHeadQiniuKey, 35);
                }
                name.setText(mark.marksName);
                content.setText(mark.marksContent);
                ctime.setText(mark.marksTime);
                // With a media URL, the thumbnail and the play icon are shown, and PreViewTask
                // fills the image at 70 dp square. Without one, both are hidden.
                if (!TextUtils.isEmpty(mark.marksUrl)) {
                    img.setVisibility(View.VISIBLE);
                    icon_play.setVisibility(View.VISIBLE);
                    new PreViewTask(img, getResources().getDimensionPixelSize(R.dimen.size_70_dp),
                            getResources().getDimensionPixelSize(R.dimen.size_70_dp)).execute(mark.marksUrl);
                } else {
                    icon_play.setVisibility(View.GONE);
                    img.setVisibility(View.GONE);
                }
                // marks must be numeric text such as "4.5". Null or non-numeric text throws here.
                rating_bar.setRating(Float.parseFloat(mark.marks));
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands the mark's fields to the detail screen as extras. The media URL
                        // goes under the key "marksVideoQiniuUrl".
                        Intent intent = new Intent(DoctorDetailActivity.this, AssessDetailActivity.class);
                        intent.putExtra("patImg", mark.marksHeadUrl); //头像网址
                        intent.putExtra("patName", mark.marksName); //评价人名字
                        intent.putExtra("marks", mark.marks); //得分
                        Log.d(TAG, "marksUrl=" + mark.marksUrl);
                        intent.putExtra("marksHeadQiniuKey", mark.marksHeadQiniuKey); //头像key
                        intent.putExtra("marksVideoQiniuUrl", mark.marksUrl); //评价视频或者图片
                        intent.putExtra("marksContent", mark.marksContent); //评价内容
                        intent.putExtra("markTime", mark.marksTime); //评价时间
                        startActivity(intent);
                    }
                });
                marks_container.addView(item);
            }
        } else {
            marks.setVisibility(View.GONE);
        }
    }


    //加载话题
    private void loadTopics() {
        // Same pattern as loadMarks: the section and its "more" link appear only for a non-empty
        // list.
        if (topicList != null && topicList.size() > 0) {
            topics.setVisibility(View.VISIBLE);
            more_topics.setOnClickListener(this);
            for (int i = 0; i < topicList.size(); i++) {
                View item = getLayoutInflater().inflate(R.layout.item_topic_doc, topics_container, false);
                // This local title shadows the title field set in onCreate.
                TextView title = (TextView) item.findViewById(R.id.title);
                TextView content = (TextView) item.findViewById(R.id.content);
                TextView ctime = (TextView) item.findViewById(R.id.ctime);
                ImageView img = (ImageView) item.findViewById(R.id.img);
                final Topic topic = topicList.get(i);
                title.setText(topic.tpTitle);
                content.setText(topic.tpContentFragment);
                ctime.setText(topic.tpTime);
                // The thumbnail appears only when the topic has an image key.
                if (!TextUtils.isEmpty(topic.tpImgQiniuKey)) {
                    img.setVisibility(View.VISIBLE);
                    ImageUtils.loadThumbnail(img, topic.tpImgQiniuKey);
                } else {
                    img.setVisibility(View.GONE);
                }

                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DoctorDetailActivity.this, TopicDetailActivity.class);
                        // Only the topic id is passed. The detail screen is opened with that
                        // alone.
                        intent.putExtra("topicId", topic.tpId);
                        startActivity(intent);
                    }
                });
                topics_container.addView(item);
            }
        } else {
            topics.setVisibility(View.GONE);
        }
    }

    //加载视频咨询
    private void loadVets() {
        // Same pattern again: an empty or null vetList hides the consultation block.
        if (vetList != null && vetList.size() > 0) {
            vets.setVisibility(View.VISIBLE);
            more_vets.setOnClickListener(this);
            for (int i = 0; i < vetList.size(); i++) {
                View item = getLayoutInflater().inflate(R.layout.item_vet_doc, vets_container, false);
                TextView title = (TextView) item.findViewById(R.id.title);
                TextView ctime = (TextView) item.findViewById(R.id.ctime);
                final ImageView img = (ImageView) item.findViewById(R.id.img);
                final Vet vet = vetList.get(i);
                title.setText(vet.title);
                ctime.setText(vet.ctime);
                if (!TextUtils.isEmpty(vet.sickVideoUrl)) {
                    img.setVisibility(View.VISIBLE);
                    // The preview of sickVideoUrl is drawn into img at 70 dp square.
                    new PreViewTask(img, getResources().getDimensionPixelSize(R.dimen.size_70_dp), getResources().getDimensionPixelSize(R.dimen.size_70_dp)).execute(vet.sickVideoUrl);
                } else {
                    img.setVisibility(View.GONE);
                }

                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DoctorDetailActivity.this, ConsultDetailActivity.class);
                        // ConsultDetailActivity receives the consultation's vetId under the key
                        // "id".
                        intent.putExtra("id", vet.vetId);
                        startActivity(intent);
                    }
                });
                vets_container.addView(item);
            }
        } else {
            vets.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click, dropped or not, moves lastClickTime forward. For example, taps at 0, 500
        // and 1000 ms: the first runs, the second is dropped and resets the time to 500, and the
        // third is 500 ms after that, so it is dropped too.
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 800) {
            lastClickTime = now;
            return;
        }
        lastClickTime = now;
        Intent intent;
        switch (v.getId()) {
            case R.id.focus:
                appendOrNotAttention();
                break;
            case R.id.add_doctor:
                // Opens the friend request screen for this doctor with type "01".
                intent = new Intent(this, FriendsRequestActivity.class);
                intent.putExtra("id", doctorId);
                intent.putExtra("type", "01");
                startActivity(intent);
                break;
            case R.id.send_msg:
                // The doctor id is passed as both the chat target and the title argument.
                RongIM.getInstance().startPrivateChat(DoctorDetailActivity.this, doctorInfo.doctorId, doctorInfo.doctorId);
                break;
            case R.id.start_vet:
                intent = new Intent(DoctorDetailActivity.this, StartConsultActivity.class);
                intent.putExtra("doctorId", doctorId);
                startActivity(intent);
                break;
            case R.id.more_introduction:
                // The full introduction text goes to the next screen. This link is wired only when
                // that text is non-empty.
                intent = new Intent(DoctorDetailActivity.this, MoreIntroductionActivity.class);
                intent.putExtra("introduction", doctorInfo.doctorSelfIntroduction);
                startActivity(intent);
                break;
            case R.id.more_vets:
                // The three "more" screens all receive the doctor id under the same key, "param".
                intent = new Intent(DoctorDetailActivity.this, MoreDocVetActivity.class);
                intent.putExtra("param", doctorId);
                startActivity(intent);
                break;
            case R.id.more_topics:
                intent = new Intent(DoctorDetailActivity.this, MoreDocTopicActivity.class);
                intent.putExtra("param", doctorId);
                startActivity(intent);
                break;
            case R.id.more_marks:
                intent = new Intent(DoctorDetailActivity.this, MoreDocMarkActivity.class);
                intent.putExtra("param", doctorId);
                startActivity(intent);
                break;
            case R.id.action_right_iv:
                // Only reachable for friends, because action_right_iv is wired only in that
                // branch.
                remove();
                break;
        }
    }

    /**
     * Filled from the "topicList" array of the detail reply. tpId opens the topic, and
     * tpImgQiniuKey decides whether a thumbnail is shown.
     */
    class Topic {
        public String tpId;
        public String tpTitle;
        public String tpCreatorId;
        public String tpCreatorName;
        public String tpContentFragment;
        public String tpImgQiniuKey;
        public String tpImgUrl;
        public String tpImgUrlSmall;
        public String tpImgUrlMiddle;
        public String tpTime;
    }

    /**
     * Starts empty and is replaced by the parsed list on a successful reply.
     */
    private ArrayList<Topic> topicList = new ArrayList<Topic>();

    /**
     * Filled from "marksList". marks holds the score as text and is parsed to a float for the
     * rating bar.
     */
    class Mark {
        public String marksId;
        public String doctorId;
        public String marksContent;
        public String marks;
        public String marksHeadQiniuKey;
        public String marksHeadUrl;
        public String marksUrl;
        public String marksName;
        public String marksTime;
    }

    private ArrayList<Mark> marksList = new ArrayList<Mark>();

    /**
     * Filled from "vetList". vetId opens the consultation, and sickVideoUrl feeds the preview.
     */
    class Vet {
        public String vetId;
        public String sickVideoUrl;
        public String ctime;
        public String title;
    }

    private ArrayList<Vet> vetList = new ArrayList<Vet>();

    /**
     * Filled from "tagList". Only tagName is displayed.
     */
    class Tag {
        public String tagId;
        public String tagName;
    }

    private ArrayList<Tag> tagList = new ArrayList<Tag>();

    /**
     * Reports eight rows. Each row is an item_mark_doc view with no data bound, reused through
     * convertView when one is offered.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return 8;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_mark_doc, parent, false);

            }
            return convertView;
        }
    };

    /**
     * Does nothing until doctorInfo is loaded, because the request needs its relId.
     */
    private void remove() {
        if (doctorInfo != null) {
            RequestParams params = new RequestParams();
            params.add("oprToken", MyPreference.getToken());
            params.add("relId", doctorInfo.relId);
            AsyncHttpUtils.post("/friend/remove", params, new AsyncHttpHandler() {
                @Override
                public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                    if ("00".equals(code)) {//返回码"00"为成功
                        // On success, the local friend row is deleted first, then the private
                        // conversation if the chat client is available, and finally the screen
                        // closes.
                        ReHaApplication.getDaoSession(ReHaApplication.getContext()).getFriendDao().deleteByKey(doctorId);
                        RongIMClient rongIMClient = RongIM.getInstance().getRongIMClient();
                        if (rongIMClient != null) {
                            rongIMClient.removeConversation(Conversation.ConversationType.PRIVATE, doctorId);
                        }
                        ToastUtils.showToast("好友关系已解除!");
                        DoctorDetailActivity.this.finish();
                    } else {
                        // On a failure code or a transport failure, the screen stays open and the
                        // details are only logged.
                        ToastUtils.showToast("删除好友失败");
                        Log.e(TAG, "remove():::code=" + code);
                        Log.e(TAG, "remove():::codeMsg=" + codeMsg);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable throwable) {
                    ToastUtils.showToast("删除好友失败");
                    Log.e(TAG, "remove():::statusCode=" + statusCode);
                    throwable.printStackTrace();
                }
            });
        }
    }
}
