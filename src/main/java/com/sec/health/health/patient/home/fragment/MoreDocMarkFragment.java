package com.sec.health.health.patient.home.fragment;

import android.support.v4.app.Fragment;

public class MoreDocMarkFragment extends Fragment {

    public static MoreDocMarkFragment newInstance(String param) {
        return new MoreDocMarkFragment();
    }
}
