// Stand-in for PatternLockView (com.andrognito.patternlockview.PatternLockView): a 3x3 grid of dots
// that turns a touch drag into a pattern of dots and reports it to its listeners.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {

    public @interface PatternViewMode {
        int CORRECT = 0;
        int AUTO_DRAW = 1;
        int WRONG = 2;
    }

    private static final int DOT_COUNT = 3;
    private static final int COLOR_NORMAL = Color.parseColor("#9E9E9E");
    private static final int COLOR_CORRECT = Color.parseColor("#2196F3");
    private static final int COLOR_WRONG = Color.parseColor("#F44336");

    private final List<Dot> mPattern = new ArrayList<>();
    private final boolean[][] mSelected = new boolean[DOT_COUNT][DOT_COUNT];
    private final List<PatternLockViewListener> mListeners = new ArrayList<>();
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mViewMode = PatternViewMode.CORRECT;
    private boolean mInProgress;
    private float mTouchX;
    private float mTouchY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    /**
     * The layout attributes are ignored, so the grid is always 3x3 with fixed colours and sizes;
     * the library reads the dot count, sizes and colours from them.
     */
    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public int getDotCount() {
        return DOT_COUNT;
    }

    /**
     * Only the mode is stored here, so AUTO_DRAW just colours the dots like CORRECT; the library
     * animates the stored pattern in that mode and throws an IllegalStateException when there is
     * no pattern.
     */
    public void setViewMode(@PatternViewMode int viewMode) {
        mViewMode = viewMode;
        invalidate();
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        mListeners.add(listener);
    }

    public void clearPattern() {
        resetPattern();
        for (PatternLockViewListener listener : new ArrayList<>(mListeners)) {
            listener.onCleared();
        }
    }

    private void resetPattern() {
        mPattern.clear();
        for (boolean[] row : mSelected) {
            java.util.Arrays.fill(row, false);
        }
        mInProgress = false;
        mViewMode = PatternViewMode.CORRECT;
        invalidate();
    }

    /**
     * This stub always makes the view square, while the library leaves the measured size as it is
     * unless its aspect-ratio setting is turned on.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Square, the smaller of the two sides.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DOT_COUNT;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) DOT_COUNT;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                resetPattern();
                mTouchX = event.getX();
                mTouchY = event.getY();
                if (detectAndAddHit(mTouchX, mTouchY) == null) {
                    clearPattern();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                mTouchX = event.getX();
                mTouchY = event.getY();
                detectAndAddHit(mTouchX, mTouchY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                detectAndAddHit(event.getX(), event.getY());
                mInProgress = false;
                if (!mPattern.isEmpty()) {
                    List<Dot> pattern = new ArrayList<>(mPattern);
                    for (PatternLockViewListener listener : new ArrayList<>(mListeners)) {
                        listener.onComplete(pattern);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
            default:
                return false;
        }
    }

    /** Adds the dot under (x, y), with the dot passed over on the way from the last one. */
    private Dot detectAndAddHit(float x, float y) {
        Dot dot = hitDot(x, y);
        if (dot == null || mSelected[dot.mRow][dot.mColumn]) {
            return null;
        }
        if (!mPattern.isEmpty()) {
            Dot last = mPattern.get(mPattern.size() - 1);
            int dRow = dot.mRow - last.mRow;
            int dColumn = dot.mColumn - last.mColumn;
            int gapRow = last.mRow;
            int gapColumn = last.mColumn;
            if (Math.abs(dRow) == 2 && Math.abs(dColumn) != 1) {
                gapRow = last.mRow + (dRow > 0 ? 1 : -1);
            }
            if (Math.abs(dColumn) == 2 && Math.abs(dRow) != 1) {
                gapColumn = last.mColumn + (dColumn > 0 ? 1 : -1);
            }
            if (!mSelected[gapRow][gapColumn]) {
                addDot(new Dot(gapRow, gapColumn));
            }
        }
        addDot(dot);
        return dot;
    }

    private void addDot(Dot dot) {
        mSelected[dot.mRow][dot.mColumn] = true;
        mPattern.add(dot);
        List<PatternLockViewListener> listeners = new ArrayList<>(mListeners);
        if (!mInProgress) {
            mInProgress = true;
            for (PatternLockViewListener listener : listeners) {
                listener.onStarted();
            }
        }
        List<Dot> progress = new ArrayList<>(mPattern);
        for (PatternLockViewListener listener : listeners) {
            listener.onProgress(progress);
        }
        invalidate();
    }

    private Dot hitDot(float x, float y) {
        int row = hitIndex(y, cellHeight(), true);
        int column = hitIndex(x, cellWidth(), false);
        return row < 0 || column < 0 ? null : new Dot(row, column);
    }

    /** The row or column whose centre band (60% of the cell) holds the coordinate, or -1. */
    private int hitIndex(float coordinate, float cellSize, boolean isRow) {
        for (int i = 0; i < DOT_COUNT; i++) {
            float center = isRow ? centerY(i) : centerX(i);
            if (Math.abs(coordinate - center) <= cellSize * 0.3f) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = Math.min(cellWidth(), cellHeight());
        int selectedColor = mViewMode == PatternViewMode.WRONG ? COLOR_WRONG : COLOR_CORRECT;
        if (!mPattern.isEmpty()) {
            mPathPaint.setColor(selectedColor);
            mPathPaint.setStrokeWidth(cell * 0.04f);
            for (int i = 1; i < mPattern.size(); i++) {
                Dot from = mPattern.get(i - 1);
                Dot to = mPattern.get(i);
                canvas.drawLine(centerX(from.mColumn), centerY(from.mRow), centerX(to.mColumn), centerY(to.mRow), mPathPaint);
            }
            if (mInProgress) {
                Dot last = mPattern.get(mPattern.size() - 1);
                canvas.drawLine(centerX(last.mColumn), centerY(last.mRow), mTouchX, mTouchY, mPathPaint);
            }
        }
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                boolean selected = mSelected[row][column];
                mDotPaint.setColor(selected ? selectedColor : COLOR_NORMAL);
                canvas.drawCircle(centerX(column), centerY(row), cell * (selected ? 0.14f : 0.08f), mDotPaint);
            }
        }
    }

    /** One dot of the grid. */
    public static class Dot {
        private final int mRow;
        private final int mColumn;

        private Dot(int row, int column) {
            mRow = row;
            mColumn = column;
        }

        public int getRow() {
            return mRow;
        }

        public int getColumn() {
            return mColumn;
        }

        @Override
        public String toString() {
            return "(Row = " + mRow + ", Col = " + mColumn + ")";
        }
    }
}
