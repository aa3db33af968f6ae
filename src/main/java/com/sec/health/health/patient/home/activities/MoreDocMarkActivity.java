/*
 * Shows the "more reviews" page by hosting a MoreDocMarkFragment built from the "param" string
 * extra, and closes at once when that extra is absent.
 */
package com.sec.health.health.patient.home.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.home.fragment.MoreDocMarkFragment;

public class MoreDocMarkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("更多评价");
        String param = getIntent().getStringExtra("param");
        // TextUtils.isEmpty is true for both null and "", so a missing or blank param finishes the
        // activity without adding a fragment.
        if (TextUtils.isEmpty(param)) {
            finish();
        } else if (savedInstanceState == null) {
            // Runs only on a fresh start, because on recreation the fragment manager restores the
            // fragment added earlier and adding it again would stack a duplicate.
            MoreDocMarkFragment moreDocMarkFragment = MoreDocMarkFragment.newInstance(param);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, moreDocMarkFragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_more_doc_mark);
    }
}
