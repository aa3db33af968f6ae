/*
 * Hosts a MoreDocTopicFragment under the title "more topics", built from the "param" string extra;
 * without a usable extra the activity finishes immediately.
 */
package com.sec.health.health.patient.home.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.home.fragment.MoreDocTopicFragment;

public class MoreDocTopicActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("更多话题");
        String param = getIntent().getStringExtra("param");
        // A null or empty extra ends the activity here, so the fragment never receives a blank
        // param.
        if (TextUtils.isEmpty(param)) {
            finish();
        } else if (savedInstanceState == null) {
            // Skipped when savedInstanceState is non-null, since the restored fragment is already
            // in the container and a second add would duplicate it.
            MoreDocTopicFragment moreDocTopicFragment = MoreDocTopicFragment.newInstance(param);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, moreDocTopicFragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public void initView() {
        // The layout must contain R.id.fragment_container, the view that the transaction in
        // onCreate adds the fragment to.
        setContentView(R.layout.activity_more_doc_topic);
    }
}
