/*
 * Holds the Spring ApplicationContext and an embedded value resolver in one lazily created
 * singleton, so static code outside the container can reach the context, environment properties
 * and resolved placeholders. Something must call setApplicationContext and
 * setEmbeddedValueResolver on getInstance() before the static readers are used. getContext
 * tolerates a missing context, but the getProperty and resolveStringValue methods dereference the
 * stored objects directly.
 */
package com.calnelor.local.base.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.util.StringValueResolver;

/**
 * 获取spring 上下文
 *
 **/
public final class SpringUtils {

    private static final Logger log = LoggerFactory.getLogger(SpringUtils.class);

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile SpringUtils instance;

    private ApplicationContext applicationContext;

    private StringValueResolver stringValueResolver;

    private SpringUtils() {
    }

    public static SpringUtils getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from creating two instances, which would
        // split the stored context between them.
        if (instance == null) {
            synchronized (SpringUtils.class) {
                if (instance == null) {
                    instance = new SpringUtils();
                }
            }
        }
        return instance;
    }

    public static ApplicationContext getContext() {
        final ApplicationContext ac = getInstance().applicationContext;
        // Logs and returns null rather than throwing when no context has been set yet.
        if (ac == null) {
            log.warn("ApplicationContext is null in SpringUtils");
        }
        return ac;
    }

    /**
     * 获取属性值
     *
     * @param key
     * @return
     */
    public static String getProperty(String key) {
        // Throws NullPointerException if called before setApplicationContext; returns null when
        // the key is absent.
        return getInstance().applicationContext.getEnvironment().getProperty(key);
    }

    /**
     * 获取属性值
     *
     * @param key
     * @param defaultValue
     * @return
     */
    public static String getProperty(String key, String defaultValue) {
        return getInstance().applicationContext.getEnvironment().getProperty(key, defaultValue);
    }

    /**
     * 获取属性值
     *
     * @param key
     * @param targetType
     * @param <T>
     * @return
     */
    public static <T> T getProperty(String key, Class<T> targetType) {
        return getInstance().applicationContext.getEnvironment().getProperty(key, targetType);
    }

    /**
     * 获取属性值,如果不存在则提供默认值
     *
     * @param key
     * @param targetType
     * @param defaultValue
     * @param <T>
     * @return
     */
    public static <T> T getProperty(String key, Class<T> targetType, T defaultValue) {
        // Converts the raw value with the environment's conversion service; defaultValue is used
        // only when the key is absent, e.g. getProperty("a.b", Integer.class, 5) gives 5 if a.b is
        // unset.
        return getInstance().applicationContext.getEnvironment().getProperty(key, targetType, defaultValue);
    }

    /**
     * 解析string 如果是占位符，就会解析成实际的源数据
     *
     * @param strVal
     * @return
     */
    public static String resolveStringValue(String strVal) {
        // Placeholders such as ${a.b} are replaced; throws NullPointerException if
        // setEmbeddedValueResolver has not been called.
        return getInstance().stringValueResolver.resolveStringValue(strVal);
    }

    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public void setEmbeddedValueResolver(StringValueResolver resolver) {
        this.stringValueResolver = resolver;
    }
}
