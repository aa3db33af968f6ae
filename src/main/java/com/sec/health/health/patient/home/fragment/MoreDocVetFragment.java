package com.sec.health.health.patient.home.fragment;

import android.support.v4.app.Fragment;

public class MoreDocVetFragment extends Fragment {

    public static MoreDocVetFragment newInstance(String param) {
        return new MoreDocVetFragment();
    }
}
