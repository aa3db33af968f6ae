package com.sec.health.health.patient.customview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CheckViewTest {
    private final ArrayList<Integer> keys = new ArrayList<>();

    private void tap(CheckView view, float x, float y, float upX) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, upX, y, 0));
    }

    @Test
    public void tapReportsTheKeyOfTheAreaUnderThePress() {
        CheckView view = new CheckView(RuntimeEnvironment.getApplication());
        view.setDIYOnClickListener(new CheckView.DIYOnClickListener() {
            @Override
            public void onClick(Integer key) {
                keys.add(key);
            }
        });
        // 720 px wide: the design's own scale, so MetaData coordinates apply as they are.
        view.layout(0, 0, 720, 1010);
        view.draw(new Canvas(Bitmap.createBitmap(720, 1010, Bitmap.Config.ARGB_8888)));

        tap(view, 360, 90, 360);      // key 2's point at (355,80)
        tap(view, 60, 600, 60);       // first label, key -1, at y 587
        tap(view, 700, 1000, 700);    // no area: nothing reported
        tap(view, 360, 90, 380);      // drifts 20 px, more than the 15 px text size: not a tap
        assertEquals(Arrays.asList(2, -1), keys);
    }
}
