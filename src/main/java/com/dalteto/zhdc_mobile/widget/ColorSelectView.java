/*
 * Draws a filled circle centred in the view, with a border ring when checked. Fill colour, border
 * colour, radius and the checked state come from XML attributes, with defaults used when they are
 * absent. The paints are built once from those values after the attributes are read. Measuring
 * gives 20dp on each side unless the parent fixes or limits the size. setCheck toggles the ring
 * and requests a redraw.
 */
package com.dalteto.zhdc_mobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dalteto.mobile.pjcd.cmms.live.R;

public class ColorSelectView extends View {

    private final int defaultFillColor = Color.parseColor("#f72727");// 默认填充颜色 红色
    private final int defaultStrokeColor = Color.parseColor("#ffffff");// 默认描边颜色 白色

    /**
     * Passed straight to getDimension as its fallback, so this is 10 pixels, not 10dp.
     */
    private final int defaultRadius = 10;//默认半径
    private final int strokeWidth = 4;//描边宽度

    private Context context;
    private float radius;//半径, 单位px
    private int fillColor;//填充颜色
    private int strokeColor;//描边颜色
    private boolean checked;//是否被选中
    private Paint strokePaint;//描边画笔
    private Paint fillPaint;//填充画笔

    public ColorSelectView(Context context) {
        this(context,null);
    }

    public ColorSelectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ColorSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        // The indexes below are positions in R.styleable.ColorSelectView, named by aapt.
        TypedArray typedArray=context.getTheme().obtainStyledAttributes(attrs,R.styleable.ColorSelectView,defStyleAttr,0);
        fillColor=typedArray.getColor(R.styleable.ColorSelectView_circleFillColor,defaultFillColor);
        strokeColor=typedArray.getColor(R.styleable.ColorSelectView_circleBorderColor,defaultStrokeColor);
        radius=typedArray.getDimension(R.styleable.ColorSelectView_circleRadius,defaultRadius);
        // Defaults to true, so the border shows unless the layout sets this attribute to false.
        checked=typedArray.getBoolean(R.styleable.ColorSelectView_circleIsChecked,true);
        typedArray.recycle();
        // Must run after the attributes are read, since the paints copy fillColor and strokeColor
        // at this point.
        initPaints();
    }

    private void initPaints() {
        strokePaint=new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);

        fillPaint=new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setAntiAlias(true);
    }

    private int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 20dp gives
        // 30.5, which becomes 30.
        return ((int)(dp * context.getResources().getDisplayMetrics().density + 0.5f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width=measureSize(widthMeasureSpec,true);
        int height=measureSize(heightMeasureSpec,false);
        setMeasuredDimension(width,height);
    }

    private int measureSize(int measureSpec,boolean isWidth) {
        int mode= MeasureSpec.getMode(measureSpec);
        int size=MeasureSpec.getSize(measureSpec);

        switch (mode){
            case MeasureSpec.EXACTLY:
                break;
            // Wrap content takes the 20dp default, or the parent's limit when that is smaller.
            case MeasureSpec.AT_MOST:
                size=Math.min(dpToPx(context,20f),size);
                break;
            // In unspecified mode the given size is ignored and the 20dp default is used.
            default:
                size=dpToPx(context,20f);
                break;
        }
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is used as given and is not limited by the measured width or height.
        canvas.drawCircle(getMeasuredWidth()/2,getMeasuredHeight()/2,radius,fillPaint);
        if (checked) {
            // The 4px stroke is centred on the path, so with radius 10 the ring spans 7 to 11
            // pixels from the centre.
            canvas.drawCircle(getMeasuredWidth()/2,getMeasuredHeight()/2,radius-1,strokePaint);
        }
    }

    public void setCheck(boolean check) {
        this.checked = check;
        // invalidate makes onDraw run again, so the ring appears or disappears without a new
        // layout pass.
        invalidate();
    }


}
