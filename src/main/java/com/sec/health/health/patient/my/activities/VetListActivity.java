package com.sec.health.health.patient.my.activities;

import android.support.v7.app.AppCompatActivity;

public class VetListActivity extends AppCompatActivity {}
