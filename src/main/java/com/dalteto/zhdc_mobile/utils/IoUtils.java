/*
 * Closes any number of Closeable objects in one call, skipping nulls and discarding IOException so
 * cleanup code cannot throw from a close.
 */
package com.dalteto.zhdc_mobile.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流工具
 */
public class IoUtils {

    private IoUtils() {
    }

    /**
     * Closes each non-null stream, ignoring close errors.
     */
    public static void closeQuietly(Closeable... closeables) {
        // A null varargs array, as with closeQuietly((Closeable[]) null), does nothing.
        if (closeables == null) {
            return;
        }
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
