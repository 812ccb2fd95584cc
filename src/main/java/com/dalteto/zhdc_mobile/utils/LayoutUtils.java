/*
 * Compensates for content drawn behind a transparent status bar. shouldAdjustLayout decides
 * whether the window needs it, and adjustLayout pads the root view by the height from
 * StatusBarUtils.
 */
package com.dalteto.zhdc_mobile.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * 透明状态栏下的布局调整
 */
public class LayoutUtils {

    /** 内容会画到状态栏下面（5.0 起的透明状态栏，且状态栏未隐藏）时需要调整 */
    public static boolean shouldAdjustLayout(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    /** 给根布局加上状态栏高度的顶部内边距 */
    public static void adjustLayout(View view) {
        if (view == null) return;
        // Adds to the existing top padding, so calling this twice on one view pads it twice.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + StatusBarUtils.getStatusBarHeight(view.getContext()),
                view.getPaddingRight(), view.getPaddingBottom());
    }
}
