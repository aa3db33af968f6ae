/*
 * An ImageView on which the user taps to place up to three dots, drags any placed dot, and reads
 * the angle formed at the first dot. onTouchEvent works as a small state machine. A press either
 * creates the next missing dot or, if it lands within 30 px of a placed dot, selects that dot, and
 * later moves drag it until the finger lifts. onDraw paints the image, the dots, a line from the
 * first dot to each other dot and, once all three exist, the angle from calculateDegree written
 * beside the first dot. Dots are only created in order (first, second, third), so a later dot
 * never exists without the earlier ones.
 */
package com.sec.health.health.patient.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.sec.health.health.patient.util.Log;

import java.text.DecimalFormat;

public class MeasureView extends ImageView {

    private final String TAG = MeasureView.class.getSimpleName();

    /**
     * Vertex of the measured angle; both drawn lines start here. Null until the first press.
     */
    private Point mOriginPoint; // 坐标原点
    private Point mSecondPoint;
    private Point mThirdPoint;

    /**
     * STATE_RELOCATION means a press grabbed an existing dot, and moves drag the dot named by
     * mCurrentDot.
     */
    private final int STATE_INITIAL = 0;
    private final int STATE_RELOCATION = 1;

    private int mCurrentState = STATE_INITIAL;
    /**
     * 1, 2 or 3 for the origin, second or third dot while relocating, 0 otherwise.
     */
    private int mCurrentDot = 0;

    /**
     * Reused for every press; holds the coordinates of the latest ACTION_DOWN for the hit tests
     * below.
     */
    private Point mLastDownPoint = new Point();

    /**
     * mDotPaint strokes both the dot rings and the connecting lines; mTextPaint draws only the
     * angle text.
     */
    private Paint mDotPaint;
    private Paint mTextPaint;

    public MeasureView(Context context) {
        this(context, null);
    }

    public MeasureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so the paints are set up whichever way the view is
     * inflated or built.
     */
    public MeasureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDotPaint = new Paint();
        mTextPaint = new Paint();
        mDotPaint.setAntiAlias(true);
        mDotPaint.setStyle(Paint.Style.STROKE);
        mDotPaint.setStrokeWidth(4);
        // Resting dot color; presses switch to a darker shade and ACTION_UP or ACTION_CANCEL set
        // this one back.
        mDotPaint.setColor(Color.parseColor("#9fbe3b"));

