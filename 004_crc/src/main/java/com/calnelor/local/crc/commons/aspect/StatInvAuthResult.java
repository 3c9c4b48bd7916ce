package com.calnelor.local.crc.commons.aspect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stores a row in T_STAT_INV_AUTH_RESULT per call. Members are SpEL templates over the arguments.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface StatInvAuthResult {

    String purchaserTaxNo() default "";

    String sellerTaxNo() default "";

    String effectiveTaxAmount() default "";

    String taxPeriod() default "";

    String authStatus() default "";

    StatInvAmount amount() default @StatInvAmount;

    StatInvIdentity identify();
}
