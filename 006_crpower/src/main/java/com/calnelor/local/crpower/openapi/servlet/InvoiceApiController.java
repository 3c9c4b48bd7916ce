/*
 * Exposes two invoice endpoints under /open/api/v1/invoice. Each binds the JSON request body to a
 * list of entities and passes it to its service, returning that service's XResult as the response.
 * Neither mapping names an HTTP method, so any method is routed to them.
 */
package com.calnelor.local.crpower.openapi.servlet;

import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crpower.openapi.entity.PurchaserStructureEntity;
import com.calnelor.local.crpower.openapi.entity.TransferOutEntity;
import com.calnelor.local.crpower.openapi.service.PurchaserStructureService;
import com.calnelor.local.crpower.openapi.service.TransferOutService;
import com.calnelor.local.ssdp.servlet.Ssdp;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/open/api/v1/invoice")
public class InvoiceApiController {

    private static final Logger log = LoggerFactory.getLogger(InvoiceApiController.class);

    @Autowired
    private TransferOutService transferOutService;

    @Autowired
    private PurchaserStructureService purchaserStructureService;


    /**
     * 进项税转出信息接收
     */
    @Ssdp(name = "transferInvoice")
    @ApiLog(value = "进项税转出", store = "true")
    @RequestMapping("/transferInvoice")
    public XResult transferOut(@RequestBody List<TransferOutEntity> requestData) {
        // The controller does no checks of its own: the bound list, however many records it holds,
        // goes to TransferOutService exactly as received.
        return transferOutService.transferOut(requestData);
    }

    /**
     * 进项税额结构明细信息
     */
    @Ssdp(name = "invoiceTaxDetail")
    @ApiLog(value = "进项税额结构明细信息", store = "true")
    @RequestMapping("/invoiceTaxDetail")
    public XResult invoiceTaxDetail(@RequestBody List<PurchaserStructureEntity> list) {
        // As with transferOut, no checks are made here, and the result of
        // PurchaserStructureService is returned unchanged.
        return purchaserStructureService.invoiceTaxDetail(list);
    }

}
