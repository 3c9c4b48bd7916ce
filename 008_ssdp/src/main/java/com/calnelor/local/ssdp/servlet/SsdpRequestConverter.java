package com.calnelor.local.ssdp.servlet;

/**
 * 请求实体转换
 */
@FunctionalInterface
public interface SsdpRequestConverter {

    /**
     * 请求实体转换
     *
     * @param requestBody 真实请求实体
     * @return SSDP请求实体
     */
    Object convert(final Object requestBody);

}
