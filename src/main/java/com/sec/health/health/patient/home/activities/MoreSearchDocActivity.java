/*
 * Displays more doctor search results in a MoreSearchDocFragment that is created from the "param"
 * extra, and finishes when no extra is supplied.
 */
package com.sec.health.health.patient.home.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.home.fragment.MoreSearchDocFragment;

public class MoreSearchDocActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("更多医生");
        String param = getIntent().getStringExtra("param");
        // With a null or empty param there is nothing to show, so the activity finishes and no
        // transaction is committed.
        if (TextUtils.isEmpty(param)) {
            finish();
        } else if (savedInstanceState == null) {
            // The fragment manager recreates previously added fragments itself, so this add
            // happens only when there is no saved state.
            MoreSearchDocFragment moreSearchDocFragment = MoreSearchDocFragment.newInstance(param);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, moreSearchDocFragment).commit();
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
        // This layout has to provide R.id.fragment_container, because the fragment transaction in
        // onCreate targets it.
        setContentView(R.layout.activity_more_search_doc);
    }
}
