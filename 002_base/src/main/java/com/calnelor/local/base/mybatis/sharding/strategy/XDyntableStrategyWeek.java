/*
 * Weekly period rules: periods run from Monday to Sunday, and each is named by its Monday's date
 * as yyyyMMdd.
 */
package com.calnelor.local.base.mybatis.sharding.strategy;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.Temporal;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

/**
 * <p>title: 按周分表策略信息 （一年最多53周） <p>
 */
@Component
@Slf4j
public class XDyntableStrategyWeek extends XDyntableStrategyAbstract {

    public XDyntableStrategyWeek() {
        super("yyyyMMdd", "Week");
    }

    @Override
    public Temporal curr(LocalDate temporal) {
        return firstDay(temporal);
    }

    @Override
    public Temporal prev(LocalDate temporal, int offset) {
        // Steps back whole weeks, then snaps to Monday; offset 2 from a Wednesday lands on the
        // Monday two weeks earlier.
        return firstDay(temporal.minusDays(7 * offset));
    }

    @Override
    public Temporal next(LocalDate temporal) {
        return firstDay(temporal.plusDays(7L));
    }

    @Override
    public LocalDate firstDay(LocalDate temporal) {
        // with(DayOfWeek) stays inside the same Monday-based week, so a Sunday maps back six days
        // to its Monday.
        return temporal.with(DayOfWeek.MONDAY);
    }

    @Override
    public LocalDate lastDay(LocalDate temporal) {
        return temporal.with(DayOfWeek.SUNDAY);
    }
}
