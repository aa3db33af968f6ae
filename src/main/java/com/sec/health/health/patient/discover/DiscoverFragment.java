package com.sec.health.health.patient.discover;

import android.support.v4.app.Fragment;

public class DiscoverFragment extends Fragment {

    public static DiscoverFragment newInstance(String param1, String param2) {
        return new DiscoverFragment();
    }
}
