/*
 * Spring bean wrapping a scheduled thread pool that runs each task once after a delay. The pool is
 * created in afterPropertiesSet and shut down in destroy, so execute may only be called between
 * the two. Overloads without a TimeUnit take the delay in seconds. The consumer forms capture
 * their arguments in a lambda that is scheduled like a Runnable.
 */
package com.calnelor.local.base.core;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

@Component
public class XDeferExecutor implements InitializingBean, DisposableBean {

    private ScheduledExecutorService scheduledExecutorService;

    @Override
    public void destroy() throws Exception {
        // By default, delayed tasks already scheduled still run after shutdown, but new calls to
        // schedule are rejected with RejectedExecutionException.
        scheduledExecutorService.shutdown();
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        int processors = Runtime.getRuntime().availableProcessors();
        // The pool gets at least 8 core threads: 4 processors give 8, and 16 processors give 16.
        int corePoolSize = Math.max(processors, 8);
        this.scheduledExecutorService = Executors.newScheduledThreadPool(corePoolSize);
    }

    public void execute(Runnable runnable, long delayTimes) {
        execute(runnable, delayTimes, TimeUnit.SECONDS);
    }

    public void execute(Runnable runnable, long delayTimes, TimeUnit timeUnit) {
        scheduledExecutorService.schedule(runnable, delayTimes, timeUnit);
    }

    public <T> void execute(Consumer<T> consumer, T t, long delayTimes) {
        execute(consumer, t, delayTimes, TimeUnit.SECONDS);
    }

    public <T> void execute(Consumer<T> consumer, T t, long delayTimes, TimeUnit timeUnit) {
        scheduledExecutorService.schedule(() -> {
            consumer.accept(t);
        }, delayTimes, timeUnit);
    }

    public <T, U> void execute(BiConsumer<T, U> consumer, T t, U u, long delayTimes) {
        execute(consumer, t, u, delayTimes, TimeUnit.SECONDS);
    }

    public <T, U> void execute(BiConsumer<T, U> consumer, T t, U u, long delayTimes, TimeUnit timeUnit) {
        scheduledExecutorService.schedule(() -> {
            consumer.accept(t, u);
        }, delayTimes, timeUnit);
    }
}
