package com.calnelor.local.ssdp.servlet;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;

/**
 * 网关返回编码替换
 * <p>
 * 【电子发票】需要替换掉网关返回的编码
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Ssdp {

    /**
     * 如果name不存在时,可以使用value属性补充
     */
    @AliasFor("name")
    String value() default "";

    /**
     * 用于描述Ssdp
     */
    @AliasFor("value")
    String name() default "";

    /**
     * 成功编码
     */
    String successCode() default "${local.servlet.ssdp.constants.successCode:S0A00000}";

    /**
     * 成功描述
     */
    String successDesc() default "${local.servlet.ssdp.constants.successDesc:成功}";

    /**
     * 失败编码
     */
    String failureCode() default "${local.servlet.ssdp.constants.failureCode:E0S00002}";

    /**
     * 失败描述
     */
    String failureDesc() default "${local.servlet.ssdp.constants.failureDesc:请求失败}";

}
