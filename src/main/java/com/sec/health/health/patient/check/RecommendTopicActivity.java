package com.sec.health.health.patient.check;

import android.support.v7.app.AppCompatActivity;

public class RecommendTopicActivity extends AppCompatActivity {}
