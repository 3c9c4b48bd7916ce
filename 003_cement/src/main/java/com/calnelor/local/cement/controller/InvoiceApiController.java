/*
 * Exposes one HTTP endpoint that takes invoice query criteria as a JSON body, turns them into a
 * request entity and hands that entity to the purchase-invoice service. The reply only confirms
 * receipt and carries no query data.
 */
package com.calnelor.local.cement.controller;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.cement.entity.QueryPurInvoiceRequestEntity;
import com.calnelor.local.cement.service.QueryPurInvoiceService;
import com.calnelor.local.ssdp.servlet.Ssdp;
import com.calnelor.local.ssdp.servlet.SsdpParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/open/api/v1/invoice")
public class InvoiceApiController {

    private static final Logger log = LoggerFactory.getLogger(InvoiceApiController.class);

    @Autowired
    private QueryPurInvoiceService queryPurInvoiceService;

    @Ssdp(name = "queryPurInvoice")
    @ApiLog(value = "查询发票信息", store = "true")
    @RequestMapping("/queryPurInvoice")
    public XResult queryPurInvoice(@SsdpParam @RequestBody JSONObject requestData) {
        // Copies the JSON body's keys onto the entity's properties. Keys that match no property
        // are ignored, and a missing key leaves its field null.
        QueryPurInvoiceRequestEntity entity = requestData.toJavaObject(QueryPurInvoiceRequestEntity.class);

        // Runs before the reply is built, so if this call throws, the acknowledgment below is
        // never sent.
        queryPurInvoiceService.list(entity);

        // Every request that gets this far receives the same fixed result, whatever the criteria
        // were.
        return XResult.ok("请求已接收");
    }
}
