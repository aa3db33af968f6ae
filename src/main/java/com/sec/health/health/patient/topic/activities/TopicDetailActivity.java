package com.sec.health.health.patient.topic.activities;

import android.support.v7.app.AppCompatActivity;

public class TopicDetailActivity extends AppCompatActivity {}
