package com.calnelor.local.crc.commons.aspect;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Invoice identity of a stat row; each member is a SpEL template such as "#{#p0.invoiceNo}".
 */
@Target({})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface StatInvIdentity {

    String invoiceCode() default "";

    String invoiceNo() default "";

    String invoiceStatus() default "";

    String invoiceType() default "";
}
