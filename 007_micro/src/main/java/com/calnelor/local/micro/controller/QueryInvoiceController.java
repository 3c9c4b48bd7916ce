/*
 * Exposes three POST endpoints under /query/invoice. Each takes an RQWrapper request body, passes
 * it unchanged to the matching QueryInvoiceService method and returns that method's RPWrapper as
 * the response body. No validation or transformation happens here, so the service decides how
 * requests are interpreted and how errors are handled.
 */
package com.calnelor.local.micro.controller;

import com.calnelor.local.micro.invoice.domain.RPWrapper;
import com.calnelor.local.micro.invoice.domain.RQWrapper;
import com.calnelor.local.micro.invoice.service.QueryInvoiceService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/query/invoice")
public class QueryInvoiceController {

    /**
     * Field-injected by Spring; the controller holds no other state, so one instance serves
     * concurrent requests.
     */
    @Autowired
    private QueryInvoiceService queryInvoiceService;

    /**
     * 发票开票信息查询
     * @param wrapper
     * @return
     */
    @PostMapping("")
    public RPWrapper queryInvoice(@RequestBody RQWrapper wrapper){
        return queryInvoiceService.queryInvoice(wrapper);
    }

    /**
     * 发票明细查询
     * @param wrapper
     * @return
     */
    @PostMapping("/item")
    public RPWrapper queryInvoiceItem(@RequestBody RQWrapper wrapper){
        return queryInvoiceService.queryInvoiceItem(wrapper);
    }

    /**
     * 发票海关信息查询
     * @param wrapper
     * @return
     */
    @PostMapping("/customs")
    public RPWrapper queryCustoms(@RequestBody RQWrapper wrapper){
        return queryInvoiceService.queryCustoms(wrapper);
    }
}
