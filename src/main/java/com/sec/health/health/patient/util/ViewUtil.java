/*
 * Draws a view into a new bitmap of its current size; before layout, a zero size makes
 * createBitmap throw.
 */
package com.sec.health.health.patient.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ViewUtil {

    /**
     * 截取控件当前显示的内容
     */
    public static Bitmap printScreen(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
