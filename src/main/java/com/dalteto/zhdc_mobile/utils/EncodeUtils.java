/*
 * Turns byte arrays into text, either as single-line Base64 or as lower-case hex looked up from a
 * fixed 16-digit table.
 */
package com.dalteto.zhdc_mobile.utils;

import android.util.Base64;

/**
 * 编码
 */
public class EncodeUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private EncodeUtils() {
    }

    /**
     * Base64 on one line, no wrapping.
     */
    public static String encodeToBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Lower-case hex, two digits per byte.
     */
    public static String toHexString(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // High nibble goes first; the mask is needed because a negative byte keeps its sign
            // bits after the shift. For example, byte 0xA7 (-89) gives 'a', then '7'.
            out[i * 2] = HEX[(data[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[data[i] & 0x0f];
        }
        return new String(out);
    }
}
