/*
 * Vertical column of letter views built from the de_search_letters array. Each letter gets an
 * equal share of the height through a zero height and weight 1, and one ItemHander receives clicks
 * on all of them.
 */
package com.sec.health.health.patient.rongyun.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.sec.health.health.patient.R;

/**
 * 竖排的检索字母条，每个字母是一个 DeSwitchItemView，点击交给 ItemHander
 */
public class DeSwitchGroup extends LinearLayout {

    public DeSwitchGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (String letter : getResources().getStringArray(R.array.de_search_letters)) {
            DeSwitchItemView item = new DeSwitchItemView(context, null);
            item.setText(letter);
            item.setGravity(Gravity.CENTER);
            // setTextSize without a unit uses sp.
            item.setTextSize(12);
            item.setTextColor(getResources().getColor(R.color.primary_green));
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    public void setItemHander(ItemHander hander) {
        // The same handler is attached to every letter, so it has to tell them apart from the
        // clicked view.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(hander);
        }
    }

    public interface ItemHander extends View.OnClickListener {
    }
}
