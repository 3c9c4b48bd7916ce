/*
 * Names the current, next or earlier dynamic table suffix and reports where today falls in the
 * current period.
 */
package com.calnelor.local.base.mybatis.sharding;

import java.time.LocalDate;

/**
 * <p>title: 动态表策略信息 <p>
 */
public interface XDyntableStrategy {

    String obtain();

    String next();

    String prev(int offset);

    boolean isFirstDay();

    LocalDate firstDay();

    boolean isLastDay();

    LocalDate lastDay();
}
