/*
 * Runs a caller-supplied Runnable, Consumer or BiConsumer with its arguments. When called through
 * the Spring proxy, @Async hands each call to a task executor, and the class-level REQUIRES_NEW
 * gives each call its own fresh transaction. All three methods follow one pattern: any Throwable
 * is caught and logged at warn, then the transaction is marked rollback-only, so the work rolls
 * back and the exception does not leave the method.
 */
package com.calnelor.local.base.core.impl;

import com.calnelor.local.base.core.XAsyncService;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
@Transactional(propagation = Propagation.REQUIRES_NEW)
public class XAsyncServiceImpl implements XAsyncService {

    private static final Logger log = LoggerFactory.getLogger(XAsyncServiceImpl.class);

    @Override
    @Async
    public void runAsync(Runnable runnable) {

        try {

            runnable.run();

        } catch (Throwable e) {

            log.warn("AsyncTx throwable exceptionally", e);

            // currentTransactionStatus finds the REQUIRES_NEW transaction opened for this call;
            // marking it rollback-only makes the interceptor roll back on return even though the
            // exception was swallowed.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();

        }

    }

    @Override
    @Async
    public <T> void runAsync(Consumer<T> consumer, T t) {

        try {

            consumer.accept(t);

        } catch (Throwable e) {

            log.warn("AsyncTx throwable exceptionally", e);

            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();

        }

    }

    @Override
    @Async
    public <T, U> void runAsync(BiConsumer<T, U> biConsumer, T t, U u) {

        try {

            biConsumer.accept(t, u);

        } catch (Throwable e) {

            log.warn("AsyncTx throwable exceptionally", e);

            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();

        }

    }

}
