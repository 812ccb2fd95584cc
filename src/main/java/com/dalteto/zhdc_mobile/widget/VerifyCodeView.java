/*
 * Shows a four-digit random code as tilted, colored, slightly offset characters crossed by four
 * random lines. generate fills the code and every drawing parameter at once, and onDraw only reads
 * them, so the picture stays the same across redraws until refresh, which a click also triggers.
 * getVerifyCodeStr returns the code currently shown.
 */
package com.dalteto.zhdc_mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * 图形验证码：随机生成4位数字，字符带随机颜色、倾斜和干扰线；点击换一张
 */
public class VerifyCodeView extends View {

    private static final int CODE_LENGTH = 4;
    private static final int LINE_COUNT = 4;

    private final Random mRandom = new Random();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mCode;
    private final float[] mCharRotate = new float[CODE_LENGTH];
    private final float[] mCharOffsetY = new float[CODE_LENGTH];
    private final int[] mCharColor = new int[CODE_LENGTH];
    /**
     * The values lie in [0,1) and are multiplied by width and height at draw time, so the lines
     * follow size changes.
     */
    private final float[] mLines = new float[LINE_COUNT * 4];//比例坐标 x0,y0,x1,y1
    private final int[] mLineColor = new int[LINE_COUNT];

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint.setFakeBoldText(true);
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        // A click regenerates the code; generate also runs here, so mCode is never null when
        // onDraw reads it.
        setOnClickListener(v -> refresh());
        generate();
    }

    public String getVerifyCodeStr() {
        return mCode;
    }

    /**
     * 重新生成验证码并重绘
     */
    public void refresh() {
        generate();
        invalidate();
    }

    private void generate() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            // One digit per step, so the code always has exactly CODE_LENGTH characters, leading
            // zeros included.
            builder.append(mRandom.nextInt(10));
            // Rotation is -20..20 degrees, and the vertical offset is -0.15..0.15 of the view
            // height.
            mCharRotate[i] = mRandom.nextInt(41) - 20;
            mCharOffsetY[i] = mRandom.nextFloat() * 0.3f - 0.15f;
            mCharColor[i] = randomDarkColor();
        }
        mCode = builder.toString();
        for (int i = 0; i < mLines.length; i++) {
            mLines[i] = mRandom.nextFloat();
        }
        for (int i = 0; i < LINE_COUNT; i++) {
            mLineColor[i] = randomDarkColor();
        }
    }

    private int randomDarkColor() {
        // Each channel stays below 150.
        return Color.rgb(mRandom.nextInt(150), mRandom.nextInt(150), mRandom.nextInt(150));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawColor(Color.parseColor("#eef1f6"));
        float cellWidth = (float) width / CODE_LENGTH;
        // Each character gets an equal cell, and the text size is 70% of the smaller of cell width
        // and view height; for example, 200x60 gives cells of 50 and a size of 35.
        mTextPaint.setTextSize(Math.min(cellWidth, height) * 0.7f);
        for (int i = 0; i < CODE_LENGTH; i++) {
            String ch = String.valueOf(mCode.charAt(i));
            float x = cellWidth * i + (cellWidth - mTextPaint.measureText(ch)) / 2;
            // Centers the glyph vertically, then adds the random offset; the rotation pivots on
            // the cell center, and save/restore keeps it from affecting the next character.
            float y = height / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2 + mCharOffsetY[i] * height;
            mTextPaint.setColor(mCharColor[i]);
            canvas.save();
            canvas.rotate(mCharRotate[i], cellWidth * i + cellWidth / 2, height / 2f);
            canvas.drawText(ch, x, y, mTextPaint);
            canvas.restore();
        }
        for (int i = 0; i < LINE_COUNT; i++) {
            mLinePaint.setColor(mLineColor[i]);
            // Lines are drawn after the digits, so they cross over them.
            canvas.drawLine(mLines[i * 4] * width, mLines[i * 4 + 1] * height,
                    mLines[i * 4 + 2] * width, mLines[i * 4 + 3] * height, mLinePaint);
        }
    }
}
