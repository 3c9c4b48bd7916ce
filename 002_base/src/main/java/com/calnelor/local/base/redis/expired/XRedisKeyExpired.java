package com.calnelor.local.base.redis.expired;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>title: 自定义Redis过期时间 <p>
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface XRedisKeyExpired {

    /**
     * 缓存KEY
     * @see XRedisKeyExpired#fallback()
     * @see XRedisKeyExpired#persist()
     * @return 可SpEL表达式
     */
    String key();

    /**
     * 缓存VALUE
     * @return 可SpEL表达式
     */
    String value() default "";

    /**
     * 是否缓存方法执行结果
     * @return 可SpEL表达式
     */
    String persist() default "";

    /**
     * KEY已存在时的返回值
     * @return 可SpEL表达式
     */
    String fallback() default "";

    /**
     * TimeOut (/s)
     * @return 可SpEL表达式（结果必须能转换成数字）
     */
    String timeout() default XRedisKeyExpiredConsts.TIMEOUT_KEY;
}
