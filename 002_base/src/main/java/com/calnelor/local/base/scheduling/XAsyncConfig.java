/*
 * Supplies the executor and uncaught-exception handler that Spring uses for @Async methods. The
 * pool has 200 core threads and up to 500 in all, named xAsync-, and on shutdown it waits up to
 * 900 seconds for tasks to finish.
 */
package com.calnelor.local.base.scheduling;

import com.calnelor.local.base.trace.wrapper.ThreadPoolTaskExecutorWrapper;

import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.interceptor.AsyncUncaughtExceptionHandler;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.AsyncConfigurer;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 异步配置
 */
@EnableAsync
@Configuration
public class XAsyncConfig implements AsyncConfigurer {

    private static final Logger log = LoggerFactory.getLogger(XAsyncConfig.class);

    @Override
    public Executor getAsyncExecutor() {
        ThreadPoolTaskExecutor threadPool = new ThreadPoolTaskExecutorWrapper();
        // 设置核心线程数
        threadPool.setCorePoolSize(200);
        // 设置最大线程数
        threadPool.setMaxPoolSize(500);
        // 关闭时等待任务执行完成
        threadPool.setWaitForTasksToCompleteOnShutdown(true);
        // 等待900s执行完任务
        threadPool.setAwaitTerminationSeconds(900);
        // 设置线程名的前缀
        threadPool.setThreadNamePrefix("xAsync-");
        // 初步化线程池
        threadPool.initialize();
        // initialize above creates the pool; this object is not a Spring bean, so nothing else
        // would call it.
        return threadPool;
    }

    @Override
    public AsyncUncaughtExceptionHandler getAsyncUncaughtExceptionHandler() {
        // Only exceptions from void @Async methods reach here; they are logged at warn with the
        // method name and stack trace.
        return (throwable, method, args) -> log.warn("AsyncUncaughtException  - {}", method.getName(), throwable);
    }
}
