/*
 * A Function that is also Serializable, so lambdas assigned to it serialize.
 */
package com.calnelor.local.base.function;

import java.io.Serializable;
import java.util.function.Function;

@FunctionalInterface
public interface XFunction<T, R> extends Function<T, R>, Serializable {
    
}
