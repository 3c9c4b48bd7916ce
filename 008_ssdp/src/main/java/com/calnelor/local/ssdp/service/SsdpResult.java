/*
 * Marks a result-handler type with the API id and version it applies to, both defaulting to "*".
 * value and apiId are aliases of each other. orderId is passed on as the value of Spring's Order
 * annotation.
 */
package com.calnelor.local.ssdp.service;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.AliasFor;
import org.springframework.core.annotation.Order;

/**
 * 结果处理
 */
@Documented
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Order
public @interface SsdpResult {

    // Spring honors these aliases only when the annotation is read through its annotation
    // utilities; giving the two attributes different values is rejected there.
    @AliasFor("apiId")
    String value()

            default "*";

    @AliasFor("value")
    String apiId()

            default "*";

    String apiVersion() default "*";

    // Defaults to lowest precedence, so handlers without an explicit orderId sort last.
    @AliasFor(annotation = Order.class, attribute = "value")
    int orderId() default Ordered.LOWEST_PRECEDENCE;

}
