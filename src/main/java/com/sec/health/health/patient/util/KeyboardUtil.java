/*
 * Wraps InputMethodManager to hide or show the soft keyboard, either for one view or for a whole
 * activity window.
 */
package com.sec.health.health.patient.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘的工具方法，隐藏、显示。
 * @see KeyboardUtil#hideForce(Activity)
 */
public class KeyboardUtil {

	private final static String TAG = KeyboardUtil.class.getSimpleName();
	public static void hide(Context context,View v) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the given view's window token with flags 0, so v must be attached to the window
		// that holds the keyboard.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
	}

	public static void show(Context context,View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	public static boolean isShow(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.isActive();
	}

	public static void hideForce(Activity mActivity){
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Takes the decor view's token, so it works whichever view has focus; HIDE_NOT_ALWAYS
		// leaves a keyboard alone that was opened with SHOW_FORCED, as show does.
		imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void hide(Context context) {
		Log.d(TAG, "isShow(context)==" + isShow(context));
		// isShow only says an input method is active, not that the keyboard is up: hide it from the
		// activity's window instead of toggling it.
		if (isShow(context) && context instanceof Activity) {
			hideForce((Activity) context);
		}
	}
}
