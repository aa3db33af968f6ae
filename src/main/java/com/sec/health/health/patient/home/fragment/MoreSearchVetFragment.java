package com.sec.health.health.patient.home.fragment;

import android.support.v4.app.Fragment;

public class MoreSearchVetFragment extends Fragment {

    public static MoreSearchVetFragment newInstance(String param) {
        return new MoreSearchVetFragment();
    }
}
