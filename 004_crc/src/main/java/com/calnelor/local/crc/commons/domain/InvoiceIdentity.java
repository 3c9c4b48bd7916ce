/*
 * Plain mutable bean holding an invoice's number and code, plus a customs payment number that is
 * carried alongside them in memory.
 */
package com.calnelor.local.crc.commons.domain;

import com.baomidou.mybatisplus.annotation.TableField;

public class InvoiceIdentity {

    private String invoiceNo;

    private String invoiceCode;

    /**
     * With exist = false, MyBatis-Plus leaves this field out of the SQL it generates for the
     * entity, so its value comes only from the setter.
     */
    @TableField(exist = false)
    private String customsPaymentNo;

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public void setCustomsPaymentNo(String customsPaymentNo) {
        this.customsPaymentNo = customsPaymentNo;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public String getCustomsPaymentNo() {
        return customsPaymentNo;
    }
}
