package com.sec.health.health.patient.home.fragment;

import android.support.v4.app.Fragment;

public class MoreSearchDocFragment extends Fragment {

    public static MoreSearchDocFragment newInstance(String param) {
        return new MoreSearchDocFragment();
    }
}
