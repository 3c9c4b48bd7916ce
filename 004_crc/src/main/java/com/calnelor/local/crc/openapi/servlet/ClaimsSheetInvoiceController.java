/*
 * Exposes one POST endpoint under the configured servlet path that takes a JSON entry, logs it and
 * returns whatever ClaimsSheetInvoiceService.updateBusinessStatus returns. The Ssdp annotation
 * holds the endpoint name and the configured success and failure codes and descriptions. ApiLog
 * labels each call with invoiceCode_invoiceNo and records the original request held by the current
 * SsdpContext.
 */
package com.calnelor.local.crc.openapi.servlet;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.service.ClaimsSheetInvoiceService;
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
public class ClaimsSheetInvoiceController {

    private static final Logger log = LoggerFactory.getLogger(ClaimsSheetInvoiceController.class);

    @Autowired
    private ClaimsSheetInvoiceService claimsSheetInvoiceService;

    @PostMapping(value = "/claimsSheetInvoice")
    @Ssdp(name = "claimsSheetInvoice", failureCode = "${local.servlet.ssdp.common.failureCode}",
            failureDesc = "${local.servlet.ssdp.common.failureDesc}",
            successCode = "${local.servlet.ssdp.common.successCode}",
            successDesc = "${local.servlet.ssdp.common.successDesc}")
    @ApiLog(value = "claimsSheetInvoice@#{#p0[invoiceCode]+'_'+#p0[invoiceNo]}",
            request = "#{T(com.calnelor.local.ssdp.SsdpContext).current().getOriginal()}")
    public XResult claimsSheetInvoice(@SsdpParam @RequestBody JSONObject entry) {
        // The entry is logged before the service call, so it is recorded even when the update
        // fails; entry must not be null, since toJSONString is called on it.
        log.info("claimsSheetInvoice param:{}", entry.toJSONString());
        return claimsSheetInvoiceService.updateBusinessStatus(entry);
    }
}
