package com.sec.health.health.patient.home.activities;

import android.support.v7.app.AppCompatActivity;

public class MoreIntroductionActivity extends AppCompatActivity {}
