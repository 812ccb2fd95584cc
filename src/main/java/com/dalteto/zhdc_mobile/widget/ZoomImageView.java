/*
 * Displays a drawable through an image matrix that the user can pinch-zoom, drag and double-tap.
 * The first global layout with a drawable fits the image to the view and fixes minScale, with
 * midScale at twice and maxScale at four times that value. Touches then go to a GestureDetector
 * for double taps, a ScaleGestureDetector for pinches and a manual pan handler. Each change
 * post-multiplies the shared imageMatrix, then runs a bounds step and setImageMatrix. The
 * animating flag stops double taps from stacking while a ZoomAnimator runs.
 */
package com.dalteto.zhdc_mobile.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Set once the first layout with a drawable has fitted the image. Until then the three scale
     * limits stay 0.
     */
    private boolean initialized;
    /**
     * 初始化缩放值
     */
    private float minScale;
    /**
     * 放大后图片的大小
     */
    private float maxScale;
    /**
     * 双击时的中间值
     */
    private float midScale;
    /**
     * 图片宽和高缩放的比例矩阵
     */
    private Matrix imageMatrix;
    /**
     * 捕获手势缩放的类
     */
    private ScaleGestureDetector scaleDetector;
    /**
     * 最后有几个手指在移动
     */
    private int lastPointerCount;
    /**
     * Centroid of all pointers at the previous event; the deltas from it drive panning.
     */
    private float lastFocusX;
    private float lastFocusY;
    /**
     * 轻微移动的值
     */
    private int touchSlop;
    /**
     * 是否在移动
     */
    private boolean isDragging;
    /**
     * 是否可以移动
     */
    private boolean canDragHorizontal;
    /**
     * Both flags are recomputed on each drag move and read by clampTranslation.
     */
    private boolean canDragVertical;
    /**
     * 双击放大或缩小
     */
    private GestureDetector gestureDetector;
    /**
     * 判断是否在自动放大/缩小
     */
    private boolean animating;

    public ZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("NewApi")
    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Shared by all constructors. MATRIX scale type makes the view draw through imageMatrix, and
     * the view handles its own touches.
     */
    private void init(Context context) {
        this.imageMatrix = new Matrix();
        this.setScaleType(ScaleType.MATRIX);
        this.scaleDetector = new ScaleGestureDetector(context, this);
        this.setOnTouchListener(this);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            /**
             * 双击
             * @param event
             * @return
             */
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // Taps are ignored while an animation runs, so two animators never scale the
                // matrix at once.
                if (animating) return true;
                // 获取双击除的坐标并放大
                float x = event.getX();
                float y = event.getY();
                animating = true;
                // 1 2 4
                if (getScale() < midScale) {
                    ZoomImageView.this.postDelayed(new ZoomAnimator(midScale, x, y), 16);
                } else {
                    ZoomImageView.this.postDelayed(new ZoomAnimator(minScale, x, y), 16);
                }
                return true;
            }
        });
    }

    /**
     * 动画
     */
    private class ZoomAnimator implements Runnable {
        /**
         * Per-frame multipliers: zooming in grows the scale by 7% per frame, zooming out shrinks
         * it by 7%.
         */
        private final float zoomInFactor = 1.07f;
        private final float zoomOutFactor = 0.93f;
        /**
         * 目标缩放值
         */
        private float targetScale;
        /**
         * 缩放的X点
         */
        private float focusX;
        /**
         * 缩放的Y点
         */
        private float focusY;
        /**
         * 缩放的值
         */
        private float scaleStep;

        /**
         * The step direction is chosen once, from the scale at the moment of creation.
         */
        public ZoomAnimator(float targetScale, float focusX, float focusY) {
            this.targetScale = targetScale;
            this.focusX = focusX;
            this.focusY = focusY;
            // 放大
            if (getScale() < targetScale) {
                scaleStep = zoomInFactor;
            }
            // 缩小
            if (getScale() > targetScale) {
                scaleStep = zoomOutFactor;
            }
        }

        @Override
        public void run() {
            // 进行缩放
            imageMatrix.postScale(scaleStep, scaleStep, focusX, focusY);
            // 缩放中的检验边界和设置图片的居中显示
            fitBoundsAndCenter();
            setImageMatrix(imageMatrix);

            // 当前图片的缩放值
            float currentScale = getScale();

            // 未达到目标值则继续缩放，否则直接缩放到目标值并停止
            if ((scaleStep > 1f && currentScale < targetScale) || (scaleStep < 1f && currentScale > targetScale)) {
                // Reposting itself every 16 ms gives about one step per frame at 60 Hz.
                ZoomImageView.this.postDelayed(this, 16);
            } else {
                // The last step usually overshoots, so this ratio lands exactly on targetScale.
                // Going from 0.5 to 1.0, eleven frames give 0.5 × 1.07^11 ≈ 1.052, then deltaScale
                // ≈ 0.950 brings the scale to 1.0.
                float deltaScale = targetScale / currentScale;
                imageMatrix.postScale(deltaScale, deltaScale, focusX, focusY);
                fitBoundsAndCenter();
                setImageMatrix(imageMatrix);
                // Clearing the flag here is what lets the next double tap start.
                animating = false;
            }
        }
    }

    /**
     * 到了OnImageView 的onAttachedToWindow(){getViewTreeObserver…….}
     * OnGlobalLayoutListener的时候，一些属性才具有效果
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added here and removed in onDetachedFromWindow, so the layout callback only runs while
        // the view is attached.
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * 移除一些变量，避免内存被占用
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // removeOnGlobalLayoutListener exists from API 16; older versions use the deprecated name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    /**
     * ViewTreeObserver
     */
    @Override
    public void onGlobalLayout() {
        // 只能调用一次
        if (!initialized) {
            // 获取控件的宽和高
            int viewWidth = getWidth();
            int viewHeight = getHeight();

            // 获取图片
            Drawable drawable = this.getDrawable();
            // Without a drawable, initialized stays false, so a later layout pass retries once an
            // image is set.
            if (drawable == null) return;

            // 图片的宽和高
            int daWidth = drawable.getIntrinsicWidth();
            int daHeight = drawable.getIntrinsicHeight();

            // Stays 1 when the image's width or height equals the view's exactly, since every
            // comparison below is strict.
            float scale = 1.0f;

            // 如果图片的宽度大于控件的宽度,但图片的高度小于控件的高度
            if (daWidth > viewWidth && daHeight < viewHeight) {
                // 图片宽度等于控件宽度
                scale = viewWidth * 1.0f / daWidth;
            }
            // 如果图片的宽度小于控件的宽度,但图片的高度大于控件的高度
            if (daWidth < viewWidth && daHeight > viewHeight) {
                // 图片高度等于控件高度
                scale = viewHeight * 1.0f / daHeight;
            }

            /**
             * 得到初始化时满足屏幕的缩放值
             */
            // 图片的宽和高都大于控件的宽和高 图片的高度小于控件的高度并且图片的宽度小于控件的宽度
            if (daWidth > viewWidth && daHeight > viewHeight || (daWidth < viewWidth && daHeight < viewHeight)) {
                // When both sides are larger or both are smaller, the smaller ratio fits the whole
                // image. For example, a 400×300 image in an 800×900 view gives min(2, 3) = 2.
                scale = Math.min(viewWidth * 1.0f / daWidth, viewHeight * 1.0f / daHeight);
            }

            // A 2000×1000 image in a 1000×1500 view takes the first case, with scale 1000/2000 =
            // 0.5, so minScale 0.5, midScale 1 and maxScale 2.
            minScale = scale;
            maxScale = minScale * 4f;
            midScale = minScale * 2f;

            /**
             * 图片移动至控件中心
             */
            int dx = getWidth() / 2 - daWidth / 2;
            // Translating first puts the image centre on the view centre, and scaling about that
            // centre keeps it there. For the 2000×1000 image above, dx = -500 and dy = 250, and
            // scaling by 0.5 about (500, 750) maps the left and right edges to 0 and 1000.
            int dy = getHeight() / 2 - daHeight / 2;
            // 将图片平移到中心点
            imageMatrix.postTranslate(dx, dy);
            // 以控件中心进行缩放
            imageMatrix.postScale(minScale, minScale, viewWidth / 2, viewHeight / 2);
            setImageMatrix(imageMatrix);

            // Later layout passes leave the matrix alone, even if the view's size changes.
            initialized = true;
        }
    }

    /**
     * 触摸事件的方法
     *
     * @param view
     * @param event
     * @return
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A consumed double tap ends handling, so that event is not also fed to the scale detector
        // or the pan logic.
        if (gestureDetector.onTouchEvent(event)) return true;
        // 将事件交给缩放手势检测
        scaleDetector.onTouchEvent(event);

        float x = 0;
        float y = 0;
        // 拿到触摸点的个数
        int pointerCount = event.getPointerCount();
        // 得到多个触摸点的x和y
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        // Averaging makes the focus the centroid of all fingers, so a two-finger gesture pans by
        // its midpoint.
        x /= pointerCount;
        y /= pointerCount;
        // 初始化一次
        if (lastPointerCount != pointerCount) {
            lastFocusX = x;
            lastFocusY = y;
        }
        lastPointerCount = pointerCount;

        // getAction is compared unmasked, so only plain MOVE, UP and CANCEL match. Pointer-down
        // and pointer-up events do nothing beyond the reseed above.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastFocusX;
                float dy = y - lastFocusY;
                if (!isDragging) {
                    // The slop is compared with this move's delta alone, because lastFocus
                    // advances on every move. Once exceeded, every move pans until the finger
                    // lifts.
                    isDragging = exceedsTouchSlop(dx, dy);
                }
                if (isDragging) {
                    // 获取宽和高，缩放后的宽高
                    RectF rectF = getMatrixRectF();
                    if (getDrawable() != null) {
                        canDragVertical = true;
                        canDragHorizontal = true;
                        // 如果宽度小于屏幕宽度，则禁止左右移动
                        if (rectF.width() < getWidth()) {
                            canDragHorizontal = false;
                            dx = 0;
                        }
                        // 如果高度小于屏幕高度，则禁止上下移动
                        if (rectF.height() < getHeight()) {
                            canDragVertical = false;
                            dy = 0;
                        }
                        imageMatrix.postTranslate(dx, dy);
                        // 检查边界
                        clampTranslation();
                        setImageMatrix(imageMatrix);
                    }
                }
                lastFocusX = x;
                lastFocusY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting the count makes the next event re-seed the focus, and the next drag
                // passes the slop check again.
                lastPointerCount = 0;
                isDragging = false;
                break;
        }

        return true;
    }

    /**
     * 检测是否达到最小移动阀值
     *
     * @param dx
     * @param dy
     * @return
     */
    private boolean exceedsTouchSlop(float dx, float dy) {
        // Euclidean distance in pixels; a move of (6, 8) measures 10.
        return Math.sqrt(dx * dx + dy * dy) > touchSlop;
    }

    /**
     * 缩放开始时调用的方法:要返回True
     *
     * @param detector
     * @return
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true makes the detector deliver onScale calls for this gesture.
        return true;
    }

    /**
     * scaleDetector.onTouchEvent(event);触屏事件后执行的方法
     *
     * @param detector
     * @return
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = getScale();
        // 缩放的比例
        float scaleFactor = detector.getScaleFactor();

        if (getDrawable() == null) return true;

        // 处理临界值
        if ((scale < maxScale && scaleFactor > 1.0f) || (scale > minScale && scaleFactor < 1.0f)) {
            // 最小值
            if (scale * scaleFactor < minScale) {
                scaleFactor = minScale / scale;
            }
            // 最大值
            if (scale * scaleFactor > maxScale) {
                // The factor is clamped so the result lands exactly on a limit. At scale 1.8 with
                // maxScale 2, a factor of 1.2 would give 2.16, so it becomes 2 / 1.8 ≈ 1.111.
                scaleFactor = maxScale / scale;
            }
            // 缩放(触摸点的焦点，居中显示缩放)
            imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            // 放大的时候对边界的检查以及设置图片的居中显示的方法
            fitBoundsAndCenter();
            // 设置缩放值
            setImageMatrix(imageMatrix);
        }
        return true;
    }

    /**
     * 缩放结束时调用的方法
     *
     * @param detector
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    /*
     *
     * 获取图片缩放值
     */
    public float getScale() {
        // Reading MSCALE_X alone is enough because every postScale here is uniform and the rest
        // are translations, so the X and Y scales stay equal.
        float[] values = new float[9];
        // 将矩阵的9值传送至values（数组）
        imageMatrix.getValues(values);
        // 取缩放值
        return values[Matrix.MSCALE_X];
    }

    /**
     * 获取缩放时宽和高的变化
     *
     * @return
     */
    private RectF getMatrixRectF() {
        // 获取举证（缩放时的缩放值）
        Matrix matrix = imageMatrix;
        // In view coordinates; without a drawable it stays an empty rect at the origin.
        RectF rectF = new RectF();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // 给矩形实例化一个宽和高
            rectF.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // 矩阵对矩形进行缩放
            matrix.mapRect(rectF);
        }
        return rectF;
    }

    /**
     * 放大的时候对边界的检查以及设置图片的居中显示的方法
     */
    private void fitBoundsAndCenter() {
        // 宽和高
        RectF rectF = getMatrixRectF();

        float dx = 0;
        float dy = 0;

        // 宽和高以及控件的宽和高
        //因为width是int型，控件的宽度也是确定的，所以我们可以只要求一次值就行
        int width = getWidth();
        int height = getHeight();

        // When the image covers the view width, a gap at either side is closed by shifting the
        // image toward that side.
        if (rectF.width() >= width) {
            /*
             * 缩放后(到达边界)，如果当前图片的 左边缘大于零，
             *      修复x轴偏移量 = -当前左边的值
             * 如果当前图片的 右边缘小于宽度，
             *      向右偏移
             */
            if (rectF.left > 0) {
                dx = -rectF.left;
            }

            // 右边
            if (rectF.right < width) {
                dx = width - rectF.right;
            }
        }

        // Same rule vertically: when the image covers the view height, a gap at the top or bottom
        // is closed.
        if (rectF.height() >= height) {
            /*
             * 如果当前图片的 上边缘大于零，
             *      修复y轴偏移量 = -当前顶部的值
             * 如果当前图片的 底部边缘小于高度，
             *      向下偏移
             */
            if (rectF.top > 0) {
                dy = -rectF.top;
            }

            //下边
            if (rectF.bottom < height) {
                dy = height - rectF.bottom;
            }

        }

        // 如果宽度小于屏幕宽度，则居中
        if (rectF.width() < width) {
            // Centring example: in a 1000-wide view, an image spanning 100..700 gives dx = 500 +
            // 300 - 700 = 100, moving it to 200..800.
            dx = width / 2f + rectF.width() / 2f - rectF.right;
        }
        // 如果高度小于屏幕高度，则居中【垂直居中】
        if (rectF.height() < height) {
            dy = height / 2f + rectF.height() / 2f - rectF.bottom;
        }
        // 最终偏移量
        imageMatrix.postTranslate(dx, dy);
    }

    /**
     * 检查边界
     */
    private void clampTranslation() {
        RectF rectF = getMatrixRectF();

        float dx = 0;
        float dy = 0;

        int height = getHeight();
        int width = getWidth();

        // Relies on the flags from the latest drag move; an axis that is not draggable gets no
        // correction here.
        if (rectF.top > 0 && canDragVertical) {
            dy = -rectF.top;
        }
        if (rectF.bottom < height && canDragVertical) {
            dy = height - rectF.bottom;
        }
        if (rectF.left > 0 && canDragHorizontal) {
            dx = -rectF.left;
        }
        if (rectF.right < width && canDragHorizontal) {
            dx = width - rectF.right;
        }
        imageMatrix.postTranslate(dx, dy);
    }
}
