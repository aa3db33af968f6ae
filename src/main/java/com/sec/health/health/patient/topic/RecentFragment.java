/*
 * Factory for a TopicContainerFragment subclass that stores the topic kind, plus empty search
 * target id and tag, in the fragment's arguments.
 */
package com.sec.health.health.patient.topic;

import android.os.Bundle;

import com.sec.health.health.patient.my.fragment.TopicContainerFragment;

/**
 * 话题页的一个类别，kind为0时是全部话题
 */
public class RecentFragment extends TopicContainerFragment {

    public static RecentFragment newInstance(int kind) {
        RecentFragment fragment = new RecentFragment();
        Bundle args = new Bundle();
        args.putInt("topic_kind", kind);
        args.putString("search_target_id", "");
        args.putString("search_tag", "");
        // Arguments set here are kept by the framework when the fragment is recreated.
        fragment.setArguments(args);
        return fragment;
    }
}
