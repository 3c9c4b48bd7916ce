/*
 * Defines the taskScheduler bean: a thread pool with one thread per available processor and
 * threads named xJob-. It logs task errors and waits up to 60 seconds at shutdown.
 */
package com.calnelor.local.base.scheduling;

import com.calnelor.local.base.trace.wrapper.ThreadPoolTaskSchedulerWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * @see org.springframework.scheduling.config.ScheduledTaskHolder 获取调度任务列表
 */
@Configuration
@EnableScheduling
public class XSchedulingConfig {

    private static final Logger log = LoggerFactory.getLogger(XSchedulingConfig.class);

    /**
     * pool size = available processors
     */
    @Bean
    public ThreadPoolTaskScheduler taskScheduler() {
        // 默认 ScheduledExecutorService - single
        ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskSchedulerWrapper();
        // For example, 8 processors give 8 threads shared by all scheduled work.
        scheduler.setPoolSize(Runtime.getRuntime().availableProcessors());
        scheduler.setThreadNamePrefix("xJob-");
        scheduler.setAwaitTerminationSeconds(60);
        scheduler.setWaitForTasksToCompleteOnShutdown(true);
        // Cancelled futures leave the queue at once, so removed retry schedules do not stay
        // queued.
        scheduler.setRemoveOnCancelPolicy(true);
        // The handler logs without rethrowing, so a failing repeating run does not end its
        // schedule.
        scheduler.setErrorHandler(t -> log.error("XScheduling unexpected error occurred in scheduled task.", t));
        return scheduler;
    }

}
