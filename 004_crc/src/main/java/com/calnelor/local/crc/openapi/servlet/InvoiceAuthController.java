/*
 * Exposes a POST endpoint under the configured servlet path that checks authorization for a batch
 * of invoice requests in one call. Each request goes through InvoiceAuthService.authCheck in list
 * order, and the failed ones are gathered into a JSON array rather than ending the loop. The Ssdp
 * annotation links the handler to the configured authCheck success and failure codes, and ApiLog
 * records the original request taken from the current SsdpContext.
 */
package com.calnelor.local.crc.openapi.servlet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.InvoiceAuthRequest;
import com.calnelor.local.crc.openapi.service.InvoiceAuthService;
import com.calnelor.local.ssdp.servlet.Ssdp;
import com.calnelor.local.ssdp.servlet.SsdpParam;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${local.servlet.path}")
public class InvoiceAuthController {

    private static final Logger log = LoggerFactory.getLogger(InvoiceAuthController.class);


    /**
     * Used as the Ssdp name of the endpoint, so other code can refer to the same name through this
     * constant.
     */
    public final static String SSDP_AUTH_CHECK = "authCheck";

    @Autowired
    private InvoiceAuthService authService;


    @PostMapping(value = "/authCheck")
    @Ssdp(name = SSDP_AUTH_CHECK, failureCode = "${local.servlet.ssdp.authCheck.failureCode}",
            failureDesc = "${local.servlet.ssdp.authCheck.failureDesc}",
            successCode = "${local.servlet.ssdp.authCheck.successCode}",
            successDesc = "${local.servlet.ssdp.authCheck.successDesc}")
    @ApiLog(value = "checkAuth",
            request = "#{T(com.calnelor.local.ssdp.SsdpContext).current().getOriginal()}")
    public XResult authCheck(@SsdpParam @RequestBody List<InvoiceAuthRequest> authCheckRequest) {
        log.info("authCheck param:{}", JSON.toJSONString(authCheckRequest));
        // collect every failed invoice instead of stopping at the first one
        JSONArray errors = new JSONArray();
        // Requests are checked one after another; an empty list skips the loop and ends as
        // success.
        for (InvoiceAuthRequest request : authCheckRequest) {
            XResult xResult = authService.authCheck(request);
            if (!xResult.isOk()) {
                // Each failure entry keeps the invoice code and number so the caller can tell
                // which invoice failed and why.
                errors.add(new JSONObject()
                        .fluentPut("invoiceCode", request.getInvoiceCode())
                        .fluentPut("invoiceNo", request.getInvoiceNo())
                        .fluentPut("message", xResult.getMsg()));
            }
        }
        // Example: three requests where only the second fails give a failure result whose data
        // holds one entry for that invoice.
        return errors.isEmpty() ? XResult.ok() : XResult.fail().setData(errors);
    }
}
