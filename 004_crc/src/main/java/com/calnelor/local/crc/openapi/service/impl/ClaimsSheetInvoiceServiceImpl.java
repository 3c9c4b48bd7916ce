/*
 * Posts a claims-sheet entry's business status to the configured platform path, with
 * ClaimsSheetInvoiceHandler's before and after steps around the call.
 */
package com.calnelor.local.crc.openapi.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.InvoiceBusinessStatus;
import com.calnelor.local.crc.openapi.handler.ClaimsSheetInvoiceHandler;
import com.calnelor.local.crc.openapi.handler.XRestOperateSupport;
import com.calnelor.local.crc.openapi.service.ClaimsSheetInvoiceService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 报账单发票入账
 */
@Service
public class ClaimsSheetInvoiceServiceImpl extends XRestOperateSupport<JSONObject, InvoiceBusinessStatus>
        implements ClaimsSheetInvoiceService {

    /**
     * Fills the inherited uriPath. The property has no default, so startup fails if it is not set.
     */
    @Value("${openapi.services.paths.claimsSheetInvoice}")
    public void setUriPath(String uriPath) {
        this.uriPath = uriPath;
    }

    @Autowired
    public void setOperateHandler(ClaimsSheetInvoiceHandler xOperateHandler) {
        // Must be set before any doPost, because the before and after steps are called on this
        // handler without a null check.
        this.xOperateHandler = xOperateHandler;
    }

    /**
     * The entry is kept as the original; its fields of the same names make the posted status.
     */
    @Override
    public XResult updateBusinessStatus(JSONObject entry) {
        // For {"invoiceNo":"123","businessStatus":"1","memo":"x"}, the posted status carries
        // invoiceNo and businessStatus, while memo stays only in the original that the handler
        // sees.
        return doPost(entry, entry.toJavaObject(InvoiceBusinessStatus.class));
    }
}
