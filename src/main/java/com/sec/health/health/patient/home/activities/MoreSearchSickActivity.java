/*
 * Lists more patient search results through a MoreSearchSickFragment built from the "param" string
 * extra, and leaves immediately if that extra is empty.
 */
package com.sec.health.health.patient.home.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.home.fragment.MoreSearchSickFragment;

public class MoreSearchSickActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("更多病人");
        String param = getIntent().getStringExtra("param");
        // TextUtils.isEmpty covers both null and "", so either case finishes the activity with no
        // fragment.
        if (TextUtils.isEmpty(param)) {
            finish();
        } else if (savedInstanceState == null) {
            // Guarded by the null savedInstanceState check, because after recreation the restored
            // fragment already occupies the container.
            MoreSearchSickFragment moreSearchSickFragment = MoreSearchSickFragment.newInstance(param);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, moreSearchSickFragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated leaves the options menu empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_more_search_sick);
    }
}
