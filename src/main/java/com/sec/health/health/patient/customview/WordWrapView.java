/*
 * Flow layout for tags: children go left to right with 8dp gaps and wrap to a new line when the
 * next child would pass the right padding. Measure and layout run the same place pass, measure to
 * get the height and layout to position children, so the two always agree.
 */
package com.sec.health.health.patient.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的标签容器：子View从左到右排列，一行放不下时换到下一行
 */
public class WordWrapView extends ViewGroup {
    private final int mSpacing;

    public WordWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children get the parent's width spec and an unbounded height, so each takes its natural
        // height.
        measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(place(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the actual width given at layout time, which is the width the height was computed
        // for in onMeasure.
        place(r - l, true);
    }

    /**
     * 按宽度排列子View，返回所需高度；layout 为 true 时同时摆放
     */
    private int place(int width, boolean layout) {
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // x > paddingLeft stops a child wider than the line from opening an empty line first;
            // it is placed alone instead. For example, with a width of 200, x at 150 and a 60px
            // child, 210 > 200, so the child starts a new line.
            if (x > getPaddingLeft() && x + w > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            if (layout) child.layout(x, y, x + w, y + h);
            x += w + mSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
        // The last line's height is added here because lines are only added when a wrap happens.
        // With no visible children the height is just the vertical padding.
        return y + lineHeight + getPaddingBottom();
    }
}
