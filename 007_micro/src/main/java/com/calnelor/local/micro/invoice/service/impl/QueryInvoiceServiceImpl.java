/*
 * Runs three remote lookups: invoices, invoice items and customs payment documents. Each method
 * posts the request's payload to its endpoint through the inherited doPost, then wraps the XResult
 * in an RPWrapper typed for that endpoint's data. The three URIs share no state with each other,
 * so the calls may run in any order.
 */
package com.calnelor.local.micro.invoice.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.handler.XRestClientSupport;
import com.calnelor.local.micro.invoice.domain.QueryInvoiceData;
import com.calnelor.local.micro.invoice.domain.QueryInvoiceItemData;
import com.calnelor.local.micro.invoice.domain.RPWrapper;
import com.calnelor.local.micro.invoice.domain.RQWrapper;
import com.calnelor.local.micro.invoice.service.QueryInvoiceService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * @description: 查询发票信息
 */
@Service
public class QueryInvoiceServiceImpl extends XRestClientSupport implements QueryInvoiceService {

    private static final Logger log = LoggerFactory.getLogger(QueryInvoiceServiceImpl.class);

    /**
     * Each URI comes from a Spring property, and the path after the colon is used only when that
     * property is unset.
     */
    @Value("${query_invoice_uri:/open/api/v1/purchaser/invoicePim/listInvoice}")
    private String queryInvoiceUri;

    @Value("${query_invoice_item_uri:/open/api/v1/purchaser/invoicePim/detailInvoice}")
    private String queryInvoiceItemUri;

    @Value("${query_customs_uri:/api/purchase/HRSH/invoice/v1/customs-payment/action/query}")
    private String queryCustomsUri;

    /**
     * 查询发票信息
     */
    @Override
    public RPWrapper queryInvoice(RQWrapper queryInvoice) {
        // Only this lookup logs its whole request as JSON before sending it.
        log.info("queryInvoice:{}", JSON.toJSONString(queryInvoice));
        // A null request, or a null getRequest() result, throws NullPointerException before any
        // remote call.
        XResult xResult = super.doPost(queryInvoiceUri, queryInvoice.getRequest().getRequestData());
        return RPWrapper.wrapper(xResult, QueryInvoiceData.class);
    }

    /**
     * 查询发票明细
     */
    @Override
    public RPWrapper queryInvoiceItem(RQWrapper queryInvoice) {
        XResult xResult = super.doPost(queryInvoiceItemUri, queryInvoice.getRequest().getRequestData());
        return RPWrapper.wrapper(xResult, QueryInvoiceItemData.class);
    }

    /**
     * 查询海关缴款书
     */
    @Override
    public RPWrapper queryCustoms(RQWrapper queryCustoms) {
        XResult xResult = super.doPost(queryCustomsUri, queryCustoms.getRequest().getRequestData());
        // Customs data has no dedicated class, so callers read it as an untyped JSONObject.
        return RPWrapper.wrapper(xResult, JSONObject.class);
    }
}
