package com.sec.health.health.patient.home.fragment;

import android.support.v4.app.Fragment;

public class MoreSickTopicFragment extends Fragment {

    public static MoreSickTopicFragment newInstance(String param) {
        return new MoreSickTopicFragment();
    }
}
