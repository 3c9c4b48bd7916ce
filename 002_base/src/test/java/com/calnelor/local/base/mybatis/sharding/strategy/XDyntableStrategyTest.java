/*
 * Tests the month, quarter, week and year table-suffix strategies on one fixed day. Each one is
 * checked for the suffix of its current, second-previous and next period, for the first and last
 * day of the period holding that day, and for obtain matching the current suffix of today.
 */
package com.calnelor.local.base.mybatis.sharding.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;

import org.junit.Test;

public class XDyntableStrategyTest {

    /**
     * A Wednesday in the second quarter, so the week and quarter starts differ from the day
     * itself.
     */
    private static final LocalDate DAY = LocalDate.of(2024, 5, 15);

    private static void assertSuffixes(XDyntableStrategyAbstract strategy, String curr, String prev2, String next) {
        assertEquals(curr, strategy.format(strategy.curr(DAY)));
        assertEquals(prev2, strategy.format(strategy.prev(DAY, 2)));
        assertEquals(next, strategy.format(strategy.next(DAY)));
        // Compared with today rather than DAY, because obtain takes no date.
        assertEquals(strategy.format(strategy.curr(LocalDate.now())), strategy.obtain());
    }

    private static void assertPeriod(XDyntableStrategyAbstract strategy, LocalDate first, LocalDate last) {
        assertEquals(first, strategy.firstDay(DAY));
        assertEquals(last, strategy.lastDay(DAY));
        // Only the boundary day itself counts; the day next to it must not.
        assertTrue(strategy.isFirstDay(first));
        assertFalse(strategy.isFirstDay(first.plusDays(1)));
        assertTrue(strategy.isLastDay(last));
        assertFalse(strategy.isLastDay(last.minusDays(1)));
    }

    @Test
    public void month() {
        XDyntableStrategyMonth month = new XDyntableStrategyMonth();
        assertSuffixes(month, "202405", "202403", "202406");
        assertPeriod(month, LocalDate.of(2024, 5, 1), LocalDate.of(2024, 5, 31));
    }

    @Test
    public void quarter() {
        XDyntableStrategyQuarter quarter = new XDyntableStrategyQuarter();
        // Quarter suffixes are the year, an underscore and the quarter number; two back from
        // 2024_2 crosses into 2023_4.
        assertSuffixes(quarter, "2024_2", "2023_4", "2024_3");
        // The last day of a year rolls the next quarter over into the following year.
        assertEquals("2025_1", quarter.format(quarter.next(LocalDate.of(2024, 12, 31))));
        assertPeriod(quarter, LocalDate.of(2024, 4, 1), LocalDate.of(2024, 6, 30));
    }

    @Test
    public void week() {
        XDyntableStrategyWeek week = new XDyntableStrategyWeek();
        // 2024-05-15 is a Wednesday; tables are named by the Monday.
        assertSuffixes(week, "20240513", "20240429", "20240520");
        assertEquals("20240513", week.format(week.curr(LocalDate.of(2024, 5, 19))));
        assertPeriod(week, LocalDate.of(2024, 5, 13), LocalDate.of(2024, 5, 19));
    }

    @Test
    public void year() {
        XDyntableStrategyYear year = new XDyntableStrategyYear();
        assertSuffixes(year, "2024", "2022", "2025");
        assertPeriod(year, LocalDate.of(2024, 1, 1), LocalDate.of(2024, 12, 31));
    }
}
