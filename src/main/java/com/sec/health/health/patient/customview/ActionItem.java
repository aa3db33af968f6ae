/*
 * Holds one entry of the title-bar popup: its title and the icon drawable, which is resolved from
 * a resource id once, at construction, with the given context.
 */
package com.sec.health.health.patient.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * 标题栏弹窗中的一项：标题和图标
 */
public class ActionItem {
    public CharSequence mTitle;
    public Drawable mDrawable;

    public ActionItem(Context context, CharSequence title, int drawableId) {
        mTitle = title;
        mDrawable = ContextCompat.getDrawable(context, drawableId);
    }
}
