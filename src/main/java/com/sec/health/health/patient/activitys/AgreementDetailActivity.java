/*
 * Shows the fixed registration agreement layout. BaseActivity calls initView to set the layout
 * before this onCreate sets the title, which needs that layout's title view.
 */
package com.sec.health.health.patient.activitys;

import android.os.Bundle;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;

/**
 * 类说明： 用户注册协议
 */
public class AgreementDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("用户注册协议");
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_agreement_detail);
    }
}
