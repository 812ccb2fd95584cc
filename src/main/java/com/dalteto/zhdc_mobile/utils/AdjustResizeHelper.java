/*
 * Shrinks the activity's root content view to the visible window height while the soft keyboard
 * covers more than a quarter of the screen, and restores full height once it hides. attach creates
 * a helper that registers a global layout listener on that view. On each layout pass the helper
 * measures the visible frame and rewrites the view's layout height only when that measurement has
 * changed.
 */
package com.dalteto.zhdc_mobile.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

public class AdjustResizeHelper {
    private View contentView;
    private int previousHeight;
    private FrameLayout.LayoutParams contentLayoutParams;

    public static void attach(Activity activity) {
        new AdjustResizeHelper(activity);
    }

    private AdjustResizeHelper(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);//要改变目标

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this::onGlobalLayout);//添加监听

        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void onGlobalLayout() {
        int currentHeight = computeVisibleHeight();
        // previousHeight starts at 0, so the first layout pass always sets a height. Example: with
        // a root of 2000 px and a visible frame of 1200 px, 800 px is covered, which is above 500,
        // so the height becomes 1200. With a visible frame of 1900 px, only 100 px is covered, so
        // the height goes back to 2000.
        if (currentHeight != previousHeight) {//减少次数
            int height = contentView.getRootView().getHeight();
            int keyboardHeight = height - currentHeight;
            if (keyboardHeight > (height / 4)) {
                // 键盘出现
                contentLayoutParams.height = height - keyboardHeight;
            } else {
                // 键盘回退
                contentLayoutParams.height = height;
            }
            // Editing the params object alone does not resize the view; requestLayout makes the
            // new height take effect.
            contentView.requestLayout();//重绘
            previousHeight = currentHeight;
        }
    }

    private int computeVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }
}
