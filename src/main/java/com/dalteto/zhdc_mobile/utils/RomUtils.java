/*
 * Identifies the device's system build by reading vendor system properties through the getprop
 * shell command. isRom runs detection once and caches the detected name in the static romName.
 * Later calls only compare their argument with that cache, and the named checks are thin wrappers
 * around isRom. isHarmony is separate and uses reflection on a vendor class instead.
 */
package com.dalteto.zhdc_mobile.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 判断是不是MIUI，EMUI，FLYME系统
 */
public class RomUtils {

    /**
     * Null until the first isRom call. After that it holds one of the fixed names checked below,
     * or the uppercased Build.MANUFACTURER.
     */
    private static String romName;
    /**
     * Holds the property value or display string that decided romName, or "unknown" for the
     * manufacturer fallback. No method here reads it back.
     */
    private static String romInfo;

    /**
     * 判断华为的EMUI系统
     *
     * @return 是否为EMUI
     */
    public static boolean isEmui() {
        return isRom("EMUI");
    }

    /**
     * @return 判断小米的MIUI系统
     */

    public static boolean isMiui() {
        return isRom("MIUI");
    }

    /**
     * @return 判断魅族的FLYME系统
     */

    public static boolean isFlyme() {
        return isRom("FLYME");
    }

    /**
     * @return 鸿蒙系统
     */
    public static boolean isHarmony() {
        try {
            // Any Throwable, including the class or method being absent on the device, is printed
            // and treated as false.
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isRom(String rom) {
        if (romName != null) {
            return romName.equals(rom);
        } else {
            // Properties are probed in this order and the first non-empty one wins, so a device
            // exposing two of them gets the earlier name. TextUtils.isEmpty treats a null from
            // getProp as empty.
            if (!TextUtils.isEmpty(romInfo = getProp("ro.miui.ui.version.name"))) {
                romName = "MIUI";
            } else if (!TextUtils.isEmpty(romInfo = getProp("ro.build.version.emui"))) {
                romName = "EMUI";
            } else if (!TextUtils.isEmpty(romInfo = getProp("ro.build.version.opporom"))) {
                romName = "OPPO";
            } else if (!TextUtils.isEmpty(romInfo = getProp("ro.vivo.os.version"))) {
                romName = "VIVO";
            } else if (!TextUtils.isEmpty(romInfo = getProp("ro.smartisan.version"))) {
                romName = "SMARTISAN";
            } else {
                romInfo = Build.DISPLAY;
                if (romInfo.toUpperCase().contains("FLYME")) {
                    romName = "FLYME";
                } else {
                    romInfo = "unknown";
                    // Fallback name: when no property or display marker is found, isRom matches
                    // the uppercased manufacturer string.
                    romName = Build.MANUFACTURER.toUpperCase();
                }
            }
            return romName.equals(rom);
        }
    }

    /**
     * 读取系统属性
     *
     * @param key
     * @return
     */
    public static String getProp(String key) {
        String line = null;
        BufferedReader input = null;
        Process p = null;
        try {
            // Only the first output line is returned. Null comes back on an IOException or when
            // the command prints nothing.
            p = Runtime.getRuntime().exec("getprop " + key);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Ends the getprop process and closes its other streams.
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }
}
