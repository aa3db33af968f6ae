/*
 * Screen that only shows the public account info layout, with the music volume stream set by its
 * base.
 */
package com.sec.health.health.patient.rongyun.activity;

import android.os.Bundle;

import com.sec.health.health.patient.R;

public class PublicServiceInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.de_pub_account_info);
    }
}
