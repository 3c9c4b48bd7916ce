package com.calnelor.local.crc.commons.aspect;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Amounts of a stat row; each member is a SpEL template whose value converts to a number.
 */
@Target({})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface StatInvAmount {

    String amountWithoutTax() default "";

    String amountWithTax() default "";

    String taxAmount() default "";
}
