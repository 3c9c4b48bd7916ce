/*
 * A Consumer that is also Serializable, so lambdas assigned to it serialize.
 */
package com.calnelor.local.base.function;

import java.io.Serializable;
import java.util.function.Consumer;

@FunctionalInterface
public interface XConsumer<T> extends Consumer<T>, Serializable {

}
