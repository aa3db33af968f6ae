package com.sec.health.health.patient.home.fragment;

import android.support.v4.app.Fragment;

public class MoreSearchTopicFragment extends Fragment {

    public static MoreSearchTopicFragment newInstance(String param) {
        return new MoreSearchTopicFragment();
    }
}
