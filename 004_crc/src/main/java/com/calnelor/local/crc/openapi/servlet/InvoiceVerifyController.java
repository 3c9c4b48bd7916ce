/*
 * Exposes a POST endpoint under the configured servlet path that passes an invoice verification
 * request to InvoiceVerifyService and returns that service's result unchanged. The body is taken
 * as a loose JSON object, and an "invoiceData" wrapper is removed before the call. Ssdp links the
 * handler to the verifyRequest codes, and ApiLog names each log entry after the invoice code and
 * number.
 */
package com.calnelor.local.crc.openapi.servlet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.service.InvoiceVerifyService;
import com.calnelor.local.ssdp.servlet.Ssdp;
import com.calnelor.local.ssdp.servlet.SsdpParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${local.servlet.path}")
public class InvoiceVerifyController {

    private static final Logger log = LoggerFactory.getLogger(InvoiceVerifyController.class);


    public final static String SSDP_VERIFY_REQUEST = "verifyRequest";

    @Autowired
    private InvoiceVerifyService invoiceVerifyService;


    /**
     * The ApiLog name reads invoiceData.invoiceCode and invoiceData.invoiceNo from the first
     * argument, so it is built from wrapped bodies.
     */
    @PostMapping(value = "/verifyRequest")
    @Ssdp(name = SSDP_VERIFY_REQUEST, failureCode = "${local.servlet.ssdp.verifyRequest.failureCode}",
            failureDesc = "${local.servlet.ssdp.verifyRequest.failureDesc}",
            successCode = "${local.servlet.ssdp.verifyRequest.successCode}",
            successDesc = "${local.servlet.ssdp.verifyRequest.successDesc}")
    @ApiLog(value = "verifyRequest@#{#p0[invoiceData][invoiceCode]+'_'+#p0[invoiceData][invoiceNo]}", request = "#{T(com.calnelor.local.ssdp.SsdpContext).current().getOriginal()}")
    public XResult verifyRequest(@SsdpParam @RequestBody JSONObject requestData) {
        log.info("verifyRequest param:{}", JSON.toJSONString(requestData));

        // unwrap the invoice data when it is sent inside an "invoiceData" envelope
        if (requestData.containsKey("invoiceData")) {
            // If the key is present but mapped to null, the service receives null.
            requestData = requestData.getJSONObject("invoiceData");
        }
        // Example: a body of {"invoiceData":{"invoiceCode":"A","invoiceNo":"1"}} reaches the
        // service as {"invoiceCode":"A","invoiceNo":"1"}, while an unwrapped body is passed as
        // sent.
        return invoiceVerifyService.verifyRequest(requestData);
    }
}
