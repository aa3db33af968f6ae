/*
 * Hosts one Fragment, which the subclass builds from the launch intent's "param1" and "param2"
 * string extras. The page registers itself in ReHaApplication's activity list for its whole
 * lifetime.
 */
package com.sec.health.health.patient.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.sec.health.health.patient.R;

/**
 * 承载单个Fragment的页面，参数取自Intent的"param1"、"param2"
 */
public abstract class AbstractContainerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReHaApplication.push(this);
        setContentView(R.layout.activity_container);
        // The fragment is added only on first creation. After recreation, the fragment manager
        // restores the existing fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = getFragment(getIntent().getStringExtra("param1"), getIntent().getStringExtra("param2"));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    public abstract Fragment getFragment(String param1, String param2);

    @Override
    protected void onDestroy() {
        ReHaApplication.pop(this);
        super.onDestroy();
    }
}
