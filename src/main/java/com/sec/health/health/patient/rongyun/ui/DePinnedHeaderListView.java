/*
 * Draws a single header view over the top of the list, showing the group of the first visible row.
 * After every layout and scroll, configureHeaderView asks the DePinnedHeaderAdapter for the
 * section, measures the header, works out its offset and fade, and lets the adapter fill it in.
 * dispatchDraw then paints it after the rows. With no header view, or no such adapter, nothing is
 * drawn.
 */
package com.sec.health.health.patient.rongyun.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 在顶部固定显示当前分组标题的 ListView；下一组的标题到顶时把它推上去
 */
public class DePinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {
    private View mHeaderView;
    private DePinnedHeaderAdapter<?> mAdapter;
    private boolean mHeaderVisible;
    private int mHeaderY;

    public DePinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter clears the reference, which hides the pinned header.
        mAdapter = adapter instanceof DePinnedHeaderAdapter ? (DePinnedHeaderAdapter<?>) adapter : null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        configureHeaderView(getFirstVisiblePosition());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        configureHeaderView(firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    private void configureHeaderView(int firstVisible) {
        if (mHeaderView == null) return;
        // Adapter positions do not count list header views, so those are subtracted first.
        int position = firstVisible - getHeaderViewsCount();
        int section = mAdapter == null ? -1 : mAdapter.getSectionForPosition(position);
        mHeaderVisible = section != -1;
        if (!mHeaderVisible) return;
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mHeaderView.measure(widthSpec, heightSpec);
        int height = mHeaderView.getMeasuredHeight();
        int alpha = 255;
        mHeaderY = 0;
        View first = getChildAt(0);
        // 当前行是本组最后一行时，标题随它的底边上移
        if (first != null && mAdapter.getPositionForSection(section + 1) == position + 1 && first.getBottom() < height) {
            mHeaderY = first.getBottom() - height;
            alpha = 255 * first.getBottom() / height;
        }
        mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
        // Measured again because configurePinnedHeader may change the header's content and so its
        // height.
        mHeaderView.measure(widthSpec, heightSpec);
        mHeaderView.layout(0, 0, getWidth(), mHeaderView.getMeasuredHeight());
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderVisible) {
            canvas.save();
            canvas.translate(0, mHeaderY);
            mHeaderView.draw(canvas);
            canvas.restore();
        }
    }
}
