package com.calnelor.local.base.trace.wrapper;

import com.calnelor.local.base.trace.TraceIdUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;

/**
 * Stands in for the common pool: runnables and callables run under the submitter's trace id.
 */
public class ForkJoinPoolWrapper extends ForkJoinPool {

    @Override
    public void execute(Runnable task) {
        super.execute(TraceIdUtils.wrap(task));
    }

    @Override
    public ForkJoinTask<?> submit(Runnable task) {
        return super.submit(TraceIdUtils.wrap(task));
    }

    @Override
    public <T> ForkJoinTask<T> submit(Runnable task, T result) {
        return super.submit(TraceIdUtils.wrap(task), result);
    }

    @Override
    public <T> ForkJoinTask<T> submit(Callable<T> task) {
        return super.submit(TraceIdUtils.wrap(task));
    }
}
