/*
 * Takes one claims-sheet entry as raw JSON and answers with an XResult.
 */
package com.calnelor.local.crc.openapi.service;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.util.XResult;

/**
 * 报账单发票入账
 */
public interface ClaimsSheetInvoiceService {

    XResult updateBusinessStatus(JSONObject entry);
}
