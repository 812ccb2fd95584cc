/*
 * Lays out BottomNavigationItems side by side at equal widths, each as a frame holding icon, title
 * and badge views kept in the frame's tag. Every state change, whether selection, title
 * visibility, active color or an item update, goes through bindItemView, which redraws one tab
 * from its item and mCurrentItem. Clicking a tab selects it and then notifies the listener, while
 * setCurrentItem selects without notifying. With colored background on, selection changes fade the
 * bar toward a light tint of the selected item's color.
 */
package com.dalteto.zhdc_mobile.widget.bottomNavigation;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航栏：横向平分的栏目，每个栏目有图标、标题和角标；
 * 当前栏目显示选中图标和选中颜色，点击栏目回调OnBottomNavigationItemClickListener
 */
public class BottomNavigationView extends LinearLayout {

    private static final int INACTIVE_COLOR = Color.parseColor("#8a8a8a");
    private static final int BADGE_COLOR = Color.parseColor("#f23030");

    private final List<BottomNavigationItem> mItems = new ArrayList<>();
    private final List<View> mItemViews = new ArrayList<>();
    /**
     * Stays -1 until setCurrentItem succeeds, so every tab starts unselected and the background
     * stays white.
     */
    private int mCurrentItem = -1;
    private boolean mColoredBackground;
    private boolean mTitleVisible = true;
    private int mActiveColor = 0;//不使用彩色背景时的选中颜色，0表示用栏目自己的颜色
    /**
     * Holds the last target color and is updated at once even while a fade runs, so the next fade
     * starts from that target rather than from the color on screen.
     */
    private int mBackgroundColor = Color.WHITE;
    private OnBottomNavigationItemClickListener mListener;

    public BottomNavigationView(Context context) {
        this(context, null);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setBackgroundColor(mBackgroundColor);
    }

    /**
     * 开启后导航栏背景随选中栏目的颜色渐变（浅色，保证图标可见）
     */
    public void setColoredBackgroundEnabled(boolean enabled) {
        mColoredBackground = enabled;
        // No animation here, so toggling takes effect at once.
        updateBackground(false);
    }

    public void setTitleVisible(boolean visible) {
        mTitleVisible = visible;
        // Rebinds every tab, since this setting applies to all of them.
        for (int i = 0; i < mItemViews.size(); i++) {
            bindItemView(i);
        }
    }

    public void setItemActiveColorWithoutColoredBackground(int color) {
        mActiveColor = color;
        for (int i = 0; i < mItemViews.size(); i++) {
            bindItemView(i);
        }
    }

    public void setOnBottomNavigationItemClickListener(OnBottomNavigationItemClickListener listener) {
        mListener = listener;
    }

    public void addItem(BottomNavigationItem item) {
        mItems.add(item);
        View view = createItemView();
        // The index is fixed at add time and matches the position in both lists, which only grow.
        final int index = mItemViews.size();
        view.setOnClickListener(v -> {
            setCurrentItem(index);
            if (mListener != null) {
                mListener.onNavigationItemClick(index);
            }
        });
        mItemViews.add(view);
        // Zero width with weight 1 gives each tab an equal share.
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        bindItemView(index);
    }

    /**
     * 替换指定位置的栏目（如更新角标）
     */
    public void updateItem(BottomNavigationItem item, int index) {
        // A null item or an out-of-range index is ignored. The background is not recomputed here,
        // so a new color for the selected item shows in its title but reaches the background only
        // when updateBackground runs again.
        if (item == null || index < 0 || index >= mItems.size()) {
            return;
        }
        mItems.set(index, item);
        bindItemView(index);
    }

