/*
 * Turns a gateway Result into an XResult. S0A00000 gives a success with the description and the
 * data, parsed when it is valid JSON. Any other code gives a failure with the gateway's own code
 * and description, plus the raw original answer for diagnosis.
 */
package com.calnelor.local.ssdp.service.impl;

import com.alibaba.fastjson.JSON;
import com.britevel.openapi.sdk.common.Constants;
import com.britevel.openapi.sdk.entity.Result;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.ssdp.domain.SsdpTable;
import com.calnelor.local.ssdp.service.SsdpResult;
import com.calnelor.local.ssdp.service.SsdpResultHandler;

import org.springframework.stereotype.Component;

/**
 * 默认结果处理: RETURN_CODE为S0A00000时成功(数据为解析后的RETURN_DATA), 否则失败
 */
@Component
@SsdpResult
public class SsdpResultDefaultHandler implements SsdpResultHandler {

    @Override
    public XResult convert(SsdpTable ssdpTable, Result result) {
        if (Constants.SUCEEESS_S0A00000.equals(result.getReturnCode())) {
            String returnData = result.getReturnData();
            // isValid guards the parse: for example, a data value of abc stays the string abc,
            // while {"a":1} becomes a JSONObject.
            return XResult.ok(result.getReturnDesc(), JSON.isValid(returnData) ? JSON.parse(returnData) : returnData);
        }
        return XResult.of(result.getReturnCode(), result.getReturnDesc()).setOriginal(result.getOriginal());
    }

}
