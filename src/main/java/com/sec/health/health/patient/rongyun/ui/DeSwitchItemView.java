/*
 * A TextView subclass with no added behavior, used as one letter in DeSwitchGroup.
 */
package com.sec.health.health.patient.rongyun.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 字母条上的一个字母
 */
public class DeSwitchItemView extends TextView {

    public DeSwitchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
