/*
 * Shows an image scaled to fit given bounds and records pen strokes and text items on top of it in
 * view coordinates. loadBitmap sets the display bitmap, and onMeasure takes its size from it.
 * Touch events either build Stroke paths or hit-test, drag and tap TextItems, depending on the
 * edit model. A tap on a text passes it to its OnModifyListener and marks it, so the next addText
 * call replaces or deletes it. onDraw and getEditBitmap both use drawEdits; getEditBitmap first
 * scales the canvas by the source-to-display ratio, so the same coordinates land on the full-size
 * image.
 */
package com.dalteto.zhdc_mobile.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dalteto.mobile.pjcd.cmms.live.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 图片编辑View：画笔涂鸦、添加/拖动/修改文字、时间与文字水印。
 * 所有编辑按View坐标记录，导出时按原图尺寸放大绘制。
 */
public class EditPhotoView extends View {

    /**
     * Compared with equals in onTouchEvent; any other non-null model consumes touches without
     * editing anything.
     */
    public static final String EDIT_TEXT = "EDIT_TEXT";
    public static final String EDIT_PEN = "EDIT_PEN";

    private Bitmap mSrcBitmap;      // 原图
    /**
     * Also the coordinate space of all strokes, texts and watermarks; while null, nothing is drawn
     * and touches are ignored.
     */
    private Bitmap mShowBitmap;     // 按View大小缩放后的显示图
    /**
     * Strokes are drawn in list order, then texts in list order, so later entries cover earlier
     * ones; findText searches mTexts from the end for the same reason.
     */
    private final List<Stroke> mStrokes = new ArrayList<>();
    private final List<TextItem> mTexts = new ArrayList<>();
    private Stroke mCurrentStroke;
    private TextItem mTouchText;    // 当前按住的文字
    /**
     * Cleared on every ACTION_DOWN, so addText must be called before the next touch to act on it.
     */
    private TextItem mModifyText;   // 正在修改的文字，下次addText替换它
    private String mEditModel;
    /**
     * Copied into each new Stroke and TextItem when it is created, so changing it never recolors
     * existing edits.
     */
    private int mPaintColor;
    private boolean mAddDate;
    private String mWaterText;
    private String mDateText;
    /**
     * The down point measures the drag threshold; the last point gives the per-move delta and the
     * quad control point.
     */
    private float mDownX, mDownY, mLastX, mLastY;
    /**
     * Tells whether the current touch on a text passed mTouchSlop, which decides between drag and
     * tap at ACTION_UP.
     */
    private boolean mMoved;
    private final int mTouchSlop;
    private final Paint mPenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWaterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EditPhotoView(Context context) {
        super(context);
        // Serves both as the drag threshold and as the extra hit margin around texts in findText.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaintColor = ContextCompat.getColor(context, R.color.edit_default_color);
        mPenPaint.setStyle(Paint.Style.STROKE);
        mPenPaint.setStrokeCap(Paint.Cap.ROUND);
        mPenPaint.setStrokeJoin(Paint.Join.ROUND);
        // Stroke width and text sizes are fixed in view pixels; the canvas scale in getEditBitmap
        // enlarges them with the image, which keeps the on-screen proportions.
        mPenPaint.setStrokeWidth(dp(4));
        mTextPaint.setTextSize(sp(20));
        mWaterPaint.setTextSize(sp(14));
        mWaterPaint.setColor(ContextCompat.getColor(context, R.color.watermark));
        mWaterPaint.setShadowLayer(dp(1), dp(1), dp(1), Color.BLACK);
    }

    /**是否添加时间水印*/
    public void setAddDate(boolean addDate) {
        mAddDate = addDate;
        invalidate();
    }

    /**文字水印，可含换行*/
    public void setWaterText(String waterText) {
        mWaterText = waterText;
        invalidate();
    }

    /**
     * 加载图片，按比例缩放到不超过 maxW x maxH
     */
    public void loadBitmap(Bitmap bitmap, int maxW, int maxH) {
        // Strokes and texts from an earlier image are not cleared here; reset or clear does that.
        mSrcBitmap = bitmap;
        // Captured when the image is loaded, so the time watermark shows load time, not export
        // time.
        mDateText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        if (bitmap != null && maxW > 0 && maxH > 0) {
            // Fit scale: 4000x3000 into 1080x1920 gives min(0.27, 0.64) = 0.27, so 1080x810;
            // Math.max keeps each side at least 1 px.
            float scale = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
            int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
            mShowBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        } else {
            mShowBitmap = null;
        }
        // onMeasure takes its size from mShowBitmap, so this needs a new layout pass, not just a
        // redraw.
        requestLayout();
        invalidate();
    }

