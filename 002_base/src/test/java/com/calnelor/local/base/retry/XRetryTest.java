/*
 * Tests the XRetry aspect with a real scheduler and registrar. Remote throws the set error for its
 * first failures calls; the proxied call either rethrows an error not meant for retry, or throws
 * XRetryException and registers a task that calls the method again every 50 ms until it succeeds
 * or hits an error not meant for retry, after which the task is removed. The last test checks that
 * the retry-thread mark does not pass to a child thread.
 */
package com.calnelor.local.base.retry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calnelor.local.base.scheduling.XSchedulingRegistrar;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.aop.aspectj.annotation.AspectJProxyFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.test.util.ReflectionTestUtils;

public class XRetryTest {

    public static class Remote {
        final AtomicInteger calls = new AtomicInteger();
        /**
         * Volatile because retries run on a scheduler thread while the test thread changes these
         * values.
         */
        volatile int failures;
        volatile RuntimeException error;

        /**
         * IllegalStateException is listed for retry; XRetriableException is retried as well, as
         * the second test shows.
         */
        @XRetry(fixedRate = 50, timeUnit = TimeUnit.MILLISECONDS, retryFor = IllegalStateException.class)
        public String call() {
            if (calls.incrementAndGet() <= failures) {
                throw error;
            }
            return "done";
        }
    }

    private ThreadPoolTaskScheduler scheduler;
    private XSchedulingRegistrar registrar;
    private Remote target;
    private Remote proxy;

    @Before
    public void setUp() {
        scheduler = new ThreadPoolTaskScheduler();
        scheduler.initialize();
        ScheduledTaskRegistrar taskRegistrar = new ScheduledTaskRegistrar();
        taskRegistrar.setTaskScheduler(scheduler);
        registrar = new XSchedulingRegistrar();
        // configureTasks gives the registrar the scheduler on which retry tasks run.
        registrar.configureTasks(taskRegistrar);
        XRetryAspect aspect = new XRetryAspect();
        ReflectionTestUtils.setField(aspect, "xSchedulingRegistrar", registrar);
        target = new Remote();
        AspectJProxyFactory factory = new AspectJProxyFactory(target);
        factory.setProxyTargetClass(true);
        factory.addAspect(aspect);
        proxy = factory.getProxy();
    }

    @After
    public void tearDown() {
        scheduler.shutdown();
    }

    /**
     * Polls up to 100 times at 20 ms, about two seconds, until the count is reached, then waits
     * 200 ms more so an extra call would show up.
     */
    private void awaitCalls(int calls) throws InterruptedException {
        for (int i = 0; i < 100 && target.calls.get() < calls; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
    }

    @Test
    public void otherErrorIsRethrownWithoutRetry() throws InterruptedException {
        target.failures = 1;
        target.error = new IllegalArgumentException("no retry");
        try {
            proxy.call();
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("no retry", e.getMessage());
        }
        // No task was registered, and the later sleep confirms no retry ran.
        assertTrue(registrar.getScheduledTasks().isEmpty());
        Thread.sleep(200);
        assertEquals(1, target.calls.get());
    }

    @Test
    public void retriableErrorIsRetriedUntilItSucceeds() throws InterruptedException {
        target.failures = 3;
        target.error = new XRetriableException("busy");
        try {
            proxy.call();
            fail();
        } catch (XRetryException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith(": busy"));
        }
        // One task; three failures then a success makes four calls in all, after which the task is
        // gone.
        assertEquals(1, registrar.getScheduledTasks().size());
        awaitCalls(4);
        assertEquals(4, target.calls.get());
        assertTrue(registrar.getScheduledTasks().isEmpty());
    }

    @Test
    public void retryForErrorIsRetriedAndOtherErrorOnRetryStopsIt() throws InterruptedException {
        target.failures = 1;
        target.error = new IllegalStateException("listed");
        try {
            proxy.call();
            fail();
        } catch (XRetryException e) {
            assertTrue(e.getCause() instanceof IllegalStateException);
        }
        // Changed after the first failure, so the first retry, call two, hits an unlisted error
        // and ends the retries.
        target.failures = 10;
        target.error = new IllegalArgumentException("not listed");
        awaitCalls(2);
        assertEquals(2, target.calls.get());
        assertTrue(registrar.getScheduledTasks().isEmpty());
    }

    @Test
    public void threadStartedDuringRetryRunIsNoRetryThread() throws InterruptedException {
        // Setting a retry task marks this thread as a retry thread until clsRetryThread clears it
        // in the finally block.
        XRetryContext.current().setRetryTask(new XRetryTask());
        try {
            boolean[] childIsRetry = new boolean[1];
            Thread child = new Thread(() -> childIsRetry[0] = XRetryContext.current().isRetryThread());
            child.start();
            child.join();
            assertTrue(XRetryContext.current().isRetryThread());
            assertFalse(childIsRetry[0]);
        } finally {
            XRetryContext.current().clsRetryThread();
        }
    }
}
