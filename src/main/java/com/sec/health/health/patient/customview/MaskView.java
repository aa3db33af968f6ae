/*
 * Paints an overlay from a MetaData passed to setMetaData: a dashed white frame around a target
 * rectangle with an optional bitmap centered inside it, lines of description text spread over a
 * rectangle, a framed confirm button with centered text, and an arrow taken from the corners of
 * indicatorLine. Each part is drawn only when its fields are non-null. Touches are consumed while
 * a confirm button is set, and a tap that starts inside the button calls
 * OnContinueListener.onContinue. setMetaData triggers a redraw, so replacing the MetaData is how
 * callers change the overlay.
 */
package com.sec.health.health.patient.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.ScreenUtil;

public class MaskView extends View {
    private static final String TAG = MaskView.class.getSimpleName();
    private Paint mBorderPaint, mTextPaint, mArrowPaint;
    /**
     * Stays null until setMetaData is called; while it is null nothing is drawn and touches are
     * not handled.
     */
    private MetaData mMetaData;
    private float downX;
    private float downY;
    private OnContinueListener mOnContinueListener;

    public void setmOnContinueListener(OnContinueListener mOnContinueListener) {
        this.mOnContinueListener = mOnContinueListener;
    }

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // Frame paint with a 2 dp stroke and dashes 6 px on and 12 px off at phase 1; it also
        // draws the arrow shaft.
        mBorderPaint.setStrokeWidth(ScreenUtil.dip2px(ReHaApplication.getContext(), 2));
        mBorderPaint.setColor(Color.WHITE);
        PathEffect effects = new DashPathEffect(new float[]{6, 12}, 1);
        mBorderPaint.setPathEffect(effects);

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);

        // Keeps the default fill style, so the arrowhead triangle is filled solid.
        mArrowPaint = new Paint();
        mArrowPaint .setAntiAlias(true);
        mArrowPaint .setColor(Color.WHITE)  ;
        mArrowPaint.setStrokeWidth(ScreenUtil.dip2px(ReHaApplication.getContext(), 1.5f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means this view receives none of the rest of the gesture,
        // so touches go elsewhere while there is no confirm button.
        if (mMetaData == null || mMetaData.confirmButton == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                // A tap moves less than 50 px on each axis; the button test uses the down position
                // with inclusive edges, so a press inside the button that is released just outside
                // it still counts.
                if (Math.abs(downX - upX) < 50 && Math.abs(downY - upY) < 50 &&
                        mMetaData.confirmButton.left <= downX &&
                        mMetaData.confirmButton.right >= downX &&
                        mMetaData.confirmButton.top <= downY &&
                        mMetaData.confirmButton.bottom >= downY &&
                        mOnContinueListener != null) {
                    mOnContinueListener.onContinue();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each text helper sets mTextPaint's size before drawing, so the description and the
        // button text do not affect each other's size.
        if (mMetaData != null) {
            if (mMetaData.target != null) {
                drawRect(canvas, mMetaData.target, mBorderPaint);
                if(mMetaData.bitmapTarget != null){
                    drawBitmapTarget(canvas, mMetaData.target, mMetaData.bitmapTarget);
                }
            }
            if (mMetaData.discription != null) {
                drawDiscription(canvas, mMetaData.discription, mTextPaint, mMetaData.discriptions);
            }
            if (mMetaData.confirmButton != null) {
                drawConfirmButton(canvas, mMetaData.confirmButton, mBorderPaint, mMetaData.confirmText, mTextPaint);
            }
            if(mMetaData.indicatorLine != null){
                drawAL(canvas,mMetaData.indicatorLine.left , mMetaData.indicatorLine.top, mMetaData.indicatorLine.right, mMetaData.indicatorLine.bottom);
            }
        }
    }

    private void drawBitmapTarget(Canvas canvas, Rect target, Bitmap bitmapTarget) {
        int width = bitmapTarget.getWidth();
        int height = bitmapTarget.getHeight();
        // Centering uses integer math: a 200 px wide target and a 100 px bitmap give 50 px on each
        // side, and a bitmap larger than the target gets a negative offset and extends past the
        // frame.
        int paddingHorizonal = (target.right - target.left - width) / 2;
        int paddingVertical = (target.bottom - target.top - height) / 2;
        canvas.drawBitmap(bitmapTarget, target.left + paddingHorizonal, target.top + paddingVertical, new Paint());
    }

    private void drawConfirmButton(Canvas canvas, Rect confirmButton, Paint mBorderPaint, String confirmText, Paint mTextPaint) {
        drawRect(canvas, confirmButton, mBorderPaint);
        drawText(canvas, confirmButton, confirmText, mTextPaint);
    }

    private void drawText(Canvas canvas, Rect rect, String text, Paint paint) {
        int height = rect.bottom - rect.top;
        int width = rect.right - rect.left;
        // Text size is half the box height, with integer division done first: a height of 81 gives
        // 40.
        float textSize = height / 2;
        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        Log.d(TAG, "fontMetrics.top=" + fontMetrics.top);
        Log.d(TAG, "fontMetrics.bottom=" + fontMetrics.bottom);
        Log.d(TAG, "fontMetrics.ascent=" + fontMetrics.ascent);
        Log.d(TAG, "fontMetrics.descent=" + fontMetrics.descent);

        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        // Centers the font's top-to-bottom box vertically; the baseline is half the height plus
        // half the font height minus the bottom metric, measured from rect.top.
        float baseY = height / 2f + fontHeight / 2 - fontMetrics.bottom;
        float textWidth = paint.measureText(text);
        float paddingLeft = (width - textWidth) / 2;
        canvas.drawText(text, rect.left + paddingLeft, rect.top + baseY, paint);

    }

    private void drawDiscription(Canvas canvas, Rect rect, Paint paint, String[] discriptions) {
        if (discriptions != null) {
            int num = discriptions.length;
            // Each line gets an equal integer share of the rectangle's height and text 4/5 of that
            // share: a 300 px rectangle with 3 lines gives lineHeight 100 and size 80, and line
            // i's baseline sits at the bottom of its share.
            int lineHeight = (rect.bottom - rect.top) / num;
            Log.d(TAG, "lineHeight=" + lineHeight);
            int textSize = lineHeight / 5 * 4;
            paint.setTextSize(textSize);
            for (int i = 0; i < num; i++) {
                String text = discriptions[i];
                float textWidth = paint.measureText(text);
                float left = rect.left + (rect.right - rect.left - textWidth) / 2;
                canvas.drawText(text, left, rect.top + lineHeight * (i + 1), paint);
            }

        }
    }

    private void drawRect(Canvas canvas, Rect confirmButton, Paint mBorderPaint) {
        canvas.drawRect(confirmButton, mBorderPaint);
    }

    /**
     * 设置要绘制的原始数据
     */
    public void setMetaData(MetaData metaData) {
        mMetaData = metaData;
        invalidate();
    }
    public void drawLine(Canvas  canvas,float fromX,float fromY ,float toX ,float toY){
        // The path goes out along the segment and is closed back to the start, and it is drawn
        // with the dashed frame paint.
        Path linePath = new Path();
        linePath.moveTo(fromX,fromY);
        linePath.lineTo(toX,toY);
        linePath.close();
        canvas.drawPath(linePath, mBorderPaint);
    }
    /**
     * Draws a shaft from (sx,sy) to (ex,ey) and a filled head at the tip. The direction vector is
     * rotated by plus and minus atan(L/H), scaled to the slant length, the square root of L
     * squared plus H squared, and subtracted from the tip. For (0,0) to (100,0) this gives offsets
     * (25,10) and (25,-10), so the base corners are (75,-10) and (75,10).
     */
    public  void drawAL(Canvas canvas, int sx, int sy, int ex, int ey) {
        double H = 25;      // 箭头高度
        double L = 10;      // 底边的一半
        double awrad = Math.atan(L / H);            // 箭头角度
        double arraow_len = Math.sqrt(L * L + H * H); //箭头的长度
        double[] arrXY_1 = rotateVec(ex - sx, ey - sy, awrad, true, arraow_len);
        double[] arrXY_2 = rotateVec(ex - sx, ey - sy, -awrad, true, arraow_len);
        double x_3 = ex - arrXY_1[0];           // (x3,y3)是第一端点
        double y_3 = ey - arrXY_1[1];
        double x_4 = ex - arrXY_2[0];          //(x4,y4)是第二端点
        double y_4 = ey - arrXY_2[1];

        Double X3 = new Double(x_3);
        // intValue truncates toward zero, so each corner can move by up to one pixel.
        int x3 = X3.intValue();
        Double Y3 = new Double(y_3);
        int y3 = Y3.intValue();
        Double X4 = new Double(x_4);
        int x4 = X4.intValue();
        Double Y4 = new Double(y_4);
        int y4 = Y4.intValue();
        // The shaft uses the dashed frame paint and the head uses mArrowPaint.
        canvas.drawLine(sx, sy, ex, ey,  mBorderPaint);
        Path triangle = new Path();
        triangle.moveTo(ex, ey);
        triangle.lineTo(x3, y3);
        triangle.lineTo(x4, y4);
        triangle.close();
        canvas.drawPath(triangle, mArrowPaint);
    }


    public double[] rotateVec(int px, int py, double ang, boolean isChLen, double newLen) {
        double[] mathstr = new double[2];
        // A 2D rotation of (px,py) by ang radians.
        double vx = px * Math.cos(ang) - py * Math.sin(ang);
        double vy = px * Math.sin(ang) + py * Math.cos(ang);

        // When isChLen is true, the rotated vector is rescaled to newLen with its direction kept;
        // results are written only in this branch, so with false both entries stay 0.
        if (isChLen) {
            double d = Math.sqrt(vx * vx + vy * vy);
            vx = vx / d * newLen;

            vy = vy / d * newLen;

            mathstr[0] = vx;
            mathstr[1] = vy;

        }
        return mathstr;
    }
    /**
     * Called from onTouchEvent for a tap that starts inside confirmButton.
     */
    public interface OnContinueListener{
        void onContinue();
    }

    /**
     * An inner, non-static class, so each instance is created through a MaskView instance, as in
     * maskView.new MetaData(). Its fields are read on every draw, so edits made after setMetaData
     * show on the next redraw.
     */
    public class MetaData {
        public Rect target;
        public Rect discription;
        public Rect confirmButton;
        public String confirmText;
        public String[] discriptions;
        public Bitmap bitmapTarget;
        /**
         * The rectangle's (left, top) is the arrow's start and (right, bottom) is its tip, so it
         * need not be a normalized rectangle.
         */
        public Rect indicatorLine;
    }
}
