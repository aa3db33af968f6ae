/*
 * Shows the topic category of a search. search reads the topics array. Each row shows an optional
 * thumbnail, title, time, excerpt and a coloured author name, and opens the topic detail.
 */
package com.sec.health.health.patient.home.fragment;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.topic.activities.TopicDetailActivity;
import com.sec.health.health.patient.util.ImageUtils;

import org.json.JSONObject;

/**
 * 更多话题
 */
public class MoreSearchTopicFragment extends MoreListFragment {

    public static MoreSearchTopicFragment newInstance(String param) {
        return withParam(new MoreSearchTopicFragment(), param);
    }

    @Override
    protected void load() {
        search("topics");
    }

    @Override
    protected View row(LayoutInflater inflater, JSONObject topic) {
        View view = inflater.inflate(R.layout.item_topic_search, list_container, false);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        // A thumbnail is loaded only for a non-empty topicQiniuKey; without one the image view is
        // set GONE so the text fills the row.
        if (!TextUtils.isEmpty(topic.optString("topicQiniuKey"))) {
            ImageUtils.loadThumbnail(img, topic.optString("topicQiniuKey"));
        } else {
            img.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.title)).setText(topic.optString("topicTitle"));
        ((TextView) view.findViewById(R.id.ctime)).setText(topic.optString("topicTime"));
        ((TextView) view.findViewById(R.id.content)).setText(topic.optString("topicContentFragment"));
        ((TextView) view.findViewById(R.id.from)).setText(Html.fromHtml("来自:&nbsp;&nbsp;<font color=\"#8cb800\">"
                + topic.optString("topicCreatorName") + "</font>"));
        // Search results name the topic fields with a topic prefix but carry the id as tpId, which
        // is what the detail screen receives under topicId.
        open(view, TopicDetailActivity.class, "topicId", topic.optString("tpId"));
        return view;
    }
}
