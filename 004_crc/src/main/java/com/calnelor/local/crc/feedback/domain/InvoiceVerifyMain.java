package com.calnelor.local.crc.feedback.domain;

import com.alibaba.fastjson.JSONObject;

/**
 * The main record of a verified invoice, all fields the platform sends kept.
 */
public class InvoiceVerifyMain extends JSONObject {

    public String getInvoiceCode() {
        return getString("invoiceCode");
    }

    public String getInvoiceNo() {
        return getString("invoiceNo");
    }

    public void setTaxRate(String taxRate) {
        put("taxRate", taxRate);
    }
}
