/*
 * Shows recommended topics and doctors for one tag whose id and name arrive as Intent extras.
 * onCreate binds the views and calls recommended, which posts one request; on success it fills up
 * to three topic rows through loadTopic and the doctor list through mAdapter. Each section keeps
 * its layout visibility unless its list comes back non-empty. Each topic row that has tag ids
 * sends its own queryAllTag request, whose reply is stored in littleTag and matched against that
 * row's ids by loadLabels. Taps open topic details, doctor details, or the full topic and doctor
 * lists through onClick.
 */
package com.sec.health.health.patient.check;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.beans.Tag;
import com.sec.health.health.patient.customview.IImageView;
import com.sec.health.health.patient.customview.TopicGridLayout;
import com.sec.health.health.patient.customview.WordWrapView;
import com.sec.health.health.patient.home.activities.DoctorDetailActivity;
import com.sec.health.health.patient.home.bean.RecommendDoc;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.topic.activities.TopicDetailActivity;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.ImageUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class RecommendTreatmentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag used by every Log call in this class.
     */
    private static final String TAG = RecommendTreatmentActivity.class.getSimpleName();
    private ListView docs_container;
    private LinearLayout docs;
    private LinearLayout topics;
    private LinearLayout topics_container;
    /**
     * Read from the Intent in onCreate, sent with the request, and forwarded as param1 to the
     * "more" screens; tagName goes the same way as param2.
     */
    private String tagId;
    /**
     * Sent as pageNow in recommended and left at 1 in this class, so only the first page is
     * requested.
     */
    private int pageNow = 1;
    private String tagName;
    private TextView more_docs;
    private TextView more_topics;
    private TextView type;
    /**
     * Holds the parsed topicList from the last successful reply; loadTopic reads it and each row's
     * click listener captures one element.
     */
    private ArrayList<Topic> topicList;
    /**
     * Full tag list from the latest queryAllTag reply; every reply overwrites it, and loadLabels
     * looks names up in whatever it holds when that reply arrives.
     */
    private ArrayList<Tag> littleTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title.setText("推荐指导");
        // Both extras are read before recommended() runs, because the request sends them.
        tagId = getIntent().getStringExtra("tagId");
        tagName = getIntent().getStringExtra("tagName");

        docs_container = (ListView) findViewById(R.id.docs_container);
        docs = (LinearLayout) findViewById(R.id.docs);
        topics = (LinearLayout) findViewById(R.id.topics);
        topics_container = (LinearLayout) findViewById(R.id.topics_container);
        more_docs = (TextView) findViewById(R.id.more_docs);
        more_topics = (TextView) findViewById(R.id.more_topics);
        type = (TextView) findViewById(R.id.type);
        type.setText(tagName);
        // Runs after all views are bound, because the callbacks change the visibility of docs and
        // topics and fill their containers.
        recommended();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_recommend_treatment);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // more_topics gets its listener only in loadTopic, and more_docs only after a
            // non-empty doctor list, so each button responds only once its section has data.
            case R.id.more_topics:
                Intent intent1 = new Intent(this, RecommendTopicActivity.class);
                intent1.putExtra("param1", tagId);
                intent1.putExtra("param2", tagName);
                startActivity(intent1);
                break;

            case R.id.more_docs:
                Intent intent2 = new Intent(this, RecommendDocActivity.class);
                intent2.putExtra("param1", tagId);
                intent2.putExtra("param2", tagName);
                startActivity(intent2);
                break;
        }
    }

    /**
     * Posts the tag, the stored operator id and token, and the page number to /tag/recommended;
     * one reply fills both sections.
     */
    private void recommended() {
        RequestParams params = new RequestParams();
        params.add("tagId", tagId);
        params.add("tagName", tagName);
        params.add("oprId", MyPreference.getId());
        params.add("oprToken", MyPreference.getToken());
        params.add("pageNow", pageNow + "");
        AsyncHttpUtils.post("/tag/recommended", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                Log.d(TAG, "tag/recommended()::::+jsonObject=" + jsonObject);
                // Any code other than "00" shows a failure toast and leaves both sections as they
                // were.
                if ("00".equals(code)) {
                    topicList = GsonUtils.parseByName(jsonObject, "topicList", new TypeToken<ArrayList<Topic>>() {
                    }.getType());
                    // A null or empty topicList skips loadTopic, so topics keeps its layout
                    // visibility and more_topics gets no click listener.
                    if (topicList != null && topicList.size() > 0) {
                        topics.setVisibility(View.VISIBLE);
                        loadTopic();
                    }

                    // Replaces the mList reference; mAdapter and mOnItemClickListener read the
                    // field on each call, so they see this new list.
                    mList = GsonUtils.parseByName(jsonObject, "doctorList", new TypeToken<ArrayList<RecommendDoc>>() {
                    }.getType());
                    if (mList != null && mList.size() > 0) {
                        docs.setVisibility(View.VISIBLE);
                        // The adapter is attached before the height is set, because
                        // setListViewHeightBasedOnChildren measures rows through
                        // listView.getAdapter().
                        docs_container.setAdapter(mAdapter);
                        // Sets an explicit height equal to all rows plus dividers, so every doctor
                        // is laid out at once.
                        setListViewHeightBasedOnChildren(docs_container);
                        docs_container.setOnItemClickListener(mOnItemClickListener);
                        more_docs.setOnClickListener(RecommendTreatmentActivity.this);
                    }
                } else {
                    ToastUtils.showToast("加载失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                Log.e(TAG, "recommended()::::statusCode=" + statusCode);
                ToastUtils.showToast("加载失败");
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Rebuilds the topic section from topicList, so it must run only when topicList is non-null;
     * recommended checks that first.
     */
    private void loadTopic() {
        // Clears rows left by any earlier call so that rows are not duplicated.
        topics_container.removeAllViews();
        more_topics.setOnClickListener(this);
        // Shows at most three topics, with a divider before every row but the first; five topics
        // give three rows and two dividers.
        for (int i = 0; i < topicList.size() && i < 3; i++) {
            if (i != 0) {
                TextView divider = new TextView(this);
                divider.setHeight(getResources().getDimensionPixelSize(R.dimen.divider_height_1dp));
                divider.setBackgroundColor(Color.parseColor("#cfcfcf"));
                topics_container.addView(divider);
            }
            // Declared final so the click listener below captures this row's topic rather than a
            // later one.
            final Topic topic = topicList.get(i);
            View view = getLayoutInflater().inflate(R.layout.item_topic, topics_container, false);
            ImageView creator_head_img = (ImageView) view.findViewById(R.id.creator_head_img);
            TextView creator_name = (TextView) view.findViewById(R.id.creator_name);
            TextView topic_kind = (TextView) view.findViewById(R.id.topic_kind);
            TextView ctime = (TextView) view.findViewById(R.id.ctime);
            // This local title shadows the title used in onCreate for the rest of the loop body.
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView content = (TextView) view.findViewById(R.id.content);
            TopicGridLayout img_container = (TopicGridLayout) view.findViewById(R.id.img_container);
            WordWrapView label_container = (WordWrapView) view.findViewById(R.id.label_container);
            TextView praise = (TextView) view.findViewById(R.id.praise);
            TextView collect = (TextView) view.findViewById(R.id.collect);
            TextView comment = (TextView) view.findViewById(R.id.comment);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecommendTreatmentActivity.this, TopicDetailActivity.class);
                    intent.putExtra("topicId", topic.tpId);
                    startActivity(intent);
                }
            });
            ImageUtils.loadPortrait(creator_head_img, topic.tpCreatorHeadQiniukey, 30);
            creator_name.setText(topic.tpCreatorName);
            ctime.setText(topic.tpTime);
            title.setText(topic.tpTitle);

            // Rows without tag ids send no request and keep label_container as inflated.
            if (topic.tpTagIds != null && topic.tpTagIds.size() > 0)
                queryAllTag(label_container, topic.tpTagIds);
            loadTopickind(topic_kind, topic.tpKinds);
            content.setText(topic.tpContentFragment);
            // The image grid is hidden when there are no image keys; otherwise loadImg fills it.
            if (topic.tpImgsQiniuKey != null && topic.tpImgsQiniuKey.size() > 0) {
                img_container.setVisibility(View.VISIBLE);
                loadImg(img_container, topic.tpImgsQiniuKey);
            } else {
                img_container.setVisibility(View.GONE);
            }
            // Only the string "1" marks a praised topic; null or any other value shows the normal
            // icon. The collected icon below follows the same rule.
            if ("1".equals(topic.isPraised))
                praise.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_praise_small_checked), null, null, null);
            else
                praise.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_praise_small_normal), null, null, null);
            Log.d(TAG, "isCollected=" + topic.isCollected);
            if ("1".equals(topic.isCollected))
                collect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_collect_small_checked), null, null, null);
            else
                collect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_collect_small_normal), null, null, null);
            // A null count is shown as "0".
            praise.setText(topic.tpPraiseNum == null ? "0" : topic.tpPraiseNum);
            collect.setText(topic.tpCollectionNum == null ? "0" : topic.tpCollectionNum);
            comment.setText(topic.tpCommentNum == null ? "0" : topic.tpCommentNum);
            topics_container.addView(view);
        }
    }

    /**
     * Reuses the grid's existing children instead of adding views: with, say, nine children and
     * four keys, children 0 to 3 show thumbnails and 4 to 8 are hidden. Keys beyond the child
     * count are not shown. Every child is cast to IImageView, so the grid may hold only that type.
     */
    private void loadImg(TopicGridLayout topicGridLayout, ArrayList<String> tpImgsQiniuKey) {
        int count = topicGridLayout.getChildCount();
        int size = tpImgsQiniuKey.size();
        for (int i = 0; i < count; i++) {
            IImageView iImageView = (IImageView) topicGridLayout.getChildAt(i);
            if (i < size) {
                iImageView.setVisibility(View.VISIBLE);
                ImageUtils.loadThumbnail(iImageView, tpImgsQiniuKey.get(i));
            } else {
                iImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the whole tag list with empty params once for each topic row that has tags;
     * container and list are final so the callback fills this particular row.
     */
    private void queryAllTag(final WordWrapView container, final ArrayList<String> list) {
        AsyncHttpUtils.post("/tag/queryTagInfoList", new RequestParams(), new AsyncHttpHandler() {
                    @Override
                    public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                        Log.d(TAG, "queryTagInfoList():::onSuccess():jsonObject=" + jsonObject);
                        if ("00".equals(code)) {
                            littleTag = GsonUtils.parseByName(jsonObject, "tagInfoList", new TypeToken<ArrayList<Tag>>() {
                            }.getType());
                            // Labels are built only after the reply arrives, because loadLabels
                            // needs littleTag.
                            loadLabels(container, list);
                        } else {
                            ToastUtils.showToast("加载标签失败");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable throwable) {
                        ToastUtils.showToast("加载标签失败");
                        Log.e(TAG, "queryAllTag():::onFailure():statusCode=" + statusCode);
                        throwable.printStackTrace();
                    }
                }

                , true);
    }

    /**
     * Matches up to the first four ids of list against littleTag by tagId and adds one gray label
     * per match, with the tag id as the view tag. An id with no match adds nothing, so ids [a, b,
     * x] with x unknown give two labels. The break stops at the first match, so duplicate entries
     * in littleTag still add only one label per id.
     */
    private void loadLabels(WordWrapView container, ArrayList<String> list) {
        // Clears labels from an earlier reply for this row.
        container.removeAllViews();
        for (int i = 0; i < list.size() && i < 4; i++) {
            String tagId = list.get(i);
            for (int j = 0; j < littleTag.size(); j++) {
                final Tag tag = littleTag.get(j);
                if (tag.tagId.equals(tagId)) {
                    // Inflated with a null parent, so the label gets its layout params from
                    // container on addView.
                    TextView tv = (TextView) getLayoutInflater().inflate(R.layout.item_label_gray, null);
                    tv.setText(tag.tagName);
                    tv.setTag(tag.tagId);
                    container.addView(tv);
                    break;
                }
            }

        }
    }

    /**
     * Maps kind codes "1" to "4" to a label text and background; null or any other value falls to
     * the last branch. Codes "3", "4" and unknown kinds share the green background.
     */
    private void loadTopickind(TextView textView, String topic_kind) {
        if ("1".equals(topic_kind)) {
            textView.setBackgroundResource(R.drawable.bg_blue_with_15_round_corner);
            textView.setText("康复指导");
        } else if ("2".equals(topic_kind)) {
            textView.setBackgroundResource(R.drawable.bg_red_with_round_corner);
            textView.setText("经验分享");
        } else if ("3".equals(topic_kind)) {
            textView.setBackgroundResource(R.drawable.bg_green_with_round_corner);
            textView.setText("求助咨询");
        } else if ("4".equals(topic_kind)) {
            textView.setBackgroundResource(R.drawable.bg_green_with_round_corner);
            textView.setText("行业资讯");
        } else {
            textView.setBackgroundResource(R.drawable.bg_green_with_round_corner);
            textView.setText("未知");
        }
    }

    /**
     * Position indexes mList directly, which matches the adapter, since getItem and getItemId use
     * the same positions.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(RecommendTreatmentActivity.this, DoctorDetailActivity.class);
            intent.putExtra("doctorId", mList.get(position).doctorId);
            startActivity(intent);
        }
    };


    private ArrayList<RecommendDoc> mList = new ArrayList<>();
    /**
     * Backs docs_container from mList; getView reuses recycled rows through the ViewHolder stored
     * in each row's tag.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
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
            ViewHolder vh = null;
            // Only a fresh row inflates and looks up its children; a recycled convertView already
            // carries its ViewHolder from this branch.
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
            ImageUtils.loadPortrait(vh.head_img, doc.doctorQiniuKey, 30);
            vh.name.setText(doc.doctorName);
            vh.job.setText(doc.doctorJob);
            vh.hospital.setText(doc.doctorHospital);
            // is_helper shows only when doctorKind is "2", and it is set on every bind because
            // recycled rows keep their previous visibility.
            vh.is_helper.setVisibility("2".equals(doc.doctorKind) ? View.VISIBLE : View.GONE);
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

    /**
     * Sums the measured height of every row built through the adapter, then adds one divider
     * between each pair: three rows of 100 px with 2 px dividers give 300 + 2×2 = 304 px. Its one
     * call here comes after a non-empty list is set, so count - 1 is not negative there.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            // A null convertView makes the adapter inflate a fresh row each time, separate from
            // the rows the ListView shows.
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size without
            // parent limits.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Gson target for each topicList element; field names must match the reply's JSON keys
     * exactly, and all values, including counts and flags, are strings.
     */
    public class Topic {
        public String tpId;
        public String tpTime;
        public String tpPraiseNum;
        public String tpCollectionNum;
        public String tpKinds;
        public String tpCommentNum;
        public String tpCreatorHeadImgUrl;
        public String tpTimeDifference;
        public String tpCreatorId;
        public ArrayList<String> tpImgUrls;
        public String tpCreatorHeadQiniukey;
        public ArrayList<String> tpImgsQiniuKey;
        public String tpCreatorThumbHeadImgUrl;
        public String tpContentFragment;
        public ArrayList<String> tpTagIds;
        public String tpCreatorName;
        public String tpTitle;
        public String isPraised;
        public String isCollected;
    }
}
