/*
 * Shows a dialog without a title that closes on an outside tap; once setPicker runs, it holds a
 * BottomDialogPicker's view at the bottom of the screen.
 */
package com.dalteto.zhdc_mobile.widget.bottomdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 从屏幕底部弹出的对话框，内容为BottomDialogPicker
 */
public class BottomDialog extends Dialog {

    public BottomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }

    /**
     * 放入选择器，宽度占满、高度为屏幕的一半，贴底显示
     */
    public void setPicker(Context context, BottomDialogPicker picker) {
        setContentView(picker.getView());
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // Full width and half the screen height, for example 960 px on a 1920 px tall display,
            // on a transparent window background.
            int height = context.getResources().getDisplayMetrics().heightPixels / 2;
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
        }
    }
}
