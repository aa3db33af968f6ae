package com.sec.health.health.patient.vitamio.ui.record;

import android.support.v7.app.AppCompatActivity;

public class VideoPlayerActivity extends AppCompatActivity {}
