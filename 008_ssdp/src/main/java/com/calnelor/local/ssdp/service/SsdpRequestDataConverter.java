package com.calnelor.local.ssdp.service;

import com.calnelor.local.ssdp.domain.SsdpTable;

/**
 * 参数转换
 */
public interface SsdpRequestDataConverter {

    /**
     * 转化成JSON字符串
     *
     * @param ssdpTable   SSDP表
     * @param requestData 请求参数
     * @return JSON字符串
     */
    String toJSONString(SsdpTable ssdpTable, Object requestData);

}
