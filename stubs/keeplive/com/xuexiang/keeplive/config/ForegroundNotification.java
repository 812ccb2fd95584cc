// Stand-in for KeepLive's foreground notification settings (com.xuexiang.keeplive.config.ForegroundNotification).
package com.xuexiang.keeplive.config;

public class ForegroundNotification {

    private final String mTitle;
    private final String mDescription;
    private final int mIconRes;
    private final ForegroundNotificationClickListener mClickListener;
    private boolean mIsShow;

    public ForegroundNotification(String title, String description, int iconRes,
                                  ForegroundNotificationClickListener clickListener) {
        mTitle = title;
        mDescription = description;
        mIconRes = iconRes;
        mClickListener = clickListener;
    }

    /** Whether the notification is posted. */
    public ForegroundNotification setIsShow(boolean isShow) {
        mIsShow = isShow;
        return this;
    }

    public boolean isShow() {
        return mIsShow;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public ForegroundNotificationClickListener getForegroundNotificationClickListener() {
        return mClickListener;
    }
}
