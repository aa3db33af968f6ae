/*
 * Base screen that makes the hardware volume keys adjust the music stream while any subclass
 * activity is in front.
 */
package com.sec.health.health.patient.rongyun.activity;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
}
