/*
 * Marks a mapper interface whose table is split by suffix. The strategy comes from strategyBean
 * when that is non-blank, otherwise from value/strategyClass. backups is a placeholder expression
 * for how many earlier suffix tables to keep.
 */
package com.calnelor.local.base.mybatis.sharding;

import com.calnelor.local.base.mybatis.sharding.strategy.XDyntableStrategyMonth;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;

@Documented
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface XDyntable {

  @AliasFor("strategyClass")
  Class<? extends XDyntableStrategy> value() default XDyntableStrategyMonth.class;

  // Resolved for placeholders, then loaded as a class name; it takes precedence over
  // strategyClass.
  String strategyBean() default "";

  @AliasFor("value")
  Class<? extends XDyntableStrategy> strategyClass() default XDyntableStrategyMonth.class;

  String backups() default "${local.global.xdyntable.backups:3}";
}
