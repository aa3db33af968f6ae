/*
 * Presents more diagnosis and treatment search results in a MoreSearchVetFragment made from the
 * "param" extra, and finishes when the extra is absent.
 */
package com.sec.health.health.patient.home.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.home.fragment.MoreSearchVetFragment;

public class MoreSearchVetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("更多诊疗");
        String param = getIntent().getStringExtra("param");
        // TextUtils.isEmpty is true for null as well as "", so both cases end here without a
        // fragment.
        if (TextUtils.isEmpty(param)) {
            finish();
        } else if (savedInstanceState == null) {
            // This add is skipped when savedInstanceState exists, because the fragment added
            // before is restored into the container automatically.
            MoreSearchVetFragment moreSearchVetFragment = MoreSearchVetFragment.newInstance(param);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, moreSearchVetFragment).commit();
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
        // R.id.fragment_container must be present in this layout, since onCreate's transaction
        // adds the fragment into it.
        setContentView(R.layout.activity_more_search_vet);
    }
}
