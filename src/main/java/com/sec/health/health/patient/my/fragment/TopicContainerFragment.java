package com.sec.health.health.patient.my.fragment;

import android.support.v4.app.Fragment;

public class TopicContainerFragment extends Fragment {
}
