/*
 * Stores the unread count in preferences and broadcasts it with the launcher activity's package
 * and class name, so launchers listening for that action can show it. setBadge only delegates to
 * setBadgeCount.
 */
package com.dalteto.zhdc_mobile.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标：保存未读数，并用通用的 BADGE_COUNT_UPDATE 广播通知支持它的桌面
 */
public class BadgeHelper {
    public static final String KEY_BADGE_COUNT = "badge_count";

    public void setBadgeCount(int count, Context context) {
        // Negative counts are stored and sent as 0.
        count = Math.max(0, count);
        SpUtils.put(context, KEY_BADGE_COUNT, count);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch activity there is no class name to send, so only the stored count is
        // updated.
        if (launch == null || launch.getComponent() == null) return;
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }

    public void setBadge(int count, Context context) {
        setBadgeCount(count, context);
    }
}
