/*
 * Wraps each method annotated with XRetry. A first call that fails with a retriable exception is
 * rescheduled as an XRetryTask through XSchedulingRegistrar, and the caller gets an
 * XRetryException at once. Later runs come back through this same advice on a scheduler thread,
 * where XRetryContext marks them as retry runs. There, a success or a non-retriable failure
 * removes the schedule, and a retriable failure keeps it for the next tick. Settings come from the
 * annotation or from the XRetryConfig bean it names.
 */
package com.calnelor.local.base.retry;

import com.calnelor.local.base.scheduling.XSchedulingRegistrar;
import com.calnelor.local.base.util.SpringUtils;
import com.calnelor.local.base.util.XFieldUtils;

import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * 重试切面
 */
@Aspect
@Component
@Order(XRetryAspect.ORDERED_PRECEDENCE)
public class XRetryAspect {

    private static final Logger log = LoggerFactory.getLogger(XRetryAspect.class);

    /**
     * Two steps above the lowest precedence: aspects with smaller order values wrap this advice,
     * and those at LOWEST_PRECEDENCE - 1 or LOWEST_PRECEDENCE run inside it.
     */
    public static final int ORDERED_PRECEDENCE = Ordered.LOWEST_PRECEDENCE - 2;

    @Autowired
    private XSchedulingRegistrar xSchedulingRegistrar;

    @Around("@annotation(xRetry)")
    public Object around(ProceedingJoinPoint joinPoint, XRetry xRetry) throws Throwable {
        Object retval = null;
        try {
            // 业务处理在这里
            retval = joinPoint.proceed();
            // A retry run that succeeds has nothing left to retry (rule 4 below).
            if (XRetryContext.current().isRetryThread()) {
                xSchedulingRegistrar.removeScheduledTask(XRetryContext.current().get());
            }
        } catch (Throwable e) {
            // The config is built only on failure. In a retry thread handleRetry returns normally,
            // so the advice then returns null instead of throwing.
            handleRetry(joinPoint, getOrCreateConfig(xRetry), e);
        }
        return retval;
    }

    private XRetryConfig getOrCreateConfig(XRetry xRetry) {
        XRetryConfig xRetryConfig;
        // With no config bean, the annotation's attributes are copied one by one. When several
        // config classes are listed, only the first is looked up.
        if (xRetry.config().length == 0) {
            xRetryConfig = new XRetryConfig();
            xRetryConfig.setCron(xRetry.cron());
            xRetryConfig.setExpiration(xRetry.expiration());
            xRetryConfig.setFixedRate(xRetry.fixedRate());
            xRetryConfig.setKey(xRetry.key());
            xRetryConfig.setRetryFor(xRetry.retryFor());
            xRetryConfig.setTimeUnit(xRetry.timeUnit());
        } else {
            xRetryConfig = SpringUtils.getContext().getBean(xRetry.config()[0]);
            // The bean is one shared instance, so retryFor is filled in on a copy: each method
            // keeps its own list and the bean stays unset.
            if (xRetryConfig.getRetryFor() == null) {
                XRetryConfig sharedConfig = xRetryConfig;
                xRetryConfig = new XRetryConfig();
                BeanUtils.copyProperties(sharedConfig, xRetryConfig);
                xRetryConfig.setRetryFor(xRetry.retryFor());
            }
        }
        return xRetryConfig;
    }

    private void handleRetry(ProceedingJoinPoint joinPoint, XRetryConfig xRetryConfig, Throwable e) {
        /**
         * 简单规则
         *  1. 如果抛出的异常为 XRetriableException tree，则开启定时任务重试，并抛出 XRetryException tree(old) 给上层
         *  2. 如果配置了 retryFor 异常，且抛出异常处于 retryFor 中，则开启定时任务重试，并抛出 XRetryException tree 给上层
         *  3. 其余情况直接抛出
         *  4. 如果线程是从定时任务创建，则按上述情况处理
         *      - 且只按上1)、2)规则来保证再次运行
         *      - 如果不满足上述则移除定时任务
         */
        Logger logger = XFieldUtils.getLogger(joinPoint).orElse(log);
        Class<? extends Throwable> eClass = e.getClass();
        // Any XRetriableException subtype, XRetryException included, always retries. Otherwise a
        // retryFor entry must be the thrown class or a supertype of it, e.g. retryFor
        // {IOException} matches a SocketException.
        boolean retry = XRetriableException.class.isAssignableFrom(eClass) ||
            Stream.of(xRetryConfig.getRetryFor()).anyMatch(c -> c.isAssignableFrom(eClass));

        if (XRetryContext.current().isRetryThread()) {
            XRetryTask xRetryTask = XRetryContext.current().get();
            if (retry) {
                logger.debug("XRetryAspect needs the next retry - {}", xRetryTask);
            } else {
                logger.debug("XRetryAspect remove schedule task - {}", xRetryTask);
                xSchedulingRegistrar.removeScheduledTask(xRetryTask);
            }
        } else {
            if (retry) {
                // init sets the key, and with it the task id. A blank key gives a unique id, so
                // each such failing call gets its own schedule.
                XRetryTask xRetryTask = new XRetryTask(joinPoint).init(joinPoint, xRetryConfig);
                logger.debug("XRetryAspect create schedule task - {}", xRetryTask);
                scheduleTask(xRetryTask, xRetryConfig);
                // Thrown after scheduling, so the first retry runs later on a scheduler thread
                // while this caller already sees the failure.
                throw new XRetryException(xRetryTask, e);
            } else {
                // ExceptionUtils.rethrow lets checked exceptions through unwrapped.
                ExceptionUtils.rethrow(e);
            }
        }
    }

    private void scheduleTask(XRetryTask xRetryTask, XRetryConfig xRetryConfig) {
        String cron = xRetryConfig.getCron();
        if (StringUtils.isBlank(cron)) {
            // fixedRate is scaled by timeUnit, e.g. 30 with SECONDS gives 30000 ms, which the
            // registrar uses as both first delay and period. A non-blank cron wins and fixedRate
            // is then ignored.
            long fixedRate = xRetryConfig.getTimeUnit().toMillis(xRetryConfig.getFixedRate());
            xSchedulingRegistrar.scheduleFixedRateTask(xRetryTask, fixedRate);
        } else {
            xSchedulingRegistrar.scheduleCronTask(xRetryTask, cron);
        }
    }
}