    /**
     * 选中指定栏目，不回调监听
     */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= mItems.size()) {
            return;
        }
        int last = mCurrentItem;
        mCurrentItem = index;
        // Only the old and new tabs are rebound, and the fade runs only when the index actually
        // changed.
        if (last >= 0 && last < mItemViews.size()) {
            bindItemView(last);
        }
        bindItemView(index);
        updateBackground(last != index);
    }

    private View createItemView() {
        Context context = getContext();
        FrameLayout frame = new FrameLayout(context);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        content.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int iconSize = dp(24);
        content.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setSingleLine(true);
        content.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        frame.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        GradientDrawable badgeBg = new GradientDrawable();
        badgeBg.setColor(BADGE_COLOR);
        badgeBg.setCornerRadius(dp(8));
        badge.setBackground(badgeBg);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // With CENTER_HORIZONTAL gravity, the left margin shifts the badge 20dp right of center,
        // toward the top-right corner of the 24dp icon.
        badgeParams.leftMargin = dp(20);
        badgeParams.topMargin = dp(2);
        frame.addView(badge, badgeParams);

        // bindItemView reads this array by position, so the order icon, title, badge must stay.
        frame.setTag(new View[]{icon, title, badge});
        return frame;
    }

    private void bindItemView(int index) {
        BottomNavigationItem item = mItems.get(index);
        View[] views = (View[]) mItemViews.get(index).getTag();
        ImageView icon = (ImageView) views[0];
        TextView title = (TextView) views[1];
        TextView badge = (TextView) views[2];
        boolean active = index == mCurrentItem;

        icon.setImageDrawable(item.getIcon(getContext(), active));
        title.setText(item.getTitle());
        title.setVisibility(mTitleVisible ? VISIBLE : GONE);
        // A nonzero mActiveColor overrides every item's color; inactive titles always use
        // INACTIVE_COLOR.
        int activeColor = mActiveColor != 0 ? mActiveColor : item.getColor();
        title.setTextColor(active ? activeColor : INACTIVE_COLOR);

        String text = item.getBadge();
        // Null, empty or "0" badges are hidden.
        if (TextUtils.isEmpty(text) || "0".equals(text)) {
            badge.setVisibility(GONE);
        } else {
            badge.setVisibility(VISIBLE);
            // Dot mode draws an empty 8dp shape rounded by the 8dp corner radius; number mode
            // keeps at least 16dp with 4dp side padding.
            if (item.isBadgeDot()) {
                badge.setText("");
                badge.setMinWidth(dp(8));
                badge.setMinHeight(dp(8));
                badge.setPadding(0, 0, 0, 0);
            } else {
                badge.setText(text);
                badge.setMinWidth(dp(16));
                badge.setMinHeight(dp(16));
                badge.setPadding(dp(4), 0, dp(4), 0);
            }
        }
    }

    /**
     * 彩色背景：选中栏目颜色的浅色（约12%透明度叠在白色上），切换时渐变
     */
    private void updateBackground(boolean animate) {
        int target = Color.WHITE;
        // The target stays white unless colored mode is on and a tab is selected.
        if (mColoredBackground && mCurrentItem >= 0) {
            int color = mItems.get(mCurrentItem).getColor();
            target = blendWithWhite(color, 0.12f);
        }
        // Applies the color at once when no animation is wanted or the color is unchanged.
        if (!animate || target == mBackgroundColor) {
            mBackgroundColor = target;
            setBackgroundColor(target);
            return;
        }
        // Fades over 300 ms through ArgbEvaluator.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), mBackgroundColor, target);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> setBackgroundColor((int) animation.getAnimatedValue()));
        animator.start();
        mBackgroundColor = target;
    }

    private static int blendWithWhite(int color, float ratio) {
        // Mixes the given ratio of the color into white per channel; with 0.12, a channel of 0
        // becomes 224 and 255 stays 255.
        int r = (int) (255 + (Color.red(color) - 255) * ratio);
        int g = (int) (255 + (Color.green(color) - 255) * ratio);
        int b = (int) (255 + (Color.blue(color) - 255) * ratio);
        return Color.rgb(r, g, b);
    }

    private int dp(float value) {
        // Rounds dp to the nearest pixel.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface OnBottomNavigationItemClickListener {
        void onNavigationItemClick(int index);
    }
}
