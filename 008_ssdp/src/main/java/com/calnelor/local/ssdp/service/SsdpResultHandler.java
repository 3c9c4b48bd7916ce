package com.calnelor.local.ssdp.service;

import com.britevel.openapi.sdk.entity.Result;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.ssdp.domain.SsdpTable;

/**
 * 结果处理
 * <p>
 * 可以通过Spring-Order设置顺序进行结果处理
 */
@FunctionalInterface
public interface SsdpResultHandler {

    /**
     * 结果转换
     *
     * @param ssdpTable SSDP表
     * @param result    原始结果
     * @return 转换后结果
     */
    XResult convert(SsdpTable ssdpTable, Result result);

}
