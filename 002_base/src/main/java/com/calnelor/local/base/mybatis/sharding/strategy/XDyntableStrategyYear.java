/*
 * Yearly period rules: a period is a calendar year, and its suffix is the four-digit year.
 */
package com.calnelor.local.base.mybatis.sharding.strategy;

import java.time.LocalDate;
import java.time.Year;
import java.time.temporal.Temporal;
import java.time.temporal.TemporalAdjusters;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

/**
 * <p>title: 按年分表策略信息 <p>
 */
@Component
@Slf4j
public class XDyntableStrategyYear extends XDyntableStrategyAbstract {

    public XDyntableStrategyYear() {
        super("yyyy", "Year");
    }

    @Override
    public Temporal curr(LocalDate temporal) {
        // Returns the whole date; formatting with yyyy keeps only the year.
        return temporal;
    }

    @Override
    public Temporal prev(LocalDate temporal, int offset) {
        // Year carries only the year field, which is all the yyyy pattern reads; offset 1 gives
        // last year's value.
        return Year.from(temporal).minusYears(offset);
    }

    @Override
    public Temporal next(LocalDate temporal) {
        return Year.from(temporal).plusYears(1);
    }

    @Override
    public LocalDate firstDay(LocalDate temporal) {
        return temporal.with(TemporalAdjusters.firstDayOfYear());
    }

    @Override
    public LocalDate lastDay(LocalDate temporal) {
        return temporal.with(TemporalAdjusters.lastDayOfYear());
    }
}
