package com.calnelor.local.base.trace.wrapper;

import com.calnelor.local.base.trace.TraceIdUtils;

import java.util.concurrent.ForkJoinPool;

/**
 * Stands in for the common pool: executed runnables run under the submitter's trace id.
 */
public class ForkJoinPoolWrapper extends ForkJoinPool {

    @Override
    public void execute(Runnable task) {
        super.execute(TraceIdUtils.wrap(task));
    }
}
