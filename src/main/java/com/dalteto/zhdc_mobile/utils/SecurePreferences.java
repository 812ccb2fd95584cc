/*
 * Presents a SharedPreferences whose keys and values are stored encrypted in another, wrapped
 * SharedPreferences file. Every read encrypts the requested key, looks it up in the wrapped file
 * and decrypts what it finds. Ints, longs, floats and booleans are stored as encrypted strings and
 * parsed after decryption, while string sets store each element encrypted. Writes go through
 * SecureEditor, which wraps the wrapped file's editor and encrypts on each put. Lookups find
 * earlier writes only if EncryptHelper gives the same output for the same input each time.
 */
package com.dalteto.zhdc_mobile.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 加密存储
 * Implementation of SharedPreferences that encrypts keys and values stored in a wrapped SharedPreferences.
 * These shared preferences will encrypt all its keys, and also all the values for the keys.
 */
public class SecurePreferences implements SharedPreferences {

    /**
     * The wrapped file, in which every key and value is ciphertext, so reading it directly yields
     * only encrypted text.
     */
    private SharedPreferences prefs;

    private Context context;

    @Override
    public SharedPreferences.Editor edit() {
        // Each call returns a new SecureEditor over a fresh editor of the wrapped file.
        return newEditor();
    }

    /**
     * @param context  上下文
     * @param fileName the file
     * @param mode     creation mode
     */
    public SecurePreferences(Context context, String fileName, int mode) {
        this.context = context;
        // A null or empty name selects the default preferences file, and mode is then unused.
        if (TextUtils.isEmpty(fileName)) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            prefs = this.context.getSharedPreferences(fileName, mode);
        }
    }

    // 加密
    private String encrypt(String value) {
        return EncryptHelper.getInstance(context).encrypt(value);
    }

    // 解密
    private String decrypt(String value) {
        return EncryptHelper.getInstance(context).decrypt(value);
    }

    @Override
    public Map<String, ?> getAll() {
        Map<String, ?> encryptedMap = prefs.getAll();
        // Builds a new map, so changes to the result do not reach the file.
        Map<String, Object> decryptedMap = new HashMap<>(encryptedMap.size());
        for (Map.Entry<String, ?> entry : encryptedMap.entrySet()) {
            // Entries with null values are dropped; a string set is read back as getStringSet
            // does, and every other value is converted with toString and then decrypted.
            String key = decrypt(entry.getKey());
            if (entry.getValue() instanceof Set) {
                // The decrypted key is passed to getStringSet, which encrypts it again to find the
                // stored set.
                decryptedMap.put(key, getStringSet(key, null));
            } else if (entry.getValue() != null) {
                decryptedMap.put(key, decrypt(entry.getValue().toString()));
            }
        }
        return decryptedMap;
    }

    @Nullable
    @Override
    public String getString(String key, String defaultValue) {
        String encryptedValue = prefs.getString(encrypt(key), null);
        // null marks absence in the wrapped lookup, so a stored entry is always decrypted and the
        // caller's default is used only when the key is missing.
        return encryptedValue != null ? decrypt(encryptedValue) : defaultValue;
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValues) {
        Set<String> encryptedValues = prefs.getStringSet(encrypt(key), null);
        if (encryptedValues == null) {
            return defaultValues;
        }
        Set<String> result = new HashSet<>();
        for (String val : encryptedValues) {
            result.add(decrypt(val));
        }
        return result;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        String encryptedValue = prefs.getString(encrypt(key), null);
        // Numbers are stored as encrypted text, so they are read with getString. Decrypted text
        // that is not an integer, such as a value written with putString, makes parseInt throw
        // NumberFormatException. Example: putInt("n", 42) stores encrypt("42"), and getInt("n", 0)
        // decrypts it back to "42" and returns 42.
        return encryptedValue == null ? defaultValue : Integer.parseInt(decrypt(encryptedValue));
    }

    @Override
    public long getLong(String key, long defaultValue) {
        String encryptedValue = prefs.getString(encrypt(key), null);
        return encryptedValue == null ? defaultValue : Long.parseLong(decrypt(encryptedValue));
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        String encryptedValue = prefs.getString(encrypt(key), null);
        return encryptedValue == null ? defaultValue : Float.parseFloat(decrypt(encryptedValue));
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        String encryptedValue = prefs.getString(encrypt(key), null);
        // parseBoolean gives true only for "true" in any letter case, so any other stored text
        // reads as false rather than the default.
        return encryptedValue == null ? defaultValue : Boolean.parseBoolean(decrypt(encryptedValue));
    }

    @Override
    public boolean contains(String key) {
        return prefs.contains(encrypt(key));
    }

    public SecureEditor newEditor() {
        return new SecureEditor();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        // Listeners are registered on the wrapped file, so the keys they receive are the encrypted
        // ones.
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * 写文件
     */
    final class SecureEditor implements Editor {

        private SharedPreferences.Editor editor;

        public SecureEditor() {
            // Writes are buffered in the wrapped editor and reach the file only on commit or
            // apply.
            editor = prefs.edit();
        }

        @Override
        public Editor putString(String key, String value) {
            editor.putString(encrypt(key), encrypt(value));
            return this;
        }

        @Override
        public Editor putStringSet(String key, Set<String> set) {
            // Elements are encrypted into a new set, so the caller's set is left unchanged.
            // Element order is not kept.
            Set<String> encryptedValues = new HashSet<>();
            for (String val : set) {
                encryptedValues.add(encrypt(val));
            }
            editor.putStringSet(encrypt(key), encryptedValues);
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            // Stored as a string, so the numeric and boolean getters all read it the same way. For
            // example, getFloat on this key parses "42" as 42.0.
            editor.putString(encrypt(key), encrypt(Integer.toString(value)));
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            editor.putString(encrypt(key), encrypt(Long.toString(value)));
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            editor.putString(encrypt(key), encrypt(Float.toString(value)));
            return this;
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            editor.putString(encrypt(key), encrypt(Boolean.toString(value)));
            return this;
        }

        @Override
        public Editor remove(String key) {
            editor.remove(encrypt(key));
            return this;
        }

        @Override
        public Editor clear() {
            // Removes every entry in the wrapped file, including ones not written through this
            // class.
            editor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return editor.commit();
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        public void apply() {
            // apply does not exist before API 9, so the synchronous commit is used there and its
            // result is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                commit();
            }
        }
    }
}
