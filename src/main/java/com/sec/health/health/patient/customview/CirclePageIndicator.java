/*
 * Draws one dot per ViewPager page, the current page in primary green and the rest grey.
 * setViewPager registers the view as a page-change listener and reads the current item;
 * onPageSelected then updates mCurrentPage and redraws. The page count is read from the pager's
 * adapter at measure and draw time, so it is 0 until a pager with an adapter is attached.
 */
package com.sec.health.health.patient.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.sec.health.health.patient.R;

/**
 * ViewPager 的页码圆点，当前页为绿色
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private int mCurrentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dot radius is 4dp converted to pixels for this screen.
        mRadius = 4 * getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = viewPager.getCurrentItem();
        // The measured width depends on the page count, so a layout pass is requested as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 圆点直径 2r，间距 2r
        int width = (int) (getPaddingLeft() + getPaddingRight() + Math.max(4 * getCount() - 2, 0) * mRadius);
        // The extra pixel makes up for the int cast dropping the fraction of the float sum.
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius) + 1;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        // x is the centre of the first dot, which centres the row in the view. For example, a
        // width of 100 with 3 pages and r = 8 gives (100 - 80) / 2 + 8 = 18, so the dots sit at
        // 18, 50 and 82.
        float x = (getWidth() - (4 * count - 2) * mRadius) / 2 + mRadius;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mCurrentPage ? getResources().getColor(R.color.primary_green) : Color.parseColor("#cccccc"));
            canvas.drawCircle(x + i * 4 * mRadius, getHeight() / 2f, mRadius, mPaint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only page selection is tracked; dots do not move during a swipe because onPageScrolled
        // is empty.
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
