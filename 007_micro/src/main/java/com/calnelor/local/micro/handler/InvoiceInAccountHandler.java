/*
 * Hooks into claims-sheet invoice accounting. beforeRequest rejects invoices whose number is 22
 * characters long and returns null for all others. afterRequest builds an authentication check
 * from the original record, using its invoice number, its code and a tax period taken from the
 * account time. The check's result replaces the incoming result only when the invoice number has
 * 22 characters.
 */
package com.calnelor.local.micro.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.InvoiceAuthRequest;
import com.calnelor.local.crc.openapi.domain.InvoiceBusinessStatus;
import com.calnelor.local.crc.openapi.handler.ClaimsSheetInvoiceHandler;
import com.calnelor.local.crc.openapi.service.InvoiceAuthService;
import com.calnelor.local.micro.entity.InvoiceAccountEntity;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class InvoiceInAccountHandler implements ClaimsSheetInvoiceHandler {
    private static final Logger log = LoggerFactory.getLogger(InvoiceInAccountHandler.class);
    @Autowired
    InvoiceAuthService invoiceAuthService;

    @Override
    public XResult afterRequest(XResult xResult, JSONObject original, Object revision) {
        log.info("入账更新之后回调：xResult:{},original:{},revision:{}", xResult, original, revision);
        InvoiceAccountEntity invoiceAccountEntity = JSON.toJavaObject(original, InvoiceAccountEntity.class);
        InvoiceAuthRequest authRequest = new InvoiceAuthRequest();
        authRequest.setInvoiceNo(invoiceAccountEntity.getInvoiceNo());
        authRequest.setInvoiceCode(invoiceAccountEntity.getInvoiceCode());
        // An account time of the form yyyy-MM-dd gives the period yyyyMM. The value must contain
        // at least one dash, or reading index 1 throws.
        String[] dateAccountTime = invoiceAccountEntity.getAccountTime().split("-");
        authRequest.setTaxPeriod(dateAccountTime[0] + dateAccountTime[1]);
        // The check always runs, even when the next line discards its result.
        XResult result = invoiceAuthService.authCheck(authRequest);
        // StringUtils.length treats a null invoice number as length 0, so a missing number keeps
        // the incoming xResult.
        return StringUtils.length(authRequest.getInvoiceNo()) == 22 ? result : xResult;
    }

    @Override
    public XResult beforeRequest(JSONObject original, InvoiceBusinessStatus request) {
        if (StringUtils.length(request.getInvoiceNo()) == 22) {
            return XResult.fail();
        }
        return null;
    }
}
