/*
 * Opens the "more diagnosis and treatment" list by placing a MoreDocVetFragment made from the
 * "param" extra into the fragment container.
 */
package com.sec.health.health.patient.home.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.home.fragment.MoreDocVetFragment;

public class MoreDocVetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("更多诊疗");
        String param = getIntent().getStringExtra("param");
        // Null and "" both count as empty, and either one closes the screen before any fragment is
        // created.
        if (TextUtils.isEmpty(param)) {
            finish();
        } else if (savedInstanceState == null) {
            // Added only when savedInstanceState is null, so a configuration change does not leave
            // two copies of the fragment in the container.
            MoreDocVetFragment moreDocVetFragment = MoreDocVetFragment.newInstance(param);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, moreDocVetFragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes every selection by returning true without calling super.
        return true;
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_more_doc_vet);
    }
}
