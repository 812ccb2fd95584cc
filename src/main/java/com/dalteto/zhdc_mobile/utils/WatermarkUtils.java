/*
 * Copies a bitmap into a mutable ARGB_8888 bitmap and draws one line of antialiased text on the
 * copy, so the source bitmap is left untouched.
 */
package com.dalteto.zhdc_mobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;

/**
 * 图片水印
 */
public class WatermarkUtils {

    /**
     * 在图片的可变副本左下方写字。size、x、yFromBottom 以 dp 计，按图片铺满屏幕宽度时的比例换算成像素，
     * 所以大图上的字和屏幕上看到的比例一样。yFromBottom 是文字基线到底边的距离。
     */
    public static Bitmap addWatermark(Context context, Bitmap src, String text, int size, int color,
                                      int x, int yFromBottom) {
        if (src == null) return null;
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        // A null source gives null, and empty text still gives back the plain copy.
        if (text == null || text.isEmpty()) return result;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: density 3, a 1080 px wide screen and a 4000 px wide image give a unit of about
        // 11.1, so size 14 becomes about 155 px; Math.max avoids dividing by zero.
        float unit = dm.density * result.getWidth() / Math.max(1, dm.widthPixels);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size * unit);
        new Canvas(result).drawText(text, x * unit, result.getHeight() - yFromBottom * unit, paint);
        return result;
    }
}
