/*
 * Shows a short toast through the application context, so callers need no Activity reference.
 */
package com.sec.health.health.patient.util;

import android.widget.Toast;

import com.sec.health.health.patient.base.ReHaApplication;

public class ToastUtils {

    public static void showToast(String msg) {
        Toast.makeText(ReHaApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
