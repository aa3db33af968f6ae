package com.sec.health.health.patient.rongyun.activity;

import android.support.v7.app.AppCompatActivity;

public class FriendListActivity extends AppCompatActivity {}
