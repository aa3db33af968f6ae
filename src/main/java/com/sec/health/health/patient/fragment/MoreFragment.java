/*
 * Profile tab that shows the patient's stored name, mobile number and avatar, and opens the
 * settings, QR code, feedback and personal info screens. Views are found in onCreateView and click
 * listeners are attached in onActivityCreated. The displayed details are read again from
 * MyPreference on every onResume, so changes saved on another screen show when the user returns.
 */
package com.sec.health.health.patient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.activitys.FeedBackActivity;
import com.sec.health.health.patient.activitys.MyInfoActivity;
import com.sec.health.health.patient.activitys.MyQRcodeActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.my.activities.SettingsActivity;
import com.squareup.picasso.Picasso;

public class MoreFragment extends Fragment implements View.OnClickListener {
    LinearLayout ll_feedback, cv_my_info, ll_qr;
    /**
     * One Intent field reused by every onClick branch. Each click assigns a new Intent before
     * starting it.
     */
    Intent intent;
    private TextView tv_name;
    private TextView tv_phone;
    private ImageView head_img;
    LinearLayout settings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_more, container, false);
        cv_my_info = (LinearLayout) v.findViewById(R.id.cv_my_info);
        tv_name = (TextView) v.findViewById(R.id.tv_name);
        tv_phone = (TextView) v.findViewById(R.id.tv_phone);
        head_img = (ImageView) v.findViewById(R.id.head_img);
        ll_feedback = (LinearLayout) v.findViewById(R.id.ll_feedback);
        ll_qr = (LinearLayout) v.findViewById(R.id.ll_qr);
        settings = (LinearLayout) v.findViewById(R.id.settings);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only once, so the name, number and avatar follow the latest
        // stored values.
        loadData();
    }

    private void loadData() {
        tv_name.setText(MyPreference.getSickName());
        tv_phone.setText(MyPreference.getMobile());
        // Picasso loads the avatar with the application context. The default portrait shows while
        // loading and stays if the load fails.
        Picasso.with(ReHaApplication.getContext()).load(MyPreference.getSickHeadImgUrl())
                .placeholder(R.drawable.rc_default_portrait)
                .error(R.drawable.rc_default_portrait)
                .into(head_img);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ll_feedback.setOnClickListener(this);
        cv_my_info.setOnClickListener(this);
        ll_qr.setOnClickListener(this);
        settings.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row id starts its own activity. Clicks from any other view id do nothing.
        switch (v.getId()) {
            case R.id.settings:
                intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_qr:
                intent = new Intent(getActivity(), MyQRcodeActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_feedback:
                intent = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.cv_my_info:
                intent = new Intent(getActivity(), MyInfoActivity.class);
                // The info screen gets "action" = "myDetail" as an extra.
                intent.putExtra("action", "myDetail");
                startActivity(intent);
                break;
        }
    }

}
