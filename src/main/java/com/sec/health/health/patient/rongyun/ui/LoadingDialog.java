/*
 * Untitled dialog showing a spinning ProgressBar followed by a text line set through setText.
 */
package com.sec.health.health.patient.rongyun.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 转圈的加载对话框，旁边一行提示文字
 */
public class LoadingDialog extends Dialog {
    private final TextView mText;

    public LoadingDialog(Context context) {
        super(context);
        // Window features have to be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside do not close it, but the back key still cancels, because Dialog is
        // cancelable by default.
        setCanceledOnTouchOutside(false);
        // 16 dp converted to pixels, for example 32 at density 2.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        mText = new TextView(context);
        mText.setPadding(padding, 0, 0, 0);
        layout.addView(mText);
        setContentView(layout);
    }

    public void setText(String text) {
        mText.setText(text);
    }
}
