/*
 * Maps a date onto its period: the value naming the current, an earlier or the next period, the
 * period's first and last day, and whether the date is on either edge. The format method renders a
 * period value with a pattern.
 */
package com.calnelor.local.base.mybatis.sharding;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.Temporal;

/**
 * <p>title: 动态表时间策略信息 <p>
 */
public interface XDyntableTemporal {

    /**
     * 当前时间
     */
    Temporal curr(LocalDate temporal);

    /**
     * 上一个
     */
    Temporal prev(LocalDate temporal, int offset);

    /**
     * 下一个
     */
    Temporal next(LocalDate temporal);

    /**
     * 本轮第一天
     */
    LocalDate firstDay(LocalDate temporal);

    /**
     * 本轮最后一天
     */
    LocalDate lastDay(LocalDate temporal);

    /**
     * 是否本轮第一天
     */
    boolean isFirstDay(LocalDate temporal);

    /**
     * 是否本轮最后一天
     */
    boolean isLastDay(LocalDate temporal);

    /**
     * 格式化时间
     */
    default String format(Temporal temporal, String pattern) {
        // ofPattern rejects a malformed pattern, and format fails if the temporal lacks a field
        // the pattern reads.
        return DateTimeFormatter.ofPattern(pattern).format(temporal);
    }
}
