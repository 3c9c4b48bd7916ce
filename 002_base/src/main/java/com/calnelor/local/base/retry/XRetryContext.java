/*
 * Holds the XRetryTask of the running thread in one shared ThreadLocal. XRetryTask.doRun sets it
 * before invoking and clears it afterwards, and XRetryAspect reads it to tell retry runs apart
 * from first calls.
 */
package com.calnelor.local.base.retry;

/**
 * 重试上下文，按线程保存{@link ThreadLocal}
 */
public class XRetryContext extends ThreadLocal<XRetryTask> {

    /**
     * Not inheritable, so threads started during a retry run (pool workers included) are no retry
     * threads.
     */
    private static volatile XRetryContext instance;

    private XRetryContext() {
    }

    public static XRetryContext current() {
        if (null == instance) {
            synchronized (XRetryContext.class) {
                if (null == instance) {
                    instance = new XRetryContext();
                }
            }
        }
        return instance;
    }

    @Override
    protected XRetryTask initialValue() {
        // The default task has counter 0, so a thread that was never given a task reads as no
        // retry thread.
        return new XRetryTask();
    }

    public boolean isRetryThread() {
        return super.get().getCounter().get() > 0;
    }

    public XRetryTask setRetryTask(XRetryTask xRetryTask) {
        xRetryTask.getCounter().incrementAndGet();
        super.set(xRetryTask);
        return xRetryTask;
    }

    public void clsRetryThread() {
        super.remove();
    }
}
