package com.sec.health.health.patient.home.fragment;

import android.support.v4.app.Fragment;

public class MoreDocTopicFragment extends Fragment {

    public static MoreDocTopicFragment newInstance(String param) {
        return new MoreDocTopicFragment();
    }
}
