/*
 * Draws a horizontal bar in which the reached part, an integer percentage and the unreached part
 * follow one another along the vertical center. setMax and setProgress keep mMax above 0 and
 * progress within 0..mMax, and onDraw relies on both for its divisions.
 */
package com.dalteto.zhdc_mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带百分比数字的进度条：已完成部分、百分比文字、未完成部分依次排在一行
 */
public class NumberProgressBar extends View {

    private static final int REACHED_COLOR = Color.parseColor("#3f7ff3");
    private static final int UNREACHED_COLOR = Color.parseColor("#d8d8d8");

    private int mMax = 100;
    private int mProgress = 0;
    private final float mBarHeight;
    private final float mTextOffset;//文字两侧留白
    private final Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mBarHeight = 2 * density;
        mTextOffset = 3 * density;
        mReachedPaint.setColor(REACHED_COLOR);
        mUnreachedPaint.setColor(UNREACHED_COLOR);
        mTextPaint.setColor(REACHED_COLOR);
        mTextPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(int max) {
        // Non-positive values are ignored, so mMax stays above 0 and onDraw never divides by zero;
        // a lower max also pulls progress down.
        if (max > 0) {
            mMax = max;
            if (mProgress > mMax) {
                mProgress = mMax;
            }
            invalidate();
        }
    }

    public void setProgress(int progress) {
        // Clamped to 0..mMax; for example, 150 with a max of 100 becomes 100.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits the larger of text height and bar height plus vertical padding; resolveSize lets an
        // exact or at-most spec override this.
        int textHeight = (int) Math.ceil(mTextPaint.descent() - mTextPaint.ascent());
        int height = Math.max(textHeight, (int) mBarHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division truncates, so 1 of 3 shows 33%.
        String text = mProgress * 100 / mMax + "%";
        float textWidth = mTextPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        float barTop = centerY - mBarHeight / 2;
        float barBottom = centerY + mBarHeight / 2;

        // Width left for the bar after the text and both gaps. Example: 300 px wide, no padding,
        // text 30 and gap 6 leave 258, so at 50% the reached part ends at 129, the text starts at
        // 135 and the unreached part starts at 171.
        float available = right - left - textWidth - mTextOffset * 2;
        float reachedEnd = left + Math.max(0, available) * mProgress / mMax;
        if (reachedEnd > left) {
            canvas.drawRect(left, barTop, reachedEnd, barBottom, mReachedPaint);
        }
        // At zero progress the text starts at the left edge with no leading gap.
        float textStart = mProgress > 0 ? reachedEnd + mTextOffset : left;
        // Moves the baseline so the text box is centered on centerY.
        float textBaseline = centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(text, textStart, textBaseline, mTextPaint);
        float unreachedStart = textStart + textWidth + mTextOffset;
        // Skipped when the text already reaches the right edge.
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, barTop, right, barBottom, mUnreachedPaint);
        }
    }
}
