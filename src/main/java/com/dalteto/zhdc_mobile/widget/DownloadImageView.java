/*
 * Keeps a download progress value and a downloadable flag for an image view. setProgress animates
 * progress from its current value to the target over 300 ms and redraws on each frame. A target of
 * exactly 1 clears the flag. setDownloadable sets progress straight to 0 or 1 to match the flag. A
 * fill paint in the mask_layer_bg colour is prepared at construction, while drawing is left to the
 * image view.
 */
package com.dalteto.zhdc_mobile.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

import com.dalteto.mobile.pjcd.cmms.live.R;

public class DownloadImageView extends AppCompatImageView {
    private float progress = 0.0f;
    private boolean downloadable = true;

    private Paint maskPaint;

    public DownloadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        maskPaint = new Paint();

        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(getResources().getColor(R.color.mask_layer_bg));
    }

    public DownloadImageView(Context context) {
        this(context,null);
    }

    public DownloadImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setProgress(float progressValue){
        Log.e("progressValue:","---" + progressValue);
        // Only an exact target of 1 marks the download finished, and the flag changes at once,
        // before the animation reaches 1.
        if (progressValue == 1) {
            downloadable = false;
        }

        // Each call starts a new animator from the current progress, so a later call continues
        // from wherever earlier frames left it.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(progress, progressValue );
        valueAnimator.setDuration(300).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }

    public void setDownloadable(boolean downloadable){
        // false means the download is done, so progress is set to full. true resets progress to
        // zero, with no animation either way.
        if (!downloadable) {
            this.downloadable = false;
            progress = 1;
            invalidate();
        }else {
            this.downloadable = true;
            progress = 0;
            invalidate();
        }
    }

    public boolean isDownloadable(){
        return downloadable;
    }
}
