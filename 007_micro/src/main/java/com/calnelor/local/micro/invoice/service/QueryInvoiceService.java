package com.calnelor.local.micro.invoice.service;

import com.calnelor.local.micro.invoice.domain.RPWrapper;
import com.calnelor.local.micro.invoice.domain.RQWrapper;

/**
 * @description: 查询发票信息
 */
public interface QueryInvoiceService {

    /**
     * 查询发票信息
     */
    RPWrapper queryInvoice(RQWrapper queryInvoice);

    /**
     * 查询发票明细
     */
    RPWrapper queryInvoiceItem(RQWrapper queryInvoice);

    /**
     * 查询海关缴款书
     */
    RPWrapper queryCustoms(RQWrapper queryCustoms);
}
