/*
 * Runs after an accounting update of a claims-sheet invoice. The raw JSON is mapped to an
 * InvoiceAccountEntity, and its bizTag5 is first pushed to the ext5 custom field. Its code, number
 * and accountTime then feed an auth check through InvoiceAuthService, but only when isNormal
 * accepts the code. The afterRequest method hands back the xResult it received, and beforeRequest
 * does nothing and returns null.
 */
package com.calnelor.local.cement.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.cement.entity.InvoiceAccountEntity;
import com.calnelor.local.crc.openapi.domain.CustomFieldRequest;
import com.calnelor.local.crc.openapi.domain.InvoiceAuthRequest;
import com.calnelor.local.crc.openapi.domain.InvoiceBusinessStatus;
import com.calnelor.local.crc.openapi.handler.ClaimsSheetInvoiceHandler;
import com.calnelor.local.crc.openapi.service.CustomFieldUpdateService;
import com.calnelor.local.crc.openapi.service.InvoiceAuthService;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class InvoiceInAccountHandler implements ClaimsSheetInvoiceHandler {
    private static final Logger log = LoggerFactory.getLogger(InvoiceInAccountHandler.class);

    @Autowired
    InvoiceAuthService invoiceAuthService;

    @Autowired
    private CustomFieldUpdateService customFieldUpdateService;

    @Override
    public XResult afterRequest(XResult xResult, JSONObject original, Object revision) {
        InvoiceAccountEntity invoiceAccountEntity = JSON.toJavaObject(original, InvoiceAccountEntity.class);
        log.info("--入账更新之后回调：xResult:{},original:{},revision:{}",xResult,original, invoiceAccountEntity.toString());
        // The ext5 update happens only when bizTag5 is non-empty. An empty tag leaves the custom
        // field as it was, and the auth check below still runs.
        if(Objects.nonNull(invoiceAccountEntity) && !StringUtils.isEmpty(invoiceAccountEntity.getBizTag5())) {
            CustomFieldRequest customFieldRequest = new CustomFieldRequest();
            customFieldRequest.setInvoiceCode(invoiceAccountEntity.getInvoiceCode());
            customFieldRequest.setInvoiceNo(invoiceAccountEntity.getInvoiceNo());
            customFieldRequest.setCustomFieldValue(invoiceAccountEntity.getBizTag5());
            customFieldRequest.setCustomFieldType("ext5");
            customFieldUpdateService.updateCustomField(customFieldRequest);
        }
        //账期必传；正常发票；税盘
        InvoiceAuthRequest authRequest = new InvoiceAuthRequest();
        // The auth request is built whatever the code is; a null or empty code is later rejected
        // by isNormal, so no check is sent for it.
        authRequest.setInvoiceNo(invoiceAccountEntity.getInvoiceNo());
        authRequest.setInvoiceCode(invoiceAccountEntity.getInvoiceCode());
        // accountTime's first six digits, "-" left out, so "2022-10-15" also gives 202210; a
        // missing accountTime gives no tax period.
        String dateAccountTime = org.apache.commons.lang3.StringUtils.left(org.apache.commons.lang3.StringUtils.remove(invoiceAccountEntity.getAccountTime(), "-"), 6);
        //2022-10 => 202210
        authRequest.setTaxPeriod(dateAccountTime);
        // Codes rejected by isNormal skip the auth check, even though ext5 may already have been
        // updated above.
        if(isNormal(invoiceAccountEntity.getInvoiceCode())) {
            invoiceAuthService.authCheck(authRequest);
        }
        // The outcome of the auth check is not read, so xResult goes back exactly as received.
        return xResult;
    }

    @Override
    public XResult beforeRequest(JSONObject original, InvoiceBusinessStatus request) {
        return null;
    }

    /**
     * 判定是否是税盘数据
     * 定长10或12
     */
    public boolean isNormal(String invoiceCode) {
        // Ten-character codes are judged by their eighth character alone: "1234567190" gives "1"
        // and passes, while an eighth character of "3" fails.
        if(!StringUtils.isEmpty(invoiceCode) && invoiceCode.length() == 10) {
            String charAt = invoiceCode.substring(7, 8);
            if(charAt.equals("1") || charAt.equals("5")) {
                return true;
            }
        }
        // Twelve-character codes pass only when their last two characters are "13". Any other
        // length, or a null or empty code, falls through to false.
        if(!StringUtils.isEmpty(invoiceCode) && invoiceCode.length() == 12) {
            String charAt = invoiceCode.substring(10, 12);
            if(charAt.equals("13")) {
                return true;
            }
        }
        return false;
    }

}
