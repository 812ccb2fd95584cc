/*
 * Window and device helpers. They cover status bar color and icon tint on newer API levels, the
 * status bar height used by LayoutUtils, a Context with its locale set from a saved preference,
 * version lookups from this app's PackageInfo, device identifiers, the notification setting, and
 * killing a named process of this app.
 */
package com.dalteto.zhdc_mobile.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.view.WindowManager;

import com.dalteto.zhdc_mobile.base.Constant;

import java.util.List;
import java.util.Locale;

/**
 * 状态栏、语言、版本与设备信息工具类
 */
public class StatusBarUtils {

    /**
     * 基础状态栏：lightBar 为 true 时白色状态栏配深色图标，否则保留主题颜色和浅色图标
     */
    public static void setStatusBar(Activity activity, boolean lightBar) {
        // Only the light case recolors the bar; otherwise the theme's color is kept and the icons
        // are switched back to light.
        if (lightBar) setStatusBarColor(activity, Color.WHITE);
        setDarkIcons(activity, lightBar);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag must be cleared and system bar backgrounds enabled, or the
            // color set below does not show.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /** 状态栏图标改为深色（dark 为 true）或浅色，保留其他界面标志 */
    public static void setDarkIcons(Activity activity, boolean dark) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so older devices keep their icons in
        // both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Toggles only the light-status-bar bit; other flags already set on the decor view,
            // such as layout or fullscreen flags, are kept.
            flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    /** 浅色状态栏即深色图标 */
    public static void setLightStatusBar(Activity activity, boolean light) {
        setDarkIcons(activity, light);
    }

    /** 状态栏高度（px） */
    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimension by name; getIdentifier returns 0
        // when it is missing, which gives 0 px.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 按保存的语言（is_english）返回对应 Locale 的 Context
     */
    public static Context wrapContext(Context context) {
        // A true saved flag selects English; anything else selects Simplified Chinese.
        boolean english = SpUtils.getBoolean2(context, Constant.USER.LANGUAGE);
        Locale locale = english ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
        // Works on a copy, so the passed context's own configuration is left unchanged; only the
        // returned Context uses the new locale.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    /** 系统语言是否为英文 */
    public static boolean getLanguageFlag(Context context) {
        // Compares the language only, so en_US and en_GB both give true.
        return "en".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * Returns null when the package manager cannot find this app's own package; the callers below
     * turn that into "" or 0.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Both a failed lookup and a missing versionName give "", never null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getVersionName(Context context) { return getAppVersion(context); }

    public static String getAppVersionName(Context context) { return getAppVersion(context); }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 here means the package lookup failed.
        return info == null ? 0 : info.versionCode;
    }

    public static String getDeviceId(Context context) {
        // A null ANDROID_ID is mapped to "", so callers can use the result as a string without a
        // null check.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceBrand() { return Build.BRAND; }

    public static String getDeviceModel() { return Build.MODEL; }

    public static String getSystemVersion() { return Build.VERSION.RELEASE; }

    public static String getDeviceVersion() { return getSystemVersion(); }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** 结束本应用中名为 processName 的进程 */
    public static void killProcess(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // If the service or the process list is unavailable, nothing is killed.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) return;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Names must match exactly, so a name such as "app:push" does not match "app"; every
            // matching entry is killed.
            if (info.processName != null && info.processName.equals(processName)) {
                android.os.Process.killProcess(info.pid);
            }
        }
    }
}
