/*
 * A scheduled task that re-invokes an XRetry method with its original arguments, identified by the
 * method signature plus a key set in init. doRun marks the thread as a retry run for the length of
 * the call, so XRetryAspect can keep or drop the schedule by the run's outcome.
 */
package com.calnelor.local.base.retry;

import com.calnelor.local.base.aspect.XSpELContext;
import com.calnelor.local.base.scheduling.XSchedulingTask;
import com.calnelor.local.base.util.XDateUtils;
import com.calnelor.local.base.util.XUuidUtils;

import java.time.LocalDateTime;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;

public class XRetryTask extends XSchedulingTask {

    // 重试 key
    private String key;

    // 第几次重试
    private AtomicInteger counter;

    public XRetryTask() {
        this.counter = new AtomicInteger(0);
    }

    public XRetryTask(ProceedingJoinPoint joinPoint) {
        // The proxy, so that each retry run passes through XRetryAspect again.
        super(joinPoint.getThis(), ((MethodSignature) joinPoint.getSignature()).getMethod(), joinPoint.getArgs());
        // Starts at 1, and each run's setRetryTask increments it, so the first scheduled run reads
        // 2.
        this.counter = new AtomicInteger(1);
    }

    @Override
    public void doRun() {
        try {
            XRetryContext.current().setRetryTask(this);
            super.doRun();
        } finally {
            // Clearing in finally keeps a pooled scheduler thread from looking like a retry thread
            // in later, unrelated jobs.
            XRetryContext.current().clsRetryThread();
        }
    }

    @Override
    public String getTaskId() {
        // Stable across calls, e.g. com.a.Svc.pay(java.lang.String)&order-7, so scheduling the
        // same key again replaces the earlier schedule.
        return toGenericString().append("&").append(key).toString();
    }

    public XRetryTask init(ProceedingJoinPoint joinPoint, XRetryConfig xRetryConfig) {
        key = StringUtils.isBlank(xRetryConfig.getKey()) ? XUuidUtils.uuid19() :
            new XSpELContext(joinPoint).getValue(xRetryConfig.getKey(), String.class);
        // toSeconds truncates, e.g. 1500 MILLISECONDS gives 1 second, while 500 gives 0 and so
        // sets no expiry.
        long expired = xRetryConfig.getTimeUnit().toSeconds(xRetryConfig.getExpiration());
        if (expired > 0) {
            this.expireAt = LocalDateTime.now().plusSeconds(expired);
        }
        return this;
    }

    @Override
    public String toString() {
        return "XRetryTask[" + getTaskId() + "] expired at " +
            XDateUtils.format(expireAt, "yyyy-MM-dd HH:mm:ss.SSS");
    }

    public AtomicInteger getCounter() {
        return counter;
    }

}
