package com.sec.health.health.patient.home.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.sec.health.health.patient.R;

import org.json.JSONObject;

/**
 * 医生的全部话题
 */
public class MoreDocTopicFragment extends MoreListFragment {

    public static MoreDocTopicFragment newInstance(String param) {
        return withParam(new MoreDocTopicFragment(), param);
    }

    @Override
    protected void load() {
        load("/doctor/listDoctorTopics", "doctorId", "topicList");
    }

    @Override
    protected View row(LayoutInflater inflater, JSONObject item) {
        return topicRow(inflater, R.layout.item_topic_doc, item);
    }
}
