/*
 * Formats the current local time as yyyy-MM-dd HH:mm:ss, building a new SimpleDateFormat on each
 * call so that no formatter is shared between threads.
 */
package com.britevel.openapi.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

    private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private DateUtil() {

    }

    public static String nowDateFormatDefault() {
        return new SimpleDateFormat(DEFAULT_FORMAT).format(new Date());
    }
}
