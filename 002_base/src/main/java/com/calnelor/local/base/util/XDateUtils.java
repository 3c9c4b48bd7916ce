package com.calnelor.local.base.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Date helpers in the system time zone.
 */
public final class XDateUtils {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private XDateUtils() {
    }

    /**
     * The current time in the given pattern.
     */
    public static String format(String pattern) {
        return format(LocalDateTime.now(), pattern);
    }

    /**
     * The date as yyyy-MM-dd HH:mm:ss.
     */
    public static String format(Date date) {
        return date == null ? null : format(date.getTime(), DEFAULT_PATTERN);
    }

    public static String format(long epochMillis, String pattern) {
        return format(LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), ZoneId.systemDefault()), pattern);
    }

    /**
     * A null temporal gives null.
     */
    public static String format(TemporalAccessor temporal, String pattern) {
        return temporal == null ? null : DateTimeFormatter.ofPattern(pattern).format(temporal);
    }

    public static Date toDate(LocalDateTime dateTime) {
        return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss, or yyyy-MM-dd as the start of that day.
     */
    public static LocalDateTime toLocalDateTime(String text) {
        String value = text.trim();
        if (value.length() == 10) {
            return LocalDate.parse(value).atStartOfDay();
        }
        return LocalDateTime.parse(value, DateTimeFormatter.ofPattern(DEFAULT_PATTERN));
    }

    /**
     * Sleeps the given seconds; true when the sleep was interrupted.
     */
    public static boolean sleep(long seconds) {
        try {
            TimeUnit.SECONDS.sleep(seconds);
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return true;
        }
    }
}
