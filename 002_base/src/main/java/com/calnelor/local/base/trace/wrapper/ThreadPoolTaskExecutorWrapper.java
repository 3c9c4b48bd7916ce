package com.calnelor.local.base.trace.wrapper;

import com.calnelor.local.base.trace.TraceIdUtils;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * Every task, executed or submitted, runs under the submitter's trace id.
 */
public class ThreadPoolTaskExecutorWrapper extends ThreadPoolTaskExecutor {

    public ThreadPoolTaskExecutorWrapper() {
        setTaskDecorator(TraceIdUtils::wrap);
    }
}
