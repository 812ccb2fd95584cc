/*
 * Hides the soft keyboard from the window that holds the given view, and does nothing when the
 * input method service is unavailable. Flag 0 adds no extra hide conditions.
 */
package com.dalteto.zhdc_mobile.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 隐藏软键盘
 * hideKeyboard
 */
public final class KeyboardUtils {
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
