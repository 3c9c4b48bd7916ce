package com.calnelor.local.base.retry;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * 重试注解
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface XRetry {

    /**
     * 重试 key，可支持 SpEL 表达，相同 key 为同一次调用，重试会配置到同一个定时任务中
     * 可支持 &#35;argName，&#35;p0，&#35;a0，&#35;index 其中 0 - args 下标
     * 默认为空，运行时内部生成 100%(19位) 唯一字符串，相当于每次调用都是一个新的定时任务
     */
    String key() default "";

    /**
     * CRON 表达式，支持{@link ScheduledTaskRegistrar#scheduleCronTask} 所有语法
     * 默认为空
     */
    String cron() default "";

    /**
     * 固定间隔，当 cron 表达式存在且合法时忽略此值。
     * 配合timeUnit 设置时间单位，默认秒
     */
    long fixedRate() default -1;

    /**
     * 有效时长(过期时间)，超过时长后移除定时任务
     * 或配合 timeUnit 设置时间单位，默认秒
     */
    long expiration() default -1;

    /**
     * 和 fixedRate expiration 时间单位
     */
    TimeUnit timeUnit() default TimeUnit.SECONDS;

    /**
     * 重试异常，XRetriableException 优先
     */
    Class<? extends Throwable>[] retryFor() default {};

    /**
     * 也可以配置一个 {@link XRetryConfig} bean 类型复用，优先于上述配置
     */
    Class<? extends XRetryConfig>[] config() default {};
}
