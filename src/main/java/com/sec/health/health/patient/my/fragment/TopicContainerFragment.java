/*
 * Paged topic list driven by arguments read in onCreateView. Category, author id, tag id and the
 * favourites flag choose the request to /topic/listTopic or /topic/listCollectTopic. listTopic(1)
 * replaces the list and later pages append to it, while onScroll asks for pageNow+1 when the last
 * row shows and the previous page was full. The tag list is fetched in parallel and used only to
 * turn tag ids into names. The loading flag is checked by refresh and onScroll, so neither starts
 * a request while one is running.
 */
package com.sec.health.health.patient.my.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.beans.Tag;
import com.sec.health.health.patient.beans.Topic;
import com.sec.health.health.patient.customview.IImageView;
import com.sec.health.health.patient.customview.TopicGridLayout;
import com.sec.health.health.patient.customview.WordWrapView;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.topic.activities.TopicDetailActivity;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.ImageUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.ScreenUtil;
import com.sec.health.health.patient.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 话题列表：按类别("topic_kind"，0为全部)、发布者("search_target_id")和标签("search_tag")筛选，
 * "collect"为true时列出我收藏的话题；每页10条，滑到底部加载下一页
 */
public class TopicContainerFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private static final String TAG = TopicContainerFragment.class.getSimpleName();
    /**
     * A page of exactly 10 items means more may follow. A final page of exactly 10 therefore costs
     * one extra request that returns fewer.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * 0 means all categories. Other values are sent as they are and compared with
     * MyPreference.getRefreshItem in refresh.
     */
    private int topicKind;
    private String searchTargetId;
    private String searchTag;
    private boolean collect;
    private View no_content;
    /**
     * Null until the first page arrives; refresh uses that to know the first load has not
     * finished.
     */
    private ArrayList<Topic> topics;
    /**
     * All known tags, null until queryTagInfoList answers. Rows drawn before then show no labels
     * and are redrawn when the tags arrive.
     */
    private ArrayList<Tag> littleTag;
    /**
     * The last page loaded successfully. It changes only on success, so a failed page is asked for
     * again on the next scroll to the bottom.
     */
    private int pageNow = 1;
    /**
     * True from the start of a request until its callback runs.
     */
    private boolean loading;
    /**
     * False until a page arrives, so onScroll does nothing before there is data.
     */
    private boolean hasMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing keys read as 0, null and false: all categories, no author or tag filter, not
        // favourites.
        topicKind = getArguments().getInt("topic_kind");
        searchTargetId = getArguments().getString("search_target_id");
        searchTag = getArguments().getString("search_tag");
        collect = getArguments().getBoolean("collect");
        View view = inflater.inflate(R.layout.fragment_topic_container, container, false);
        no_content = view.findViewById(R.id.no_content);
        ListView list_view = (ListView) view.findViewById(R.id.list_view);
        list_view.setAdapter(mAdapter);
        list_view.setOnItemClickListener(this);
        list_view.setOnScrollListener(this);
        // Tags and the first page load in parallel, and whichever arrives second redraws the rows
        // through notifyDataSetChanged.
        queryTagInfoList(new TagsListener() {
            @Override
            public void onTags(ArrayList<Tag> tags) {
                // A failed tag request delivers null and keeps any tags already held.
                if (tags != null) {
                    littleTag = tags;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        // The first page starts here, before onResume; refresh returns while topics is null, so
        // the two cannot overlap.
        listTopic(1);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume does nothing because topics is still null; later resumes apply any
        // pending refresh flags.
        refresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment sits in a pager it can be resumed while off-screen, so becoming
        // visible checks the refresh flags again.
        if (isVisibleToUser && isResumed()) {
            refresh();
        }
    }

    /**
     * 发表话题后刷新：全部话题看needRefreshAll，其他类别看refreshItem；收藏每次回到页面都刷新
     */
    private void refresh() {
        // Nothing happens before the first page or while a load runs. Example: with refreshItem
        // set to 2, only the category-2 list reloads page 1 and resets the flag to 0; the others
        // ignore it.
        if (topics == null || loading) {
            return;
        }
        if (collect) {
            listTopic(1);
        } else if (topicKind == 0 && MyPreference.getNeedRefreshAll()) {
            // The flag is cleared before the request, so a failed reload is not retried by the
            // next resume.
            MyPreference.setNeedRefreshAll(false);
            listTopic(1);
        } else if (topicKind != 0 && MyPreference.getRefreshItem() == topicKind) {
            MyPreference.setRefreshItem(0);
            listTopic(1);
        }
    }

    private void listTopic(final int page) {
        // Set before posting so onScroll and refresh skip until a callback clears it.
        loading = true;
        RequestParams params = new RequestParams();
        params.add("oprId", MyPreference.getId());
        params.add("oprToken", MyPreference.getToken());
        params.add("topicKind", "" + topicKind);
        // Author id and tag may be null when the arguments do not carry them.
        params.add("searchTargetId", searchTargetId);
        params.add("searchTag", searchTag);
        params.add("pageNow", "" + page);
        // The favourites flag picks the endpoint; the filter parameters are sent to both.
        AsyncHttpUtils.post(collect ? "/topic/listCollectTopic" : "/topic/listTopic", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                // Cleared first in both callbacks so a failed or non-00 page does not block later
                // loads.
                loading = false;
                if ("00".equals(code)) {
                    ArrayList<Topic> list = GsonUtils.parseByName(jsonObject, "topicList", new TypeToken<ArrayList<Topic>>() {
                    }.getType());
                    // Page 1 builds a new list instead of clearing the old one, so the adapter
                    // keeps the old rows until the new list is in place.
                    if (page == 1) {
                        topics = new ArrayList<>();
                    }
                    topics.addAll(list);
                    pageNow = page;
                    // Example: 10 items sets hasMore and 7 items clears it, which stops scroll
                    // paging.
                    hasMore = list.size() == PAGE_SIZE;
                    // The empty hint follows the whole list, not just this page.
                    no_content.setVisibility(topics.isEmpty() ? View.VISIBLE : View.GONE);
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToast("加载话题失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                loading = false;
                ToastUtils.showToast("加载话题失败");
                Log.e(TAG, "listTopic():::onFailure():statusCode=" + statusCode);
            }
        });
    }

    /**
     * Receives the tag list, or null when it could not be fetched.
     */
    public interface TagsListener {
        void onTags(ArrayList<Tag> tags);
    }

    /**
     * 全部标签（有缓存），交给 listener；取不到时交给它 null
     */
    public static void queryTagInfoList(final TagsListener listener) {
        AsyncHttpUtils.post("/tag/queryTagInfoList", new RequestParams(), new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                // Both a non-00 code and a failed request deliver null, so a listener handles one
                // failure value and is called once per request.
                listener.onTags("00".equals(code) ? GsonUtils.<ArrayList<Tag>>parseByName(jsonObject, "tagInfoList",
                        new TypeToken<ArrayList<Tag>>() {
                        }.getType()) : null);
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                Log.e(TAG, "queryTagInfoList():::onFailure():statusCode=" + statusCode);
                listener.onTags(null);
            }
        }, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
        // The position indexes topics directly, in the same order the adapter draws them.
        intent.putExtra("topicId", topics.get(position).topicId);
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with 10 rows and 6 visible from index 4, 4 + 6 = 10, so the last row is on
        // screen. Page pageNow + 1 is then requested if the last page was full and nothing is
        // loading. Checking totalItemCount > 0 avoids firing on the empty list.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && hasMore && !loading) {
            listTopic(pageNow + 1);
        }
    }

    /**
     * 话题类别的名称和背景
     */
    public static void loadTopicKind(TextView textView, String kind) {
        // Kinds "1" to "4" index the names, and anything else shows 未知. Kind 1 gets the blue
        // background, kind 2 red, and every other value, unknown ones included, green.
        String[] names = {"康复指导", "经验分享", "求助咨询", "行业资讯"};
        int index = Arrays.asList("1", "2", "3", "4").indexOf(kind);
        textView.setText(index < 0 ? "未知" : names[index]);
        textView.setBackgroundResource(index == 0 ? R.drawable.bg_blue_with_15_round_corner
                : index == 1 ? R.drawable.bg_red_with_round_corner : R.drawable.bg_green_with_round_corner);
    }

    /**
     * 按标签id显示标签名
     */
    public static void loadLabels(WordWrapView container, List<String> tagIds, ArrayList<Tag> littleTag) {
        // Old labels are removed first because list rows are recycled.
        container.removeAllViews();
        if (tagIds == null || littleTag == null) {
            return;
        }
        // Every tag id is compared with every known tag, so 3 ids against 20 tags makes 60
        // comparisons. Ids with no match are skipped, and labels follow the order of tagIds.
        for (String tagId : tagIds) {
            for (Tag tag : littleTag) {
                if (tag.tagId.equals(tagId)) {
                    TextView tv = (TextView) LayoutInflater.from(container.getContext()).inflate(R.layout.item_label_gray, container, false);
                    tv.setText(tag.tagName);
                    container.addView(tv);
                }
            }
        }
    }

    /**
     * 按七牛key显示图片，多余的格子隐藏
     */
    public static void loadImg(TopicGridLayout container, ArrayList<String> keys, int size) {
        // Walks the grid's existing children, which must all be IImageView. With, say, 9 cells and
        // 2 keys, cells 0 and 1 show images and cells 2 to 8 are hidden; keys beyond the cell
        // count are ignored.
        for (int i = 0; i < container.getChildCount(); i++) {
            IImageView item = (IImageView) container.getChildAt(i);
            if (keys != null && i < keys.size()) {
                item.setVisibility(View.VISIBLE);
                item.setImgUrl(keys.get(i), size, size);
            } else {
                item.setVisibility(View.GONE);
            }
        }
    }

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Returns 0 before the first page so the list renders empty.
            return topics == null ? 0 : topics.size();
        }

        @Override
        public Object getItem(int position) {
            return topics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, and every field below is set on each call so nothing from a
                // previously shown topic stays.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic, parent, false);
            }
            Topic topic = topics.get(position);
            // The author portrait is loaded at size 30.
            ImageUtils.loadPortrait((ImageView) convertView.findViewById(R.id.creator_head_img), topic.topicCreatorHeadQiniukey, 30);
            ((TextView) convertView.findViewById(R.id.creator_name)).setText(topic.topicCreatorName);
            loadTopicKind((TextView) convertView.findViewById(R.id.topic_kind), topic.topicKind);
            ((TextView) convertView.findViewById(R.id.title)).setText(topic.topicTitle);
            ((TextView) convertView.findViewById(R.id.content)).setText(topic.topicContentFragment);
            // Each image cell is 80dp square, converted to pixels.
            loadImg((TopicGridLayout) convertView.findViewById(R.id.img_container), topic.topicImgsQiniuKeyList,
                    ScreenUtil.dip2px(parent.getContext(), 80));
            // The labels stay empty until littleTag has arrived.
            loadLabels((WordWrapView) convertView.findViewById(R.id.label_container), topic.topicTag, littleTag);
            ((TextView) convertView.findViewById(R.id.ctime)).setText(topic.topicTime);
            TextView praise = (TextView) convertView.findViewById(R.id.praise);
            praise.setText(topic.topicPraiseNum);
            // Only isPraised equal to "1" picks the checked icon; any other value, null included,
            // picks the normal one.
            praise.setCompoundDrawablesWithIntrinsicBounds("1".equals(topic.isPraised) ? R.drawable.ic_praise_small_checked : R.drawable.ic_praise_small_normal, 0, 0, 0);
            TextView collect = (TextView) convertView.findViewById(R.id.collect);
            collect.setText(topic.topicCollectionNum);
            // The same rule applies to isCollected and the collect icon.
            collect.setCompoundDrawablesWithIntrinsicBounds("1".equals(topic.isCollected) ? R.drawable.ic_collect_small_checked : R.drawable.ic_collect_small_normal, 0, 0, 0);
            ((TextView) convertView.findViewById(R.id.comment)).setText(topic.topicCommentNum);
            return convertView;
        }
    };
}
