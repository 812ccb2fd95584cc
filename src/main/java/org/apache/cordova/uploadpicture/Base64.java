package org.apache.cordova.uploadpicture;

/**
 * Base64编码（单行，不换行）
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