    /**
     * 生成编辑后的图片（原图尺寸，含涂鸦、文字与水印）
     */
    public Bitmap getEditBitmap() {
        if (mSrcBitmap == null || mSrcBitmap.isRecycled() || mShowBitmap == null) {
            return null;
        }
        // Edits go onto a mutable ARGB_8888 copy; a null result from copy is passed on to the
        // caller.
        Bitmap result = mSrcBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (result == null) {
            return null;
        }
        Canvas canvas = new Canvas(result);
        // Maps view coordinates to source pixels, each axis on its own because both display sides
        // were rounded. Example: source 4000 wide and display 1080 wide give an x scale of about
        // 3.7, so a point at x=100 lands near 370.
        canvas.scale((float) result.getWidth() / mShowBitmap.getWidth(),
                (float) result.getHeight() / mShowBitmap.getHeight());
        drawEdits(canvas);
        return result;
    }

    /**清空图片以及编辑内容*/
    public void clear() {
        // createScaledBitmap can return the source itself when the size already matches, so only a
        // distinct display bitmap is recycled; the source is left to the caller.
        if (mShowBitmap != null && mShowBitmap != mSrcBitmap && !mShowBitmap.isRecycled()) {
            mShowBitmap.recycle();
        }
        mShowBitmap = null;
        mSrcBitmap = null;
        reset();
    }

    /**去掉所有涂鸦和文字，恢复原图*/
    public void reset() {
        // Bitmaps stay; only the edits and the pending tap target are dropped.
        mStrokes.clear();
        mTexts.clear();
        mCurrentStroke = null;
        mTouchText = null;
        mModifyText = null;
        invalidate();
    }

    /**
     * @param colorResId 颜色资源id
     */
    public void setPaintColor(int colorResId) {
        // Resolves the resource at once; only strokes and texts created afterwards use the new
        // color.
        mPaintColor = ContextCompat.getColor(getContext(), colorResId);
    }

    /**
     * @param editModel EDIT_TEXT 或 EDIT_PEN
     */
    public void setEditModel(String editModel) {
        mEditModel = editModel;
    }

