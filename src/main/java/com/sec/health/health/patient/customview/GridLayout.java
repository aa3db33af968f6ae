/*
 * Lays out the visible children in a three-column grid of equal square cells with 4dp gaps,
 * skipping GONE children. onMeasure derives the cell size from the given width and measures each
 * visible child at exactly that size. onLayout reads that measured width back and places the
 * children in reading order.
 */
package com.sec.health.health.patient.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 图片网格：可见的子View依次排进3列的正方形格子，隐藏(GONE)的不占格
 */
public class GridLayout extends ViewGroup {
    private static final int COLUMNS = 3;
    private final int mSpacing;

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = (int) (4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The cell is whatever width is left after padding and the two gaps, split three ways. For
        // example, 300px with no padding and 8px spacing gives (300 - 16) / 3 = 94. The max keeps
        // a narrow view from producing a negative size.
        int cell = Math.max((width - getPaddingLeft() - getPaddingRight() - (COLUMNS - 1) * mSpacing) / COLUMNS, 0);
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        int visible = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(cellSpec, cellSpec);
                visible++;
            }
        }
        // Rounds up: 4 visible children need 2 rows, and 0 children need 0 rows, leaving only the
        // padding.
        int rows = (visible + COLUMNS - 1) / COLUMNS;
        // With 94px cells, 2 rows give 188 + 8 = 196px plus padding.
        int height = getPaddingTop() + getPaddingBottom() + rows * cell + Math.max(rows - 1, 0) * mSpacing;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // Depends on onMeasure having given every visible child the cell size, so its width
            // doubles as the step between cells.
            int size = child.getMeasuredWidth();
            // index counts only visible children, so a hidden child leaves no gap. The fourth
            // visible child goes to column 0 of row 1.
            int left = getPaddingLeft() + index % COLUMNS * (size + mSpacing);
            int top = getPaddingTop() + index / COLUMNS * (size + mSpacing);
            child.layout(left, top, left + size, top + size);
            index++;
        }
    }
}
