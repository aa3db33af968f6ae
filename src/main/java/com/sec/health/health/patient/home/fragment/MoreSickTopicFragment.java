/*
 * Lists every topic of one patient by configuring MoreTopicFragment with the patient topic path,
 * the sickId key and the patient row layout.
 */
package com.sec.health.health.patient.home.fragment;

import com.sec.health.health.patient.R;

/**
 * 病友的全部话题
 */
public class MoreSickTopicFragment extends MoreTopicFragment {

    public static MoreSickTopicFragment newInstance(String param) {
        return withSource(new MoreSickTopicFragment(), "/sick/listSickTopics", "sickId", R.layout.item_topic_sick, param);
    }
}
