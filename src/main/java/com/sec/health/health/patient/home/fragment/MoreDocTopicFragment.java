/*
 * Lists every topic of one doctor by configuring MoreTopicFragment with the doctor topic path, the
 * doctorId key and the doctor row layout.
 */
package com.sec.health.health.patient.home.fragment;

import com.sec.health.health.patient.R;

/**
 * 医生的全部话题
 */
public class MoreDocTopicFragment extends MoreTopicFragment {

    public static MoreDocTopicFragment newInstance(String param) {
        return withSource(new MoreDocTopicFragment(), "/doctor/listDoctorTopics", "doctorId", R.layout.item_topic_doc, param);
    }
}