        mTextPaint.setAntiAlias(true); // 消除锯齿
        mTextPaint.setTextSize(22);
        mTextPaint.setColor(Color.RED);
    }

    /**
     * Mutable coordinate pair in view pixels. Dots are edited in place during drags rather than
     * replaced.
     */
    public class Point {
        public float x;
        public float y;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        switch (event.getAction()) {

            // Treated like ACTION_UP: drop any selection, restore the resting color and redraw.
            case MotionEvent.ACTION_CANCEL:
                Log.d(TAG, "action:::cancel");
                mDotPaint.setColor(Color.parseColor("#9fbe3b"));
                mCurrentState = STATE_INITIAL;
                mCurrentDot = 0;
                invalidate();
                result = true;
                break;

            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "action:::down");
                mLastDownPoint.x = event.getX();
                mLastDownPoint.y = event.getY();
                // The darker color marks a press in progress. ACTION_UP and ACTION_CANCEL end the
                // press and restore the lighter color.
                mDotPaint.setColor(Color.parseColor("#7f9e1b"));
                // The first press anywhere creates the origin. Nothing is selected, so moves in
                // this gesture leave it where it landed.
                if (mOriginPoint == null) {
                    mOriginPoint = new Point();
                    mOriginPoint.x = event.getX();
                    mOriginPoint.y = event.getY();
                    invalidate();
                    result = true;
                } else {
                    // Hit test by squared distance against a 30 px radius, which avoids a square
                    // root. A press 20 px right and 20 px below the dot gives 400 + 400 = 800 <
                    // 900 and hits; at 25 and 25 it gives 1250 and misses. The origin is tested
                    // first, so it wins when dots overlap.
                    if (Math.pow(mLastDownPoint.x - mOriginPoint.x, 2)
                            + Math.pow(mLastDownPoint.y - mOriginPoint.y, 2) < 30 * 30) {
                        mCurrentState = STATE_RELOCATION;
                        mCurrentDot = 1;
                        // The grabbed dot snaps to the press point at once, rather than keeping
                        // its offset from the finger.
                        mOriginPoint.x = mLastDownPoint.x;
                        mOriginPoint.y = mLastDownPoint.y;
                        invalidate();
                        result = true;
                    } else {
                        // Reached only when the origin exists and was not hit, so the second dot
                        // is always created after the first.
                        if (mSecondPoint == null) {
                            mSecondPoint = new Point();
                            mSecondPoint.x = mLastDownPoint.x;
                            mSecondPoint.y = mLastDownPoint.y;
                            invalidate();
                            result = true;
                        } else {
                            if (Math.pow(mLastDownPoint.x - mSecondPoint.x, 2)
                                    + Math.pow(mLastDownPoint.y - mSecondPoint.y, 2) < 30 * 30) {
                                mCurrentState = STATE_RELOCATION;
                                mCurrentDot = 2;
                                mSecondPoint.x = mLastDownPoint.x;
                                mSecondPoint.y = mLastDownPoint.y;
                                invalidate();
                                result = true;
                            } else {
                                // The third dot needs both earlier dots and a press that hits
                                // neither of them, which guarantees onDraw a complete triangle.
                                if (mThirdPoint == null) {
                                    mThirdPoint = new Point();
                                    mThirdPoint.x = mLastDownPoint.x;
                                    mThirdPoint.y = mLastDownPoint.y;
                                    invalidate();
                                    result = true;
                                } else {
                                    if (Math.pow(mLastDownPoint.x - mThirdPoint.x, 2)
                                            + Math.pow(mLastDownPoint.y - mThirdPoint.y, 2) < 30 * 30) {
                                        mCurrentState = STATE_RELOCATION;
                                        mCurrentDot = 3;
                                        mThirdPoint.x = mLastDownPoint.x;
                                        mThirdPoint.y = mLastDownPoint.y;
                                        invalidate();
                                        result = true;
                                    } else {
                                        // All three dots exist and the press hit none of them. The
                                        // event goes to ImageView. If that returns false, the rest
                                        // of this gesture is not delivered here, so no dot is
                                        // shown pressed.
                                        mDotPaint.setColor(Color.parseColor("#9fbe3b"));
                                        result = super.onTouchEvent(event);
                                    }
                                }
                            }
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                Log.d(TAG, "action:::move");
                Log.d(TAG, "action:::move:::point.x=" + event.getX() + "    point.y=" + event.getY());
                // Moves within 15 px of any edge are consumed but ignored. A dragged dot's center
                // therefore stays at least 15 px inside the view, which is the radius of its outer
                // ring.
                if (event.getX() > this.getWidth() - 15 || event.getX() < 15
                        || event.getY() > this.getHeight() - 15 || event.getY() < 15) {
                    result = true;
                } else {
                    if (mCurrentState == STATE_RELOCATION) {
                        switch (mCurrentDot) {
                            case 1:
                                mOriginPoint.x = event.getX();
                                mOriginPoint.y = event.getY();
                                invalidate();
                                result = true;
                                break;
                            case 2:
                                mSecondPoint.x = event.getX();
                                mSecondPoint.y = event.getY();
                                invalidate();
                                result = true;
                                break;
                            case 3:
                                mThirdPoint.x = event.getX();
                                mThirdPoint.y = event.getY();
                                invalidate();
                                result = true;
                                break;
                            default:
                                result = true;
                                break;
                        }
                    } else {
                        // Moves that belong to a press which created a dot rather than grabbing
                        // one are consumed without changing anything.
                        result = true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                Log.d(TAG, "action:::up");
                mDotPaint.setColor(Color.parseColor("#9fbe3b"));
                mCurrentState = STATE_INITIAL;
                mCurrentDot = 0;
                invalidate();
                result = true;
                break;

            // Any other action value goes to ImageView. This includes pointer events from a second
            // finger, since getAction() keeps their pointer index bits.
            default:
                result = super.onTouchEvent(event);
                break;
        }

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the dots, lines and text land on top of it.
        super.onDraw(canvas);

        if (mOriginPoint != null) {
            drawPoint(canvas, mOriginPoint);
        }
        if (mSecondPoint != null) {
            drawPoint(canvas, mSecondPoint);
            // mOriginPoint is non-null here because the second dot only exists after the first.
            drawLine(canvas, mOriginPoint, mSecondPoint);
        }
        if (mThirdPoint != null) {
            drawPoint(canvas, mThirdPoint);
            drawLine(canvas, mOriginPoint, mThirdPoint);
            // The angle is placed beside the vertex, and is recomputed on every draw, so it
            // follows dots while they are dragged.
            drawDegree(canvas, mOriginPoint,
                    calculateDegree(mOriginPoint, mSecondPoint, mThirdPoint));
        }
    }

    // 画点
    private void drawPoint(Canvas canvas, Point tempPoint) {
        // Two concentric rings of radius 8 and 15 around the point. The 15 px outer ring matches
        // the edge margin used in ACTION_MOVE.
        RectF mRectF = new RectF(tempPoint.x - 8, tempPoint.y - 8, tempPoint.x + 8, tempPoint.y + 8);
        RectF bRectF = new RectF(tempPoint.x - 15, tempPoint.y - 15, tempPoint.x + 15, tempPoint.y + 15);

        // A full 360-degree sweep with useCenter false and a STROKE paint draws a plain circle
        // outline.
        canvas.drawArc(mRectF, 0, 360, false, mDotPaint);
        canvas.drawArc(bRectF, 0, 360, false, mDotPaint);
    }

    // 画线
    private void drawLine(Canvas canvas, Point tempStartPoint, Point tempStopPoint) {

        canvas.drawLine(tempStartPoint.x, tempStartPoint.y, tempStopPoint.x, tempStopPoint.y,
                mDotPaint);
    }

    // 在原点画角度
    private void drawDegree(Canvas canvas, Point tempOriginPoint, String degreeStr) {

        // The text baseline sits 20 px right of the vertex, clear of the 15 px ring, and 11 px
        // below it.
        canvas.drawText(degreeStr, tempOriginPoint.x + 20, tempOriginPoint.y + 11, mTextPaint);
    }

    /**
     * 计算角度
     */
    private String calculateDegree(Point OriginPoint, Point pointA, Point pointB) {
        // Law of cosines on squared side lengths: cos(angle at origin) = (|OA|² + |OB|² − |AB|²) /
        // (2·|OA|·|OB|). For origin (0,0), A (10,0) and B (0,10): (100 + 100 − 200) / (2·10·10) =
        // 0, acos gives π/2, and the result is "90.00". If A or B sits exactly on the origin the
        // division is 0/0 and Math.acos returns NaN.
        double degree = 0.00;

        double AToOrigin = Math.pow(OriginPoint.x - pointA.x, 2)
                + Math.pow(OriginPoint.y - pointA.y, 2);
        double BToOrigin = Math.pow(OriginPoint.x - pointB.x, 2)
                + Math.pow(OriginPoint.y - pointB.y, 2);
        double AToB = Math.pow(pointA.x - pointB.x, 2) + Math.pow(pointA.y - pointB.y, 2);
        double temp = (AToOrigin + BToOrigin - AToB)
                / (2 * Math.sqrt(AToOrigin) * Math.sqrt(BToOrigin));
        double radian = Math.acos(temp);

        // The "#0.00" pattern always gives two decimals and at least one integer digit, so 7.5
        // becomes "7.50".
        DecimalFormat format = new DecimalFormat("#0.00");
        degree = Math.toDegrees(radian);
        return format.format(degree);
    }

    /**
     * Only nulls the dots. The view shows the empty state on its next draw, and the next press
     * creates a new origin.
     */
    public void clear(){
        mOriginPoint = null;
        mSecondPoint = null;
        mThirdPoint = null;
    }
}
