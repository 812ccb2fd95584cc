/*
 * Sends the user to system screens that control battery optimization and app auto-start. init
 * stores the activity in a static field and, on API 23 and later, shows the request to ignore
 * battery optimization. It then calls each brand check. Each check compares the lowercased
 * Build.BRAND with its own names and does nothing on a mismatch, so at most one brand's screens
 * open. The launch helpers let start failures propagate, and each brand check catches them,
 * usually showing a toast when its last attempt fails.
 */
package com.dalteto.zhdc_mobile.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.widget.Toast;

/**
 * 工具类
 */
public class AutoStartHelper {

    /**
     * Set by init and read by every other method, so init has to run before any of them. The
     * activity stays referenced until the next init replaces it.
     */
    private static Activity activity;

    /**
     * 检查后台限制，关于省电策略
     */
    public static void init(Activity activity) {
        AutoStartHelper.activity = activity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestIgnoreBatteryOptimization();
        }

        jumpHuawei();
        jumpXiaomi();
        jumpVivo();
        jumpOppo();
        jumpMeizu();
        jumpSamsung();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private static void requestIgnoreBatteryOptimization() {
        // Asks the system to exempt this package from battery optimization, naming it with a
        // package: URI. Any failure to start the request is only printed.
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动指定应用
     *
     * @param packageName
     */
    private static void launchPackage(@NonNull String packageName) {
        // Uses the package's own launch intent, so it opens that app's main screen rather than a
        // specific settings page. Any exception from starting it is left to the caller.
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        activity.startActivity(launchIntent);
    }

    /**
     * 跳转到指定权限界面
     *
     * @param packageName
     * @param className
     */
    private static void launchComponent(@NonNull String packageName, @NonNull String className) {
        Intent componentIntent = new Intent();
        componentIntent.setComponent(new ComponentName(packageName, className));
        // NEW_TASK starts the other app's activity in its own task. A class that is absent on the
        // device makes startActivity throw, and the callers catch that.
        componentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(componentIntent);
    }

    /**
     * 华为
     */
    private static void jumpHuawei() {
        if (Build.BRAND == null) {
            return;
        }
        if (Build.BRAND.toLowerCase().equals("huawei") || Build.BRAND.toLowerCase().equals("honor")) {
            // Both screens are tried one after the other, and both may open. A failure of the
            // first is ignored silently; only a failure of the second shows the toast.
            try {
                launchComponent("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            } catch (Exception e) {
            }
            try {
                launchComponent("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
            } catch (Exception e) {
                Toast.makeText(activity, "自动跳转到手机管家失败，请到手机管家中进行设置。", Toast.LENGTH_SHORT).show();
            }
            return;
        }
    }

    /**
     * 小米
     */
    private static void jumpXiaomi() {
        if (Build.BRAND == null) {
            return;
        }
        if (Build.BRAND.toLowerCase().equals("xiaomi")) {
            try {
                launchComponent("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } catch (Exception e) {
                Toast.makeText(activity, "自动跳转到手机管家失败，请到手机管家中进行设置。", Toast.LENGTH_SHORT).show();
            }
            return;
        }
    }

    /**
     * OPPO
     */
    private static void jumpOppo() {
        if (Build.BRAND == null) {
            return;
        }
        if (Build.BRAND.toLowerCase().equals("oppo")) {
            // Each package is tried in turn regardless of earlier results, so several screens can
            // open. Only a failure on the last one shows the toast.
            try {
                launchPackage("com.coloros.phonemanager");
            } catch (Exception e) {
            }
            try {
                launchPackage("com.oppo.safe");
            } catch (Exception e) {
            }
            try {
                launchPackage("com.coloros.oppoguardelf");
            } catch (Exception e) {
            }
            try {
                launchPackage("com.coloros.safecenter");
            } catch (Exception e) {
                Toast.makeText(activity, "自动跳转到手机管家失败，请到手机管家中进行设置。", Toast.LENGTH_SHORT).show();
            }
            return;
        }
    }

    /**
     * VIVO
     */
    private static void jumpVivo() {
        if (Build.BRAND == null) {
            return;
        }
        if (Build.BRAND.toLowerCase().equals("vivo")) {
            try {
                launchPackage("com.iqoo.secure");
            } catch (Exception e) {
                Toast.makeText(activity, "自动跳转到手机管家失败，请到手机管家中进行设置。", Toast.LENGTH_SHORT).show();
            }
            return;
        }
    }

    /**
     * 魅族
     */
    private static void jumpMeizu() {
        if (Build.BRAND == null) {
            return;
        }
        if (Build.BRAND.toLowerCase().equals("meizu")) {
            try {
                launchPackage("com.meizu.safe");
            } catch (Exception e) {
                Toast.makeText(activity, "自动跳转到手机管家失败，请到手机管家中进行设置。", Toast.LENGTH_SHORT).show();
            }
            return;
        }
    }

    /**
     * 三星
     */
    private static void jumpSamsung() {
        if (Build.BRAND == null) {
            return;
        }
        if (Build.BRAND.toLowerCase().equals("samsung")) {
            // Both packages are tried. Neither failure is shown to the user, and only the second
            // one's is printed.
            try {
                launchPackage("com.samsung.android.sm_cn");
            } catch (Exception e) {
            }
            try {
                launchPackage("com.samsung.android.sm");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
    }
}
