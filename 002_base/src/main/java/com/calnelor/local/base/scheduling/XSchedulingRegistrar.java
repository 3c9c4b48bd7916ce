/*
 * Keeps dynamically added schedules in a map keyed by task id, on top of Spring's
 * ScheduledTaskRegistrar captured in configureTasks. Each schedule call first removes any schedule
 * under the same id. It then wraps the task in a runnable that drops the schedule once the task
 * has expired and otherwise runs it. removeScheduledTask cancels by id, destroy cancels all
 * schedules at shutdown, and getScheduledTasks reports the map's current tasks.
 */
package com.calnelor.local.base.scheduling;

import com.google.common.collect.Sets;

import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.FixedRateTask;
import org.springframework.scheduling.config.ScheduledTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;

/**
 * scheduled task registrar 自动注册
 */
@Configuration
@EnableScheduling
public class XSchedulingRegistrar implements SchedulingConfigurer, ScheduledTaskHolder, InitializingBean, DisposableBean {

    private static final Logger log = LoggerFactory.getLogger(XSchedulingRegistrar.class);

    private final ConcurrentMap<String, ScheduledTask> scheduledTasks = new ConcurrentHashMap<>(64);

    private volatile ScheduledTaskRegistrar registrar;

    @Override
    public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {
        // Both schedule methods dereference this field, so configureTasks must have been called
        // before either of them.
        this.registrar = taskRegistrar;
    }

    private Runnable newRunnable(XSchedulingTask xSchedulingTask) {
        return () -> {
            // Expiry is checked on each tick, so a schedule is cancelled at the first tick after
            // expireAt, up to one interval later.
            if (xSchedulingTask.isExpired()) {
                log.debug("XSchedulingTask expired, and remove scheduled task - {}", xSchedulingTask);
                removeScheduledTask(xSchedulingTask);
            } else {
                log.debug("XSchedulingTask running - {}", xSchedulingTask);
                // An exception from doRun leaves this runnable and goes to the scheduler's error
                // handler.
                xSchedulingTask.doRun();
                log.debug("XSchedulingTask finished - {}", xSchedulingTask);
            }
        };
    }

    public void scheduleCronTask(XSchedulingTask xSchedulingTask, String cron) {
        // Removing first makes rescheduling an id replace the old schedule instead of running
        // both.
        removeScheduledTask(xSchedulingTask);
        // An invalid cron expression throws here, after the old schedule has already been
        // cancelled.
        CronTask cronTask = new CronTask(newRunnable(xSchedulingTask), cron);
        ScheduledTask scheduledTask = registrar.scheduleCronTask(cronTask);
        // A schedule put under the same id meanwhile by another thread is cancelled, not lost.
        Optional.ofNullable(scheduledTasks.put(xSchedulingTask.getTaskId(), scheduledTask)).ifPresent(ScheduledTask::cancel);
    }

    public void scheduleFixedRateTask(XSchedulingTask xSchedulingTask, long interval) {
        removeScheduledTask(xSchedulingTask);
        // interval serves as both initial delay and period, in milliseconds.
        FixedRateTask fixedRateTask = new FixedRateTask(newRunnable(xSchedulingTask), interval, interval);
        ScheduledTask scheduledTask = registrar.scheduleFixedRateTask(fixedRateTask);
        // A schedule put under the same id meanwhile by another thread is cancelled, not lost.
        Optional.ofNullable(scheduledTasks.put(xSchedulingTask.getTaskId(), scheduledTask)).ifPresent(ScheduledTask::cancel);
    }

    public void removeScheduledTask(XSchedulingTask xSchedulingTask) {
        ScheduledTask scheduledTask = scheduledTasks.remove(xSchedulingTask.getTaskId());
        if (scheduledTask != null) {
            scheduledTask.cancel();
        }
    }

    @Override
    public void destroy() throws Exception {
        // Only the schedules are cancelled; the map entries stay in place.
        scheduledTasks.forEach((i, t) -> t.cancel());
    }

    @Override
    public void afterPropertiesSet() throws Exception {

    }

    @Override
    public Set<ScheduledTask> getScheduledTasks() {
        // A copy, so callers cannot change the registry through it.
        return Sets.newHashSet(scheduledTasks.values());
    }
}
