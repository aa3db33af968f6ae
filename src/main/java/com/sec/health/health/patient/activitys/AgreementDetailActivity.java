package com.sec.health.health.patient.activitys;

import android.support.v7.app.AppCompatActivity;

public class AgreementDetailActivity extends AppCompatActivity {}
