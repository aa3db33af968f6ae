/*
 * Hosts KfFragment under the "my consultations" title and passes every activity result on to the
 * fragment in fragment_container.
 */
package com.sec.health.health.patient.my.activities;

import android.content.Intent;
import android.os.Bundle;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.fragment.KfFragment;

/**
 * 我的诊疗：默认诊疗师和诊疗记录（KfFragment），KfFragment从本页启动的页面结果由本页转交
 */
public class VetListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("我的诊疗");
        // The fragment goes into fragment_container, which is where onActivityResult looks it up.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new KfFragment()).commit();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_topic);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of screens started through this activity arrive here, and forwarding lets
        // KfFragment handle them with its own request codes. findFragmentById returns null if the
        // container is empty.
        getSupportFragmentManager().findFragmentById(R.id.fragment_container).onActivityResult(requestCode, resultCode, data);
    }
}
