// Stand-in for the iOS-style switch (com.sevenheaven.iosswitch.ShSwitchView): a rounded track with
// a knob, toggled by a click; a click reports the new state to the listener, setOn does not.
package com.sevenheaven.iosswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a rounded track and a knob whose colour and side follow mIsOn; a click flips the state and
 * tells the listener, while setOn only stores the state and redraws.
 */
public class ShSwitchView extends View {

    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(boolean isOn);
    }

    private static final int COLOR_ON = Color.parseColor("#4CD964");
    private static final int COLOR_OFF = Color.parseColor("#D6D6D6");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mIsOn;
    private OnSwitchStateChangeListener mListener;

    public ShSwitchView(Context context) {
        this(context, null);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        setOn(!mIsOn);
        if (mListener != null) {
            mListener.onSwitchStateChange(mIsOn);
        }
        return super.performClick();
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        mListener = listener;
    }

    public void setOn(boolean on) {
        mIsOn = on;
        invalidate();
    }

    public boolean isOn() {
        return mIsOn;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2f;
        mRect.set(0, 0, getWidth(), height);
        mPaint.setColor(mIsOn ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        float knobX = mIsOn ? getWidth() - radius : radius;
        canvas.drawCircle(knobX, radius, radius - height * 0.06f, mPaint);
    }
}
