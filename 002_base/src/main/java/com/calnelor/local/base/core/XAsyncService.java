/*
 * Contract for running work asynchronously, either a Runnable or a consumer given one or two
 * arguments.
 */
package com.calnelor.local.base.core;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

public interface XAsyncService {

    void runAsync(Runnable runnable);

    <T> void runAsync(Consumer<T> c, T t);

    <T, U> void runAsync(BiConsumer<T, U> c, T t, U u);
}
