package com.dalteto.zhdc_mobile.utils;

import java.util.Date;

/**
 * 时间文本: "yyyy-MM-dd HH:mm:ss", which sorts in time order as text.
 */
public class TimeUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private TimeUtils() {
    }

    public static String formatTime(Date date) {
        return DateUtils.formatDate(date, PATTERN);
    }

    public static String formatDate(Date date) {
        return DateUtils.formatDate(date, PATTERN);
    }
}
