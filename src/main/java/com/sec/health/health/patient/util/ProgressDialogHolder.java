/*
 * Keeps a single app-wide loading dialog in a static field: each show call closes the previous
 * dialog before creating a new one for the given activity, and dismissProgressDialog closes
 * whichever is current.
 */
package com.sec.health.health.patient.util;

import android.app.Activity;

import com.sec.health.health.patient.rongyun.ui.LoadingDialog;

/**
 * 功能：加载进度对话框
 */
public class ProgressDialogHolder {
    private static LoadingDialog mDialog;
    private final static String TAG = ProgressDialogHolder.class.getSimpleName();

    public static void showProgressDialog(Activity activity, String progressTips) {
        Log.d(TAG, "activity=" + activity);
        Log.d(TAG, "activity.isFinishing()=" + (null != activity && activity.isFinishing()));
        // Nothing is shown for a null or finishing activity, because the dialog needs a live
        // window; any exception from creating or showing it is printed and swallowed.
        if (null != activity && !activity.isFinishing()) {
            try {
                dismissProgressDialog();
                mDialog = new LoadingDialog(activity);
                mDialog.setText(progressTips);
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static void showProgressDialog(Activity activity) {
        Log.d(TAG, "activity=" + activity);
        Log.d(TAG, "activity.isFinishing()=" + (null != activity && activity.isFinishing()));
        if (null != activity && !activity.isFinishing()) {
            try {
                dismissProgressDialog();
                mDialog = new LoadingDialog(activity);
                // Identical to the other overload except for this built-in tip text.
                mDialog.setText("正在处理请求");
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void dismissProgressDialog() {
        // A dialog that is not showing is left alone, and mDialog keeps its reference after
        // dismissal until the next show replaces it.
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
