/*
 * Wraps every call to a method annotated with TraceId so that TraceIdUtils sets a new trace id
 * before the method body runs and clears it afterwards.
 */
package com.calnelor.local.base.trace;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Order
@Aspect
@Component
public class TraceIdAspect {

    private static final Logger log = LoggerFactory.getLogger(TraceIdAspect.class);

    @Around("@annotation(traceId)")
    public Object around(ProceedingJoinPoint joinPoint, TraceId traceId) throws Throwable {
        try {
            TraceIdUtils.setTraceId();
            return joinPoint.proceed();
        } finally {
            // Clearing sits in finally so it still runs when the wrapped method throws.
            TraceIdUtils.clsTraceId();
        }
    }
}
