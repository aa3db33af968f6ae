/*
 * Shows more topic search results by adding a MoreSearchTopicFragment, created from the "param"
 * extra, under the title "more topics".
 */
package com.sec.health.health.patient.home.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.home.fragment.MoreSearchTopicFragment;

public class MoreSearchTopicActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("更多话题");
        String param = getIntent().getStringExtra("param");
        // A missing or empty param finishes the activity, so the fragment is never built from a
        // blank value.
        if (TextUtils.isEmpty(param)) {
            finish();
        } else if (savedInstanceState == null) {
            // Only a first launch adds the fragment, since on recreation the manager restores the
            // old one and a repeat add would duplicate it.
            MoreSearchTopicFragment moreSearchTopicFragment = MoreSearchTopicFragment.newInstance(param);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, moreSearchTopicFragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu selection is reported as handled, and super is never called.
        return true;
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_more_search_topic);
    }
}
