package com.sec.health.health.patient.multiSelector;

import android.support.v7.app.AppCompatActivity;

public class MultiImageSelectorActivity extends AppCompatActivity {
    public static void startSelect(android.app.Activity activity, int requestCode, int maxCount, int mode, java.util.ArrayList<String> selected) {
    }
}
