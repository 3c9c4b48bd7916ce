/*
 * Monthly period rules: a period is a calendar month, and its suffix is the date formatted as
 * yyyyMM.
 */
package com.calnelor.local.base.mybatis.sharding.strategy;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.Temporal;
import java.time.temporal.TemporalAdjusters;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

/**
 * <p>title: 按月分表策略信息 <p>
 */
@Component
@Slf4j
public class XDyntableStrategyMonth extends XDyntableStrategyAbstract {

    public XDyntableStrategyMonth() {
        super("yyyyMM", "Month");
    }

    @Override
    public Temporal curr(LocalDate temporal) {
        return temporal;
    }

    @Override
    public Temporal prev(LocalDate temporal, int offset) {
        // YearMonth keeps only year and month, which is all yyyyMM reads; offset 1 in January
        // gives December of the previous year.
        return YearMonth.from(temporal).minusMonths(offset);
    }

    @Override
    public Temporal next(LocalDate temporal) {
        return YearMonth.from(temporal).plusMonths(1);
    }

    @Override
    public LocalDate firstDay(LocalDate temporal) {
        // TemporalAdjusters handles the month edges, so lastDay covers months of 28 to 31 days and
        // leap Februaries.
        return temporal.with(TemporalAdjusters.firstDayOfMonth());
    }

    @Override
    public LocalDate lastDay(LocalDate temporal) {
        return temporal.with(TemporalAdjusters.lastDayOfMonth());
    }
}
