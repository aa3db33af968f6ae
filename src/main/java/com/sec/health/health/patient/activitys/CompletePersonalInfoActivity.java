/*
 * Reuses the profile editor for first-time setup. The back icon is hidden, and after a successful
 * save the page opens NaviActivity with CLEAR_TOP and NEW_TASK and then closes itself.
 */
package com.sec.health.health.patient.activitys;

import android.content.Intent;
import android.os.Bundle;

/**
 * 类说明： 首次登录完善个人资料，保存后进入主页面
 */
public class CompletePersonalInfoActivity extends ModifyPersonalInfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be set before super.onCreate, because BaseActivity reads this flag there when it
        // configures the toolbar.
        mIsShowNavigationIcon = false;
        super.onCreate(savedInstanceState);
        title.setText("完善资料");
    }

    @Override
    protected void onSaved() {
        Intent intent = new Intent(this, NaviActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
