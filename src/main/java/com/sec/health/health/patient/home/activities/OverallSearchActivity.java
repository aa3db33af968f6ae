/*
 * Runs a combined search screen that queries one endpoint and shows results in four sections:
 * vets, doctor friends, sick friends and topics. Typing in the search field flips the toolbar's
 * right-hand action between a cancel label and a search label. Pressing it while it reads the
 * search label clears all four containers and posts the trimmed query to "/homepage/search". On a
 * "00" reply, four lists are parsed from the JSON and load() rebuilds each section, where a row
 * opens a detail screen and a "more" link opens a per-category screen with the last submitted
 * query.
 */
package com.sec.health.health.patient.home.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.activitys.ConsultDetailActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.topic.activities.TopicDetailActivity;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.ImageUtils;
import com.sec.health.health.patient.util.KeyboardUtil;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.PreViewTask;
import com.sec.health.health.patient.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One click listener serves the toolbar action and all four "more" links, dispatched by view id in
 * onClick. The TextWatcher callbacks only keep the action label in step with the field.
 */
public class OverallSearchActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener {
    private static final String TAG = OverallSearchActivity.class.getSimpleName();
    private Toolbar toolbar;
    private EditText et_search;
    private TextView action_right_txt;
    /**
     * Each outer layout wraps a whole section and is shown or hidden by load(). Its matching
     * container holds only the result rows and is emptied before every search.
     */
    private LinearLayout vets, docs, friends, topics
            , vets_container, docs_container, friends_container, topics_container;
    private TextView more_vets, more_docs, more_frinds, more_topics;

    /**
     * Each successful search replaces these lists wholesale with freshly parsed ones. load()
     * treats a null list the same as an empty one.
     */
    private ArrayList<Vet> vetList = new ArrayList<Vet>();
    private ArrayList<DoctorFriend> docList = new ArrayList<DoctorFriend>();
    private ArrayList<SickFriend> sickList = new ArrayList<SickFriend>();
    private ArrayList<Topic> topicList = new ArrayList<Topic>();

    /**
     * Holds the trimmed query captured on the last press of the toolbar action, on the cancel path
     * as well. The "more" links forward it as the "param" extra, so they use the submitted query
     * rather than whatever is in the field now.
     */
    private String param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers with ReHaApplication here and is removed again in onDestroy, so the two calls
        // always come in pairs.
        ReHaApplication.push(this);
        setContentView(R.layout.activity_overall_search);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        et_search = (EditText) findViewById(R.id.et_search);
        action_right_txt = (TextView) findViewById(R.id.action_right_txt);
        vets = (LinearLayout) findViewById(R.id.vets);
        vets_container = (LinearLayout) findViewById(R.id.vets_container);
        more_vets = (TextView) findViewById(R.id.more_vets);
        docs = (LinearLayout) findViewById(R.id.docs);
        docs_container = (LinearLayout) findViewById(R.id.docs_container);
        more_docs = (TextView) findViewById(R.id.more_docs);
        friends = (LinearLayout) findViewById(R.id.friends);
        friends_container = (LinearLayout) findViewById(R.id.friends_container);
        more_frinds = (TextView) findViewById(R.id.more_friends);
        topics = (LinearLayout) findViewById(R.id.topics);
        topics_container = (LinearLayout) findViewById(R.id.topics_container);
        more_topics = (TextView) findViewById(R.id.more_topics);

