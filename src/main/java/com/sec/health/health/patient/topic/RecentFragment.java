package com.sec.health.health.patient.topic;

import android.support.v4.app.Fragment;

public class RecentFragment extends Fragment {

    public static RecentFragment newInstance(int kind) {
        return new RecentFragment();
    }
}
