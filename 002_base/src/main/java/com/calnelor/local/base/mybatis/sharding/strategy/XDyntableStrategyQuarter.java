/*
 * Quarterly period rules: each period value is the first day of its quarter. The suffix is the
 * year, an underscore and the quarter number.
 */
package com.calnelor.local.base.mybatis.sharding.strategy;

import java.time.LocalDate;
import java.time.temporal.ChronoField;
import java.time.temporal.Temporal;
import java.time.temporal.TemporalAdjusters;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

/**
 * <p>title: 按季度分表策略信息 <p>
 */
@Component
@Slf4j
public class XDyntableStrategyQuarter extends XDyntableStrategyAbstract {

    public XDyntableStrategyQuarter() {
        super("yyyy", "Quarter");
    }

    @Override
    public String format(Temporal temporal) {
        String yyyy = super.format(temporal);
        int monthOfYear = temporal.get(ChronoField.MONTH_OF_YEAR);
        // The numbering relies on being given the quarter's opening month, as curr, prev and next
        // all return. Months 1, 4, 7 and 10 give 0 to 3 from floorDiv, and adding 1 makes them 1
        // to 4, so April yields _2.
        return yyyy + "_" + (Math.floorDiv(monthOfYear, 3) + 1);
    }

    @Override
    public Temporal curr(LocalDate temporal) {
        return firstDay(temporal);
    }

    @Override
    public Temporal prev(LocalDate temporal, int offset) {
        // Steps back three months per offset, then snaps to the quarter start; offset 1 from
        // August gives April 1st.
        return firstDay(temporal.minusMonths(offset * 3));
    }

    @Override
    public LocalDate next(LocalDate temporal) {
        return firstDay(temporal.plusMonths(3));
    }

    @Override
    public LocalDate firstDay(LocalDate temporal) {
        return temporal.with(temporal.getMonth().firstMonthOfQuarter()).with(TemporalAdjusters.firstDayOfMonth());
    }

    @Override
    public LocalDate lastDay(LocalDate temporal) {
        // Jumps to the quarter's first month, adds two months to reach its last month, then takes
        // that month's final day; for May this is June 30th.
        return temporal.with(temporal.getMonth().firstMonthOfQuarter()).plusMonths(2).with(TemporalAdjusters.lastDayOfMonth());
    }
}
