/*
 * Thin wrappers over android.util.Log. Each method passes the message through String.valueOf, so a
 * null message logs the text "null" instead of throwing. The alias names log, print, logWithTag,
 * logError and e reduce to debug or error.
 */
package com.dalteto.zhdc_mobile.utils;

import android.util.Log;

import com.dalteto.zhdc_mobile.base.Constant;

/**
 * 日志输出, on android.util.Log. The one-argument forms use Constant.TAG.
 */
public class LogUtils {

    private static final String TAG = Constant.TAG;

    private LogUtils() {
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * log, print and logWithTag all write at debug level.
     */
    public static void log(String msg) {
        debug(msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logError(String msg) {
        error(msg);
    }

    public static void print(String msg) {
        debug(msg);
    }

    /**
     * Same as error(msg): it logs under the shared tag and takes no tag argument.
     */
    public static void e(String msg) {
        error(msg);
    }
}
