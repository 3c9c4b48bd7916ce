package com.calnelor.local.ssdp.servlet;

import com.alibaba.fastjson.JSONObject;

/**
 * SSDP响应转换
 */
@FunctionalInterface
public interface SsdpResponseConverter {

    /**
     * SSDP返回结果转换
     *
     * @param ssdpResult 原始返回值
     * @return 转换后结果
     */
    JSONObject convert(JSONObject ssdpResult);

}
