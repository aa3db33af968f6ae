/*
 * Draws a scaled diagram over an ImageView from the static tables in MetaData: point markers,
 * connecting lines, one text string for each key 2 to 13, and seven boxed labels keyed -1 to -7.
 * While drawing, onDraw rebuilds key_area, which maps each key to the screen rectangles that count
 * as hits for it. onTouchEvent records the down and up positions. It treats the gesture as a tap
 * when both axes moved less than TEXT_SIZE, then looks up the down position in key_area and
 * reports the key through DIYOnClickListener. Because key_area is filled only in onDraw, hit
 * lookups depend on a draw having happened first.
 */
package com.sec.health.health.patient.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.check.MetaData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CheckView extends ImageView {

    private static final String TAG = CheckView.class.getSimpleName();

    private MetaData.Point downPoint, upPoint;
    private Bitmap bitmap;
    private Paint mLinePaint;
    private Paint mTextPaint;
    private Paint mLabelBorderPaint;
    private int mHeight, mWidth;
    private DIYOnClickListener mDIYOnClickListener;
    /**
     * Starts at 30, but the constructor replaces it with a dimension resource in pixels; it sets
     * the text size and is also the tap tolerance used by isInArea.
     */
    private float TEXT_SIZE = 30;

    /**
     * Hit rectangles for each key, each stored as a Line whose point1 is the top-left corner and
     * point2 the bottom-right corner in view pixels; keys 2 to 13 get point and text boxes, and
     * keys -1 to -7 get one label box.
     */
    HashMap<Integer, ArrayList<MetaData.Line>> key_area = new HashMap<>();


    public CheckView(Context context) {
        this(context, null);
    }

    public void setDIYOnClickListener(DIYOnClickListener l) {
        mDIYOnClickListener = l;
    }

    public CheckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TEXT_SIZE = getResources().getDimensionPixelSize(R.dimen.checkview_txt_size);

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_point);
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(Color.parseColor("#8cb800"));

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(TEXT_SIZE);

        mLabelBorderPaint = new Paint();
        mLabelBorderPaint.setAntiAlias(true);
        mLabelBorderPaint.setStyle(Paint.Style.STROKE);
        mLabelBorderPaint.setStrokeWidth(1.5f);
        mLabelBorderPaint.setColor(Color.parseColor("#9f9f9f"));
    }



    /**
     * Returning true for every action, including ACTION_DOWN, keeps the rest of the gesture, and
     * so the ACTION_UP, coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPoint = new MetaData.Point(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                upPoint = new MetaData.Point(event.getX(), event.getY());
                if (isInArea()) {
                    Integer key = getAreaKey(downPoint);
                    // getAreaKey returns 0 when nothing matched, so 0 means no hit and is never
                    // reported.
                    if (key != 0 && mDIYOnClickListener != null) {
                        mDIYOnClickListener.onClick(key);
                    }
                }
                break;
        }

        return true;
    }

    /**
     * With TEXT_SIZE 30, a press at (100,100) released at (120,95) counts as a tap, but one
     * released at (131,100) does not.
     */
    private boolean isInArea() {
        return Math.abs(downPoint.x - upPoint.x) < TEXT_SIZE && Math.abs(downPoint.y - upPoint.y) < TEXT_SIZE;
    }

    /**
     * Keys 2 to 13 are searched before labels -1 to -7, so where boxes overlap the first matching
     * positive key wins; rectangle edges count as inside.
     */
    private Integer getAreaKey(MetaData.Point point) {
        for (int i = 2; i < 14; i++) {
            ArrayList<MetaData.Line> lines = key_area.get(i);
            for (MetaData.Line line : lines) {
                if (downPoint.x >= line.point1.x && downPoint.y >= line.point1.y &&
                        downPoint.x <= line.point2.x && downPoint.y <= line.point2.y) {
                    return i;
                }
            }
        }

        for (int i = -1; i > -8; i--) {
            ArrayList<MetaData.Line> lines = key_area.get(i);
            for (MetaData.Line line : lines) {
                if (downPoint.x >= line.point1.x && downPoint.y >= line.point1.y &&
                        downPoint.x <= line.point2.x && downPoint.y <= line.point2.y) {
                    return i;
                }
            }
        }

        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mHeight = getHeight();
        mWidth = getWidth();

        // MetaData coordinates are multiplied by view width over IMG_WIDTH; if the view is twice
        // IMG_WIDTH wide, a point at (100,50) is drawn at (200,100).
        float ratio = mWidth / (float) MetaData.IMG_WIDTH;

        // draw points
        for (int i = 2; i < 14; i++) {
            ArrayList<MetaData.Point> list = MetaData.points.get(i);

            // A fresh list for each key replaces the one from the previous draw, so hit boxes
            // follow the current size instead of piling up.
            ArrayList<MetaData.Line> lines = new ArrayList<>();

            for (MetaData.Point point : list) {
                // The point's hit box runs from 13 px above and left of the scaled marker corner
                // to 40 px below and right of it.
                lines.add(new MetaData.Line(new MetaData.Point(point.x * ratio - 13, point.y * ratio - 13),
                        new MetaData.Point(point.x * ratio + 40, point.y * ratio + 40)));
                drawPoint(point, canvas, ratio);
            }

            key_area.put(i, lines);
        }

        // draw lines
        for (MetaData.Line line : MetaData.lines.values()) {
            drawLine(line, canvas, ratio);
        }

        // draw text
        for (int i = 2; i < 14; i++) {
            drawText(i, MetaData.diseases.get(i), canvas, MetaData.lines.get(i), ratio);
        }

        // draw labels
        for (int i = 1; i < 8; i++) {
            float left = MetaData.CONTENT_MARGIN_LEFT;
            float top = MetaData.FIRST_LABEL_POSITION.y * ratio + (i - 1) * MetaData.LABEL_MARGIN_TOP + (i - 1) * (TEXT_SIZE + 3 + 9);
            int key = 0 - i;
            drawLabel(canvas, left, top, MetaData.diseases.get(key), key);
        }
    }

    private void drawPoint(MetaData.Point point, Canvas canvas, float ratio) {
        // The marker's top-left corner is placed at the scaled point.
        canvas.drawBitmap(bitmap, point.x * ratio, point.y * ratio, new Paint());
    }

    private void drawLine(MetaData.Line line, Canvas canvas, float ratio) {
        canvas.drawLine(line.point1.x * ratio, line.point1.y * ratio, line.point2.x * ratio, line.point2.y * ratio, mLinePaint);
    }

    private void drawText(Integer key, String txt, Canvas canvas, MetaData.Line line, float ratio) {
        float width = mTextPaint.measureText(txt);
        // Comparing the unscaled x with CONTENT_MARGIN_LEFT picks the side: a line starting at the
        // left margin gets text left-aligned at point1, and any other line gets text right-aligned
        // to end at point2, in both cases 5 px above the line.
        if (line.point1.x == MetaData.CONTENT_MARGIN_LEFT) {
            canvas.drawText(txt, line.point1.x * ratio, line.point1.y * ratio - 5, mTextPaint);
            key_area.get(key).add(new MetaData.Line(new MetaData.Point(line.point1.x * ratio - 13, line.point1.y * ratio - 40),
                    new MetaData.Point(line.point1.x * ratio + width + 13, line.point1.y * ratio + 40)));
        } else {
            canvas.drawText(txt, line.point2.x * ratio - width, line.point2.y * ratio - 5, mTextPaint);
            // On this side the hit box reaches 40 px above the line end but only 13 px below it,
            // and 13 px past the text's start.
            key_area.get(key).add(new MetaData.Line(new MetaData.Point(line.point2.x * ratio - width - 13, line.point2.y * ratio - 40),
                    new MetaData.Point(line.point2.x * ratio + 13, line.point2.y * ratio + 13)));
        }
    }

    private void drawLabel(Canvas canvas, float left, float top, String txt, Integer key) {
        float txt_width = mTextPaint.measureText(txt);
        // Box width is the text width plus twice LABEL_PADDING_HORIZONAL plus 3, and its height is
        // TEXT_SIZE + 15; text 100 px wide with padding 10 gives width 123.
        float right = left + MetaData.LABEL_PADDING_HORIZONAL * 2 + txt_width + 3;
        float bottom = top + 12 + TEXT_SIZE + 3;

        RectF rect = new RectF(left, top, right, bottom);
        canvas.drawRect(rect, mLabelBorderPaint);

        ArrayList<MetaData.Line> list = new ArrayList<>();
        list.add(new MetaData.Line(new MetaData.Point(left, top), new MetaData.Point(right, bottom)));
        // put replaces any earlier list, so each label key holds exactly this one rectangle.
        key_area.put(key, list);

        // The baseline sits TEXT_SIZE + 4.5 below the top, which leaves 10.5 px to the box bottom,
        // and 1.5 px past the left padding.
        canvas.drawText(txt, left + MetaData.LABEL_PADDING_HORIZONAL + 1.5f, top + 3 + TEXT_SIZE + 3 - 1.5f, mTextPaint);
    }

    /**
     * Receives the matched key: 2 to 13 for points and their texts, -1 to -7 for labels.
     */
    public interface DIYOnClickListener {
        void onClick(Integer key);
    }
}
