package com.dalteto.zhdc_mobile.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕适配与单位换算
 */
public class DensityUtils {

    private DensityUtils() {
    }

    /**
     * Scales the context's display metrics so that the screen width is designWidthDp dp. Font
     * scaling keeps the user's ratio.
     */
    public static void setDensity(Context context, int designWidthDp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float fontScale = dm.scaledDensity / dm.density;
        float density = dm.widthPixels / (float) designWidthDp;
        dm.density = density;
        dm.scaledDensity = density * fontScale;
        dm.densityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * density);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
