/*
 * Turns serializable lambdas and method references of the XConsumer, XFunction, XSupplier and
 * XPredicate types into SerializedLambda descriptions. It does this by invoking the private
 * writeReplace method that serializable lambda classes carry. The description names the
 * implementing class and method, e.g. getImplMethodName() gives getName for User::getName.
 */
package com.calnelor.local.base.util;

import com.calnelor.local.base.function.XConsumer;
import com.calnelor.local.base.function.XFunction;
import com.calnelor.local.base.function.XPredicate;
import com.calnelor.local.base.function.XSupplier;

import java.lang.invoke.SerializedLambda;
import java.lang.reflect.Method;

public class XLambdaUtils {

    public static <T> SerializedLambda resolveConsumer(XConsumer<T> consumer) throws ReflectiveOperationException {
        // writeReplace is private, so setAccessible is needed; a lambda class without it makes
        // getDeclaredMethod throw NoSuchMethodException, a ReflectiveOperationException.
        Method writeReplace = consumer.getClass().getDeclaredMethod("writeReplace");
        writeReplace.setAccessible(true);
        return (SerializedLambda) writeReplace.invoke(consumer);
    }

    public static <T> SerializedLambda resolveFunction(XFunction<T, ?> func) throws ReflectiveOperationException {
        Method writeReplace = func.getClass().getDeclaredMethod("writeReplace");
        writeReplace.setAccessible(true);
        return (SerializedLambda) writeReplace.invoke(func);
    }

    public static <T> SerializedLambda resolveSupplier(XSupplier<T> supplier) throws ReflectiveOperationException {
        Method writeReplace = supplier.getClass().getDeclaredMethod("writeReplace");
        writeReplace.setAccessible(true);
        return (SerializedLambda) writeReplace.invoke(supplier);
    }

    public static <T> SerializedLambda resolvePredicate(XPredicate<T> predicate) throws ReflectiveOperationException {
        Method writeReplace = predicate.getClass().getDeclaredMethod("writeReplace");
        writeReplace.setAccessible(true);
        return (SerializedLambda) writeReplace.invoke(predicate);
    }
}
