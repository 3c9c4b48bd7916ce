package com.calnelor.local.base.trace.wrapper;

import com.calnelor.local.base.trace.TraceIdUtils;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * Runnables scheduled once, by cron or at a fixed rate, or executed, run under the trace id of
 * the thread that scheduled them.
 */
public class ThreadPoolTaskSchedulerWrapper extends ThreadPoolTaskScheduler {

    @Override
    protected ScheduledExecutorService createExecutor(int poolSize, ThreadFactory threadFactory,
                                                      RejectedExecutionHandler rejectedExecutionHandler) {
        // execute of this executor goes through schedule.
        return new ScheduledThreadPoolExecutor(poolSize, threadFactory, rejectedExecutionHandler) {
            @Override
            public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
                return super.schedule(TraceIdUtils.wrap(command), delay, unit);
            }

            @Override
            public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
                return super.scheduleAtFixedRate(TraceIdUtils.wrap(command), initialDelay, period, unit);
            }
        };
    }
}
