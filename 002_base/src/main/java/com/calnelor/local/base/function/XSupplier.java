/*
 * A Supplier that is also Serializable, so lambdas assigned to it serialize.
 */
package com.calnelor.local.base.function;

import java.io.Serializable;
import java.util.function.Supplier;

@FunctionalInterface
public interface XSupplier<T> extends Supplier<T>, Serializable {
}
