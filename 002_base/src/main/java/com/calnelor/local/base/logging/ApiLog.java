package com.calnelor.local.base.logging;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口日志
 *
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ApiLog {

    /**
     * 关键字（商户号/其他编号）
     *
     * <br>定义支持{@code SpEL}
     *
     * @return 关键字
     */
    String value() default "";

    /**
     * 是否存储 SpEL
     *
     * <br>执行结果：<b>true</b>存储 / <b>false</b>跳过
     *
     * @return 是否存储标记
     */
    String store() default "true";

    /**
     * 存储接口参数
     *
     * <br>{@code [0, n]}包含参数
     *
     * @return 参数索引
     */
    int[] include() default {};

    /**
     * 指定状态代码，支持SpEL
     *
     * @return 状态代码
     */
    String status() default "";

    /**
     * 存储请求报文
     *
     * <br>支持SpEL
     *
     * @return 请求报文
     */
    String request() default "";

}
