package com.calnelor.local.crc.openapi.handler;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.crc.openapi.domain.InvoiceBusinessStatus;

/**
 * Steps around the business-status call of a claims-sheet entry.
 */
public interface ClaimsSheetInvoiceHandler extends XOperateHandler<JSONObject, InvoiceBusinessStatus> {
}