    /**
     * 添加文字；若刚点选了已有文字则替换它（空文字即删除）
     */
    public void addText(String text, OnModifyListener listener) {
        // After a tap on a text, non-empty text replaces it in place and keeps its position and
        // color, while empty text removes it.
        if (mModifyText != null) {
            if (TextUtils.isEmpty(text)) {
                mTexts.remove(mModifyText);
            } else {
                mModifyText.text = text;
                mModifyText.listener = listener;
            }
            mModifyText = null;
        } else if (!TextUtils.isEmpty(text)) {
            TextItem item = new TextItem();
            item.text = text;
            item.color = mPaintColor;
            item.listener = listener;
            // New text is centered horizontally by the width of the whole string, clamped to 0
            // when it is wider than the view, and its first baseline sits at the vertical middle.
            item.x = Math.max(0, (getWidth() - mTextPaint.measureText(text)) / 2);
            item.y = getHeight() / 2f;
            mTexts.add(item);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure spec while an image is loaded, so the view matches the display
        // bitmap exactly and touch coordinates equal image coordinates.
        if (mShowBitmap != null) {
            setMeasuredDimension(mShowBitmap.getWidth(), mShowBitmap.getHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShowBitmap == null || mShowBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(mShowBitmap, 0, 0, null);
        drawEdits(canvas);
    }

    /**
     * Draws strokes, then texts, then the watermark, so the watermark stays on top. Each text line
     * sits one font spacing below the one before it, and item.y is the baseline of the first line.
     */
    private void drawEdits(Canvas canvas) {
        for (Stroke stroke : mStrokes) {
            mPenPaint.setColor(stroke.color);
            canvas.drawPath(stroke.path, mPenPaint);
        }
        for (TextItem item : mTexts) {
            mTextPaint.setColor(item.color);
            String[] lines = item.text.split("\n");
            float lineHeight = mTextPaint.getFontSpacing();
            for (int i = 0; i < lines.length; i++) {
                canvas.drawText(lines[i], item.x, item.y + i * lineHeight, mTextPaint);
            }
        }
        // 水印：左下角，文字水印在上，时间在最下一行
        List<String> marks = new ArrayList<>();
        // Lines are trimmed and blank ones dropped; for example "A\n \nB" with the date on gives
        // [A, B, date].
        if (!TextUtils.isEmpty(mWaterText)) {
            for (String line : mWaterText.split("\n")) {
                if (!TextUtils.isEmpty(line.trim())) {
                    marks.add(line.trim());
                }
            }
        }
        if (mAddDate && mDateText != null) {
            marks.add(mDateText);
        }
        float lineHeight = mWaterPaint.getFontSpacing();
        // The lowest baseline sits dp(8) plus the descent above the bottom edge. The loop walks up
        // from the last entry, so the date comes lowest with the earlier lines stacked above it.
        // Using the display height keeps the same spot after export scaling.
        float y = mShowBitmap.getHeight() - dp(8) - mWaterPaint.descent();
        for (int i = marks.size() - 1; i >= 0; i--) {
            canvas.drawText(marks.get(i), dp(8), y, mWaterPaint);
            y -= lineHeight;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false with no image or no model leaves the gesture to other handlers.
        if (mShowBitmap == null || mEditModel == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mMoved = false;
                // Any new touch drops a pending tap target, so a later addText adds new text
                // instead of replacing one.
                mModifyText = null;
                if (EDIT_PEN.equals(mEditModel)) {
                    mCurrentStroke = new Stroke();
                    mCurrentStroke.color = mPaintColor;
                    mCurrentStroke.path.moveTo(x, y);
                    // The stroke joins the list at once, so it shows while it is being drawn.
                    mStrokes.add(mCurrentStroke);
                } else if (EDIT_TEXT.equals(mEditModel)) {
                    mTouchText = findText(x, y);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (EDIT_PEN.equals(mEditModel) && mCurrentStroke != null) {
                    // Each quadratic segment uses the previous point as control and the midpoint
                    // as end, which smooths the line; ACTION_UP closes the last half-segment with
                    // lineTo.
                    mCurrentStroke.path.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                } else if (mTouchText != null) {
                    // Text starts moving only after the finger leaves a circle of mTouchSlop
                    // around the down point, and then it follows each move's delta, so it does not
                    // jump by the slop distance.
                    if (!mMoved && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                        mMoved = true;
                    }
                    if (mMoved) {
                        mTouchText.x += x - mLastX;
                        mTouchText.y += y - mLastY;
                    }
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (EDIT_PEN.equals(mEditModel) && mCurrentStroke != null) {
                    mCurrentStroke.path.lineTo(x, y);
                    mCurrentStroke = null;
                } else if (mTouchText != null && !mMoved) {
                    // 点击文字：交给监听方修改
                    mModifyText = mTouchText;
                    // The listener can show an editor and then call addText, which acts on
                    // mModifyText.
                    if (mTouchText.listener != null) {
                        mTouchText.listener.onModify(mTouchText.text);
                    }
                }
                mTouchText = null;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // An unfinished stroke stays in mStrokes; only the in-progress references are
                // dropped.
                mCurrentStroke = null;
                mTouchText = null;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**找出点中的文字（后添加的在上层）*/
    private TextItem findText(float x, float y) {
        // Searches from the end, so where texts overlap the most recently added one, drawn on top,
        // wins.
        for (int i = mTexts.size() - 1; i >= 0; i--) {
            TextItem item = mTexts.get(i);
            String[] lines = item.text.split("\n");
            float width = 0;
            for (String line : lines) {
                width = Math.max(width, mTextPaint.measureText(line));
            }
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            RectF bounds = new RectF(item.x, item.y + fm.ascent, item.x + width,
                    item.y + (lines.length - 1) * mTextPaint.getFontSpacing() + fm.descent);
            bounds.inset(-mTouchSlop, -mTouchSlop);
            if (bounds.contains(x, y)) {
                return item;
            }
        }
        return null;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private static class Stroke {
        /**
         * Path in view coordinates, with its color fixed when the stroke is created.
         */
        final Path path = new Path();
        int color;
    }

    private static class TextItem {
        String text;
        /**
         * x is the left edge and y the baseline of the first line, both in view coordinates.
         */
        float x, y;
        int color;
        /**
         * Replaced along with the text on edit, and called when this text is tapped.
         */
        OnModifyListener listener;
    }

    /**
     * 点选已有文字时回调，参数为该文字
     */
    public interface OnModifyListener {
        void onModify(String text);
    }
}