        // Starts on the cancel label because the field is empty at creation. From then on
        // onTextChanged keeps the label matched to the field's content.
        action_right_txt.setText("取消");
        action_right_txt.setOnClickListener(this);
        et_search.addTextChangedListener(this);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Returns true without inflating anything, so the menu has no items. onOptionsItemSelected
     * likewise consumes every selection without acting on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    @Override
    protected void onDestroy() {
        ReHaApplication.pop(this);
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Switches on the untrimmed length. Typing "a" shows the search label, and deleting it brings
     * back cancel. A field holding only spaces also shows search, but the trimmed query sent is
     * then empty.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s == null || s.length() == 0) {
            action_right_txt.setText("取消");
        } else {
            action_right_txt.setText("搜索");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        // Every click hides the soft keyboard first, including row-independent "more" links and
        // cancel.
        KeyboardUtil.hideForce(this);
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.more_vets:
                intent.setClass(this, MoreSearchVetActivity.class);
                intent.putExtra("param", param);
                startActivity(intent);
                break;
            case R.id.more_docs:
                intent.setClass(this, MoreSearchDocActivity.class);
                intent.putExtra("param", param);
                startActivity(intent);
                break;
            case R.id.more_friends:
                intent.setClass(this, MoreSearchSickActivity.class);
                intent.putExtra("param", param);
                startActivity(intent);
                break;
            case R.id.more_topics:
                intent.setClass(this, MoreSearchTopicActivity.class);
                intent.putExtra("param", param);
                startActivity(intent);
                break;
            case R.id.action_right_txt:
                // Trimmed before storing, so "  knee " is kept and forwarded as "knee".
                param = et_search.getText().toString().trim();
                // The branch is picked from the label currently shown, not from the field text.
                // That keeps it consistent with what the user saw when tapping.
                String actionStr = action_right_txt.getText().toString().trim();
                if ("取消".equals(actionStr)) {
                    finish();
                } else if ("搜索".equals(actionStr)) {
                    // The four containers must be emptied here because load() only ever appends
                    // rows. Without this, a second search would stack its results under the first.
                    vets_container.removeAllViews();
                    docs_container.removeAllViews();
                    friends_container.removeAllViews();
                    topics_container.removeAllViews();
                    search(et_search.getText().toString().trim());
                }
                break;
        }
    }

    /**
     * Sends the operator id and token from MyPreference together with the query. The reply is
     * handled asynchronously in the handler below, which calls load() only after all four lists
     * are assigned.
     */
    private void search(String param) {
        RequestParams params = new RequestParams();
        params.add("oprId", MyPreference.getId());
        params.add("oprToken", MyPreference.getToken());
        params.add("param", param);
        Log.d(TAG, "param=" + param);
        AsyncHttpUtils.post("/homepage/search", params, new AsyncHttpHandler() {

            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                Log.d(TAG, "search()::::jsonObject=" + jsonObject);
                // Only code "00" leads to parsing. Any other code shows a failure toast and leaves
                // the lists untouched, while the containers stay empty from the clearing step.
                if ("00".equals(code)) {
                    OverallSearchActivity.this.vetList = GsonUtils.parseByName(jsonObject, "vets",
                            new TypeToken<ArrayList<Vet>>() {
                            }.getType());
                    OverallSearchActivity.this.docList = GsonUtils.parseByName(jsonObject, "doctorFriends",
                            new TypeToken<ArrayList<DoctorFriend>>() {
                            }.getType());
                    OverallSearchActivity.this.sickList = GsonUtils.parseByName(jsonObject, "sickFriends",
                            new TypeToken<ArrayList<SickFriend>>() {
                            }.getType());
                    OverallSearchActivity.this.topicList = GsonUtils.parseByName(jsonObject, "topics",
                            new TypeToken<ArrayList<Topic>>() {
                            }.getType());

                    // Runs after all four assignments so that each section is rebuilt from the
                    // same reply.
                    load();
                } else {
                    ToastUtils.showToast("搜索失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                // Network or transport failures show the same toast as a non-"00" code, and the
                // stack trace is printed.
                ToastUtils.showToast("搜索失败");
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Handles the four sections in a fixed order: vets, doctors, sick friends, topics. A non-empty
     * list makes its section visible and appends one inflated row per item, in list order. A null
     * or empty list sets the section to GONE, so with no results at all every section is hidden.
     */
    private void load() {
        if (vetList != null && vetList.size() > 0) {
            vets.setVisibility(View.VISIBLE);
            for (int i = 0; i < vetList.size(); i++) {
                // Inflated with attachToRoot false so the row gets the container's layout params
                // without being attached. It is added explicitly with addView at the end of the
                // loop.
                View view = getLayoutInflater().inflate(R.layout.item_vet_search, vets_container, false);
                ImageView img = (ImageView) view.findViewById(R.id.img);
                TextView title = (TextView) view.findViewById(R.id.title);
                TextView to = (TextView) view.findViewById(R.id.to);
                TextView ctime = (TextView) view.findViewById(R.id.ctime);
                final Vet vet = vetList.get(i);
                // The preview is decoded at a square size taken from size_70_dp for both width and
                // height. Its source is the vet's sickVideoUrl.
                new PreViewTask(img
                        , getResources().getDimensionPixelSize(R.dimen.size_70_dp)
                        , getResources().getDimensionPixelSize(R.dimen.size_70_dp)).execute(vet.sickVideoUrl);
                title.setText(vet.title);
                StringBuffer sb = new StringBuffer();
                // Builds a small HTML string that Html.fromHtml turns into styled text: a grey
                // label, two non-breaking spaces, then the doctor name in green.
                sb.append("<font color=\"#888888\">发送:</font>&nbsp;&nbsp;<font color=\"#8cb800\">")
                        .append(vet.doctorName).append("</font>");
                Spanned spanned = Html.fromHtml(sb.toString());
                to.setText(spanned);
                ctime.setText(vet.ctime);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(OverallSearchActivity.this, ConsultDetailActivity.class);
                        intent.putExtra("id", vet.vetId);
                        startActivity(intent);
                    }
                });
                vets_container.addView(view);
                // The "more" listener is set only inside a non-empty section's loop. The link
                // therefore responds only after a search has returned at least one item for that
                // category.
                more_vets.setOnClickListener(this);
            }
        } else {
            vets.setVisibility(View.GONE);
        }
        if (docList != null && docList.size() > 0) {
            docs.setVisibility(View.VISIBLE);
            for (int i = 0; i < docList.size(); i++) {
                View view = getLayoutInflater().inflate(R.layout.item_doc_search, docs_container, false);
                ImageView img = (ImageView) view.findViewById(R.id.img);
                TextView name = (TextView) view.findViewById(R.id.name);
                TextView hospital = (TextView) view.findViewById(R.id.hospital);
                TextView is_helper = (TextView) view.findViewById(R.id.is_helper);
                final DoctorFriend doc = docList.get(i);
                // The portrait is loaded from doctorQiniuKey, and 48 is passed on to
                // ImageUtils.loadPortrait.
                ImageUtils.loadPortrait(img, doc.doctorQiniuKey, 48);
                name.setText(doc.doctorName);
                hospital.setText(doc.doctorHospital);
                // The helper badge shows only when doctorKind is exactly "2". Any other value,
                // including null, hides it.
                is_helper.setVisibility("2".equals(doc.doctorKind) ? View.VISIBLE : View.GONE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(OverallSearchActivity.this, DoctorDetailActivity.class);
                        // DoctorDetailActivity receives the id under "doctorId".
                        // SickDetailActivity and TopicDetailActivity use their own keys below, so
                        // each key must match what the target screen reads.
                        intent.putExtra("doctorId", doc.doctorId);
                        startActivity(intent);
                    }
                });
                docs_container.addView(view);
                more_docs.setOnClickListener(this);
            }
        } else {
            docs.setVisibility(View.GONE);
        }
        if (sickList != null && sickList.size() > 0) {
            friends.setVisibility(View.VISIBLE);
            for (int i = 0; i < sickList.size(); i++) {
                // The row's layout params come from docs_container, but the row itself is added to
                // friends_container below.
                View view = getLayoutInflater().inflate(R.layout.item_friend_search, docs_container, false);
                ImageView img = (ImageView) view.findViewById(R.id.img);
                TextView name = (TextView) view.findViewById(R.id.name);
                TextView type = (TextView) view.findViewById(R.id.type);
                final SickFriend friend = sickList.get(i);
                ImageUtils.loadPortrait(img, friend.sickQiniuKey, 48);
                name.setText(friend.sickName);
                type.setText(friend.sickType);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(OverallSearchActivity.this, SickDetailActivity.class);
                        intent.putExtra("sickId", friend.sickId);
                        startActivity(intent);
                    }
                });
                friends_container.addView(view);
                more_frinds.setOnClickListener(this);
            }
        } else {
            friends.setVisibility(View.GONE);
        }
        if (topicList != null && topicList.size() > 0) {
            topics.setVisibility(View.VISIBLE);
            for (int i = 0; i < topicList.size(); i++) {
                View view = getLayoutInflater().inflate(R.layout.item_topic_search, docs_container, false);
                ImageView img = (ImageView) view.findViewById(R.id.img);
                TextView title = (TextView) view.findViewById(R.id.title);
                TextView ctime = (TextView) view.findViewById(R.id.ctime);
                TextView content = (TextView) view.findViewById(R.id.content);
                TextView from = (TextView) view.findViewById(R.id.from);

                final Topic topic = topicList.get(i);
                Log.d(TAG, "" + topic.topicImgsUrl);
                // A thumbnail is loaded only when topicQiniuKey is non-empty. Otherwise the image
                // view is hidden, so rows without an image collapse. topicImgsUrl is only logged,
                // never displayed.
                if (!TextUtils.isEmpty(topic.topicQiniuKey)) {
                    ImageUtils.loadThumbnail(img, topic.topicQiniuKey);
                } else {
                    img.setVisibility(View.GONE);
                }

                title.setText(topic.topicTitle);
                ctime.setText(topic.topicTime);
                content.setText(topic.topicContentFragment);
                StringBuffer sb = new StringBuffer();
                // Same HTML pattern as the vet row, showing a plain label and then the creator
                // name in green.
                sb.append("来自:&nbsp;&nbsp;<font color=\"#8cb800\">").append(topic.topicCreatorName).append("</font>");
                Spanned spanned = Html.fromHtml(sb.toString());
                from.setText(spanned);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(OverallSearchActivity.this, TopicDetailActivity.class);
                        intent.putExtra("topicId", topic.tpId);
                        startActivity(intent);
                    }
                });
                topics_container.addView(view);
                more_topics.setOnClickListener(this);
            }
        } else {
            topics.setVisibility(View.GONE);
        }
    }

    /**
     * Gson fills these fields by matching JSON names from the "vets" array. sickName is parsed but
     * not read by load().
     */
    class Vet {
        public String vetId;
        public String title;
        public String sickVideoUrl;
        public String doctorName;
        public String ctime;
        public String sickName;
    }

    /**
     * Filled from "doctorFriends". load() reads the name, id, hospital, kind and doctorQiniuKey,
     * while doctorHeadImgUrl is parsed but not displayed.
     */
    class DoctorFriend {
        public String doctorName;
        public String doctorId;
        public String doctorHospital;
        public String doctorKind;
        public String doctorHeadImgUrl;
        public String doctorQiniuKey;
    }

    /**
     * Filled from "sickFriends". The portrait comes from sickQiniuKey, and sickHeadImgUrl is not
     * displayed.
     */
    class SickFriend {
        public String sickName;
        public String sickId;
        public String sickType;
        public String sickHeadImgUrl;
        public String sickQiniuKey;
    }

    /**
     * Filled from "topics". tpId is the value passed to TopicDetailActivity as "topicId".
     */
    class Topic {
        public String tpId;
        public String topicTitle;
        public String topicTime;
        public String topicContentFragment;
        public String topicCreatorName;
        public String topicImgsUrl;
        public String topicQiniuKey;
    }
}
