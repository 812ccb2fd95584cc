/*
 * Holds one tab's title, color and badge settings, with icons given either as resource ids or as
 * Drawables; getIcon resolves which icon to show.
 */
package com.dalteto.zhdc_mobile.widget.bottomNavigation;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 底部导航栏的一个栏目：标题、颜色、普通/选中图标（资源id或Drawable）和角标
 */
public class BottomNavigationItem {

    private String title;
    private int color;
    private int imageResource;
    private int activeImageResource;
    private Drawable imageDrawable;
    private Drawable activeImageDrawable;
    private String badge;//角标文字，空或"0"时不显示
    private boolean badgeDot;//true时角标只显示圆点，不显示数字

    /**
     * Resource-id form; the Drawable fields stay null.
     */
    public BottomNavigationItem(String title, int color, int imageResource, String badge,
                                int activeImageResource, boolean badgeDot) {
        this.title = title;
        this.color = color;
        this.imageResource = imageResource;
        this.badge = badge;
        this.activeImageResource = activeImageResource;
        this.badgeDot = badgeDot;
    }

    /**
     * Drawable form; the resource fields stay 0, which getIcon treats as absent.
     */
    public BottomNavigationItem(String title, int color, Drawable imageDrawable, String badge,
                                Drawable activeImageDrawable, boolean badgeDot) {
        this.title = title;
        this.color = color;
        this.imageDrawable = imageDrawable;
        this.badge = badge;
        this.activeImageDrawable = activeImageDrawable;
        this.badgeDot = badgeDot;
    }

    String getTitle() {
        return title;
    }

    int getColor() {
        return color;
    }

    String getBadge() {
        return badge;
    }

    boolean isBadgeDot() {
        return badgeDot;
    }

    /**
     * 选中时优先用选中图标，没有选中图标时用普通图标
     */
    Drawable getIcon(Context context, boolean active) {
        // Falls back in this order: active Drawable, active resource, normal Drawable, normal
        // resource, else null. For example, an item built from resources with activeImageResource
        // 0 shows its normal icon while selected.
        if (active) {
            if (activeImageDrawable != null) {
                return activeImageDrawable;
            }
            if (activeImageResource != 0) {
                return context.getResources().getDrawable(activeImageResource);
            }
        }
        if (imageDrawable != null) {
            return imageDrawable;
        }
        return imageResource != 0 ? context.getResources().getDrawable(imageResource) : null;
    }
}
