package com.sec.health.health.patient;

import android.support.v7.app.AppCompatActivity;

public class RecorderVideoActivity extends AppCompatActivity {}
