/*
 * Topic list for one doctor or patient, configured entirely through arguments. withSource stores
 * path, key and row layout next to param. load reads them back to request topicList, and row fills
 * the chosen layout and opens the topic detail.
 */
package com.sec.health.health.patient.home.fragment;

import android.os.Bundle;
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
 * 医生或病友的全部话题：以 key=param 请求 path，每个话题按 layout 显示一行（标题、摘要、时间、缩略图），点击打开话题详情
 */
public class MoreTopicFragment extends MoreListFragment {

    protected static <T extends MoreTopicFragment> T withSource(T fragment, String path, String key, int layout, String param) {
        // withParam creates the Bundle, and the extra keys go into that same Bundle, so subclasses
        // must be built through withSource or load gets null path and key.
        Bundle args = withParam(fragment, param).getArguments();
        args.putString("path", path);
        args.putString("key", key);
        args.putInt("layout", layout);
        return fragment;
    }

    @Override
    protected void load() {
        // The response array is read from topicList whatever the path.
        load(getArguments().getString("path"), getArguments().getString("key"), "topicList", "加载失败");
    }

    @Override
    protected View row(LayoutInflater inflater, JSONObject topic) {
        // The layout comes from arguments so doctor and patient rows can differ, as long as both
        // layouts contain title, content, ctime and img.
        View item = inflater.inflate(getArguments().getInt("layout"), list_container, false);
        ((TextView) item.findViewById(R.id.title)).setText(topic.optString("tpTitle"));
        ((TextView) item.findViewById(R.id.content)).setText(topic.optString("tpContentFragment"));
        ((TextView) item.findViewById(R.id.ctime)).setText(topic.optString("tpTime"));
        ImageView img = (ImageView) item.findViewById(R.id.img);
        // A thumbnail is loaded only when tpImgQiniuKey is non-empty; otherwise the image view is
        // set GONE.
        if (!TextUtils.isEmpty(topic.optString("tpImgQiniuKey"))) {
            ImageUtils.loadThumbnail(img, topic.optString("tpImgQiniuKey"));
        } else {
            img.setVisibility(View.GONE);
        }
        open(item, TopicDetailActivity.class, "topicId", topic.optString("tpId"));
        return item;
    }
}
