/*
 * Ties the date-based period rules to today and a fixed pattern. Each no-argument call reads
 * LocalDate.now() and asks the subclass for the period value or boundary. Suffixes are then
 * formatted with the pattern given at construction. Subclasses supply curr, prev, next, firstDay
 * and lastDay. The edge checks are worked out here by comparing the date with those boundaries.
 */
package com.calnelor.local.base.mybatis.sharding.strategy;

import com.calnelor.local.base.mybatis.sharding.XDyntableStrategy;
import com.calnelor.local.base.mybatis.sharding.XDyntableTemporal;

import java.time.LocalDate;
import java.time.temporal.Temporal;

/**
 * <p>title: 动态表策略抽象类 <p>
 */
public abstract class XDyntableStrategyAbstract implements XDyntableTemporal, XDyntableStrategy {

    private String pattern;

    private String name;

    public XDyntableStrategyAbstract(String pattern, String name) {
        this.pattern = pattern;
        this.name = name;
    }

    /**
     * Every suffix goes through this method, so a subclass can override it to add parts the
     * pattern cannot express.
     */
    protected String format(Temporal temporal) {
        return format(temporal, pattern);
    }

    @Override
    public String obtain() {
        return format(curr(LocalDate.now()));
    }

    @Override
    public String next() {
        return format(next(LocalDate.now()));
    }

    @Override
    public String prev(int offset) {
        return format(prev(LocalDate.now(), offset));
    }

    @Override
    public boolean isFirstDay() {
        return isFirstDay(LocalDate.now());
    }

    @Override
    public LocalDate firstDay() {
        return firstDay(LocalDate.now());
    }

    @Override
    public boolean isLastDay() {
        return isLastDay(LocalDate.now());
    }

    @Override
    public LocalDate lastDay() {
        return lastDay(LocalDate.now());
    }

    @Override
    public boolean isFirstDay(LocalDate temporal) {
        return firstDay(temporal).equals(temporal);
    }

    @Override
    public boolean isLastDay(LocalDate temporal) {
        return lastDay(temporal).equals(temporal);
    }

    @Override
    public String toString() {
        // Renders as name(first~last@today=isFirst|isLast) for logging.
        return String.format("Strategy[%s(%s~%s@%s=%s|%s)]", name, firstDay(), lastDay(), LocalDate.now(), isFirstDay(), isLastDay());
    }
}
