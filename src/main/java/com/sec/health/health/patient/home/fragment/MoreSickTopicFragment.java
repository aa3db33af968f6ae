package com.sec.health.health.patient.home.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.sec.health.health.patient.R;

import org.json.JSONObject;

/**
 * 病友的全部话题
 */
public class MoreSickTopicFragment extends MoreListFragment {

    public static MoreSickTopicFragment newInstance(String param) {
        return withParam(new MoreSickTopicFragment(), param);
    }

    @Override
    protected void load() {
        load("/sick/listSickTopics", "sickId", "topicList");
    }

    @Override
    protected View row(LayoutInflater inflater, JSONObject item) {
        return topicRow(inflater, R.layout.item_topic_sick, item);
    }
}
