/*
 * A Predicate that is also Serializable, so lambdas assigned to it serialize.
 */
package com.calnelor.local.base.function;

import java.io.Serializable;
import java.util.function.Predicate;

@FunctionalInterface
public interface XPredicate<T> extends Predicate<T>, Serializable {

}
