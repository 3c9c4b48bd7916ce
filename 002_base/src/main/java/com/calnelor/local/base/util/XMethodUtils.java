package com.calnelor.local.base.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang3.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 方法调用
 *
 */
public final class XMethodUtils {

    /**
     * 日志
     */
    private static final Logger log = LoggerFactory.getLogger(XMethodUtils.class);

    /**
     * 调用方法
     *
     * @param method 方法
     * @param object 对象
     * @param args 参数
     * @return 方法执行返回
     * @throws InvocationTargetException e1
     * @throws IllegalAccessException e2
     */
    public static Object invoke(final Method method, final Object object, final Object... args)
            throws InvocationTargetException, IllegalAccessException {
        return method.invoke(object, args);
    }

    /**
     * 调用方法
     *
     * @param method 方法
     * @param object 对象
     * @param args 参数
     * @return 方法执行返回
     * @throws ReflectiveOperationException e1
     */
    public static Object invoke(final String method, final Object object, final Object... args)
            throws ReflectiveOperationException {
        // Lookup types are the runtime classes of the arguments, so a null argument throws
        // NullPointerException here, before any lookup.
        Class<?>[] parameterClazzs = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            parameterClazzs[i] = args[i].getClass();
        }
        // Only public methods are found; a missing match raises NoSuchMethodException, which is a
        // ReflectiveOperationException.
        Method currMethod = ClassUtils.getPublicMethod(object.getClass(), method, parameterClazzs);
        return invoke(currMethod, object, args);
    }

    /**
     * 调用方法
     *
     * @param method 方法
     * @param object 对象
     * @param args 参数
     * @return 方法执行返回
     */
    public static Object invokeIgnoreException(final Method method, final Object object, final Object... args) {
        try {
            return invoke(method, object, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Failures are logged only at debug level and returned as null, so callers cannot tell
            // them from a method that returns null or void.
            log.debug("XMethodUtils.invoke-{}", e.getLocalizedMessage(), e);
            return null;
        }
    }

    /**
     * 调用方法
     *
     * @param method 方法
     * @param object 对象
     * @param args 参数
     * @return 方法执行返回
     */
    public static Object invokeIgnoreException(final String method, final Object object, final Object... args) {
        try {
            return invoke(method, object, args);
        } catch (ReflectiveOperationException e) {
            // This also swallows NoSuchMethodException from the lookup, but not a
            // NullPointerException from a null argument.
            log.debug("XMethodUtils.invoke-{}", e.getLocalizedMessage(), e);
            return null;
        }
    }
}
