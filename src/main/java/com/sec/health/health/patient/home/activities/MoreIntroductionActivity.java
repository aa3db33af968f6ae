/*
 * Shows a doctor's full introduction: the "introduction" string extra from the starting intent
 * goes into the introduction TextView, titled 个人简介.
 */
package com.sec.health.health.patient.home.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;

/**
 * 医生的完整个人简介
 */
public class MoreIntroductionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("个人简介");
        ((TextView) findViewById(R.id.introduction)).setText(getIntent().getStringExtra("introduction"));
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_more_introduction);
    }
}
