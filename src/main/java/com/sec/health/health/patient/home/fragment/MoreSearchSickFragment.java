package com.sec.health.health.patient.home.fragment;

import android.support.v4.app.Fragment;

public class MoreSearchSickFragment extends Fragment {

    public static MoreSearchSickFragment newInstance(String param) {
        return new MoreSearchSickFragment();
    }
}
