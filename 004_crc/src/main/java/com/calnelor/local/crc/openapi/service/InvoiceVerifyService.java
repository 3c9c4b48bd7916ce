/*
 * Sends a verify request given as raw JSON data and answers with an XResult.
 */
package com.calnelor.local.crc.openapi.service;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.util.XResult;

/**
 * 验真请求
 */
public interface InvoiceVerifyService {

    XResult verifyRequest(JSONObject requestData);
}
