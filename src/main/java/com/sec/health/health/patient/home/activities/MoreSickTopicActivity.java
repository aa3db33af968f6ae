/*
 * Shows the "more topics" page for a patient by hosting a MoreSickTopicFragment built from the
 * "param" string extra, and closes when that extra is empty.
 */
package com.sec.health.health.patient.home.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.home.fragment.MoreSickTopicFragment;

public class MoreSickTopicActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("更多话题");
        String param = getIntent().getStringExtra("param");
        // A null or "" param ends the activity before any fragment or transaction is created.
        if (TextUtils.isEmpty(param)) {
            finish();
        } else if (savedInstanceState == null) {
            // Runs only when savedInstanceState is null, so recreation reuses the restored
            // fragment instead of adding a second copy on top of it.
            MoreSickTopicFragment moreSickTopicFragment = MoreSickTopicFragment.newInstance(param);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, moreSickTopicFragment).commit();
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
        // The layout must include R.id.fragment_container, the target of the fragment transaction
        // in onCreate.
        setContentView(R.layout.activity_more_sick_topic);
    }
}
