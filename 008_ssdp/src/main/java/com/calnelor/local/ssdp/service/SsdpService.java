package com.calnelor.local.ssdp.service;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.ssdp.domain.SsdpTable;

import java.util.Map;

/**
 * 电子发票接口
 */
public interface SsdpService {

    /**
     * 请求参数使用Body模式
     *
     * @param apiId       API编码
     * @param requestData 请求实体
     * @return 相应结果
     */
    XResult execute(String apiId, Object requestData);

    /**
     * 请求参数使用强制模式
     *
     * @param ssdpTable   电子发票表信息
     * @param requestData 请求实体
     * @return 相应结果
     */
    XResult execute(SsdpTable ssdpTable, Object requestData);

    /**
     * 请求参数使用Header模式
     *
     * @param apiId       API编码
     * @param requestData 请求实体
     * @param headerParams 请求头
     * @return 相应结果
     */
    XResult executeHeader(String apiId,Map<String,Object> requestData, Map<String,String> headerParams);

    /**
     * 请求参数使用多种模式
     *
     * @param apiId       API编码
     * @param requestData 请求实体
     * @param headerParams 请求头
     * @return 相应结果
     */
    XResult executeRestful(String apiId, Map<String, Object> requestData, Map<String, String> headerParams);
}
