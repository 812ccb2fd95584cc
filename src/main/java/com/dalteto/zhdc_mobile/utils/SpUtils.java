package com.dalteto.zhdc_mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalteto.zhdc_mobile.base.Constant;

import java.util.Map;
import java.util.Set;

/**
 * SharePreferences存储读取帮助类
 */
public class SpUtils {

    /**
     * Static and mutable: the String constructor changes it for every later call in the process.
     */
    public static String sharePrefName = Constant.ShareFileName.NATIVE_SHARE_NAME;

    /**
     * All access goes through the static methods; creating an instance without a name is refused.
     */
    public SpUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * SharedPreferences 存储的工具类,可以通过初始化设置 sharePrefName
     */
    public SpUtils(String _sharePrefName) {
        // Constructing with a name only switches the shared file name; the instance itself holds
        // nothing.
        sharePrefName = _sharePrefName;
    }

    /**
     * 存数据
     *
     * @param context 上下文
     * @param key     字段
     * @param data    数据
     */
    public static void put(Context context, String key, Object data) {
        // Each call opens a new SecurePreferences; apply writes in the background and reports no
        // result.
        SecurePreferences.SecureEditor editor = new SecurePreferences(context, sharePrefName, Context.MODE_PRIVATE).newEditor();
        putValue(key, data, editor);
        editor.apply();
    }

    /**
     * 存储 WebView 用的数据
     *
     * @param context 上下文
     * @param key     字段
     * @param data    存储数据
     */
    public static void putWebView(Context context, String key, Object data) {
        // WebView data lives in a separate file, so clear and remove on the main file never touch
        // it.
        SecurePreferences.SecureEditor editor = new SecurePreferences(context, Constant.ShareFileName.WEB_SHARE_NAME, Context.MODE_PRIVATE).newEditor();
        putValue(key, data, editor);
        editor.apply();
    }

    /**
     * 存数据
     *
     * @param context 上下文
     * @param key     字段
     * @param data    存储数据
     */
    public static boolean putSync(Context context, String key, Object data) {
        // commit blocks until written and returns whether the write succeeded.
        SecurePreferences.SecureEditor editor = new SecurePreferences(context, sharePrefName, Context.MODE_PRIVATE).newEditor();
        putValue(key, data, editor);
        return editor.commit();
    }

    /**
     * Sets must hold Strings; the cast is unchecked. Any other type is stored as its toString text
     * and must be read back with a String default. A null data value reaches toString and throws
     * NullPointerException.
     */
    private static void putValue(String key, Object data, SecurePreferences.SecureEditor editor) {
        if (data instanceof String) {
            editor.putString(key, (String) data);
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        } else if (data instanceof Set) {
            editor.putStringSet(key, (Set<String>) data);
        } else {
            editor.putString(key, data.toString());
        }
    }

    /**
     * 取数据
     *
     * @param context       上下文
     * @param key           字段
     * @param defaultObject 默认参数
     * @return
     */
    public static Object get(Context context, String key, Object defaultObject) {
        // The runtime type of defaultObject picks the getter, so it must match the type the value
        // was stored with; a non-numeric stored value makes the numeric getters throw
        // NumberFormatException.
        SharedPreferences sp = new SecurePreferences(context, sharePrefName, Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Set) {
            return sp.getStringSet(key, (Set<String>) defaultObject);
        }
        // A null or unsupported default yields null even when the key exists.
        return null;
    }

    /**
     * 取出string值
     *
     * @param context
     * @param key
     * @return
     */
    public static String getString2(Context context, String key) {
        SharedPreferences sp = new SecurePreferences(context, sharePrefName, Context.MODE_PRIVATE);
        // Returns an empty string when the key is absent.
        return sp.getString(key, "");
    }

    /**
     * 取出 WebView 用的 string 值
     *
     * @param context 上下文
     * @param key     字段
     * @return
     */
    public static String getWebViewString(Context context, String key) {
        SharedPreferences sp = new SecurePreferences(context, Constant.ShareFileName.WEB_SHARE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static String getStringOrDefault(Context context, String key, String defaultValue) {
        SharedPreferences sp = new SecurePreferences(context, sharePrefName, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    /**
     * 取boolean值
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean getBoolean2(Context context, String key) {
        SharedPreferences sp = new SecurePreferences(context, sharePrefName, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    /**
     * 移除文件中 key=value 数据
     *
     * @param context 上下文
     * @param key     字段
     */
    public static void remove(Context context, String key) {
        SecurePreferences.SecureEditor editor = new SecurePreferences(context, sharePrefName, Context.MODE_PRIVATE).newEditor();
        editor.remove(key);
        // Unlike put, removal commits synchronously.
        editor.commit();
    }

    /**
     * 移除文件中 WebView 用的 key=value 数据
     *
     * @param context 上下文
     * @param key     字段
     */
    public static void removeWebView(Context context, String key) {
        SecurePreferences.SecureEditor editor = new SecurePreferences(context, Constant.ShareFileName.WEB_SHARE_NAME, Context.MODE_PRIVATE).newEditor();
        editor.remove(key);
        editor.commit();
    }

    /**
     * 删除文件中所有数据
     *
     * @param context 上下文
     */
    public static void clear(Context context) {
        SecurePreferences.SecureEditor editor = new SecurePreferences(context, sharePrefName, Context.MODE_PRIVATE).newEditor();
        // Clears only the main file; the WebView file is left as is.
        editor.clear();
        editor.commit();
    }

    /**
     * 删除文件中 WebView 用的所有数据
     *
     * @param context 上下文
     */
    public static void clearWebView(Context context) {
        SecurePreferences.SecureEditor editor = new SecurePreferences(context, Constant.ShareFileName.WEB_SHARE_NAME, Context.MODE_PRIVATE).newEditor();
        editor.clear();
        editor.commit();
    }

    /**
     * 查看文件中所有 key=value 的数据
     *
     * @param context 上下文
     * @return
     */
    public static Map<String, ?> getAll2(Context context) {
        SharedPreferences sp = new SecurePreferences(context, sharePrefName, Context.MODE_PRIVATE);
        // All values come back as decrypted Strings, whatever type they were stored as.
        return sp.getAll();
    }

    /**
     * 查看文件中 WebView 用的所有 key=value 的数据
     *
     * @param context 上下文
     * @return
     */
    public static Map<String, ?> getAllWebView(Context context) {
        SharedPreferences sp = new SecurePreferences(context, Constant.ShareFileName.WEB_SHARE_NAME, Context.MODE_PRIVATE);
        return sp.getAll();
    }

    /**
     * 遍历获取 SharedPreferences 所有 key
     *
     * @param context
     * @return
     */
    public static Set<String> getKeys(Context context) {
        // The keys are decrypted; the set is a view of a fresh map, so changing it does not touch
        // storage.
        return getAll2(context).keySet();
    }

    /**
     * 遍历获取 SharedPreferences 所有 WebView key
     *
     * @param context
     * @return
     */
    public static Set<String> getWebViewKeys(Context context) {
        return getAllWebView(context).keySet();
    }
}
