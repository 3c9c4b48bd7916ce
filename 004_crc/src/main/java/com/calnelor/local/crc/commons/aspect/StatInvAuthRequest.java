package com.calnelor.local.crc.commons.aspect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stores a row in T_STAT_INV_AUTH_REQUEST per call. Members are SpEL templates over the arguments.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface StatInvAuthRequest {

    String taxPeriod() default "";

    String originCode() default "";

    StatInvIdentity identify();
}
