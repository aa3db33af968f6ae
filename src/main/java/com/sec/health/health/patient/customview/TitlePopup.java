/*
 * A popup menu shown below an anchor view. addAction appends a row with an icon and white text to
 * a vertical LinearLayout and captures that row's index. Clicking a row dismisses the popup, then
 * passes the ActionItem and its index to the listener set through setItemOnClickListener. That
 * listener must be set before any row can be clicked, because the click calls it directly.
 */
package com.sec.health.health.patient.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 标题栏“+”按钮下方弹出的菜单，点一项即关闭并回调该项及其序号
 */
public class TitlePopup extends PopupWindow {
    private final LinearLayout mContainer;
    private OnItemOnClickListener mItemOnClickListener;

    public TitlePopup(Context context, int width, int height) {
        super(context);
        setWidth(width);
        setHeight(height);
        // Focusable together with outside-touchable lets a tap outside the popup dismiss it. The
        // background is a translucent dark colour.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e0333333")));
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        setContentView(mContainer);
    }

    public void addAction(final ActionItem action) {
        // The index equals the number of rows already added, so rows are numbered 0, 1, 2 in the
        // order they are added.
        final int position = mContainer.getChildCount();
        // 12dp in pixels, used for the padding and for the gap between icon and text. The right
        // padding is doubled.
        int padding = (int) (12 * mContainer.getResources().getDisplayMetrics().density);
        TextView item = new TextView(mContainer.getContext());
        item.setPadding(padding, padding, padding * 2, padding);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setCompoundDrawablesWithIntrinsicBounds(action.mDrawable, null, null, null);
        item.setCompoundDrawablePadding(padding);
        item.setText(action.mTitle);
        item.setTextColor(Color.WHITE);
        item.setTextSize(16);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the listener runs, so a listener that opens
                // another screen or popup does not stack on top of this one.
                dismiss();
                mItemOnClickListener.onItemClick(action, position);
            }
        });
        mContainer.addView(item);
    }

    public void setItemOnClickListener(OnItemOnClickListener listener) {
        mItemOnClickListener = listener;
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }
}
