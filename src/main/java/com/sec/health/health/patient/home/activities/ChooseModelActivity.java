/*
 * Chooses how to start a consultation. consult_one opens PickMyDoctorActivity to pick one's own
 * therapist for a one-to-one consultation. consult_all opens AddConsultTopicActivity to post a
 * help topic open to all therapists.
 */
package com.sec.health.health.patient.home.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.activitys.PickMyDoctorActivity;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.topic.activities.AddConsultTopicActivity;

/**
 * 选择咨询方式：向自己的治疗师一对一咨询，或发求助话题咨询所有的治疗师
 */
public class ChooseModelActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookups below need the layout from initView to be set by the time super.onCreate
        // returns.
        title.setText("开始咨询");
        findViewById(R.id.consult_one).setOnClickListener(this);
        findViewById(R.id.consult_all).setOnClickListener(this);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_choose_model);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons register this listener; any other id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.consult_one:
                startActivity(new Intent(this, PickMyDoctorActivity.class));
                break;
            case R.id.consult_all:
                startActivity(new Intent(this, AddConsultTopicActivity.class));
                break;
        }
    }
}
