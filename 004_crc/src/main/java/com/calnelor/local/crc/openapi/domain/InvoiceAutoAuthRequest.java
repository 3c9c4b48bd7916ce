package com.calnelor.local.crc.openapi.domain;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.calnelor.local.crc.commons.domain.InvoiceIdentity;

import lombok.Getter;
import lombok.Setter;

/**
 * A failed auth result kept for the re-auth job. Dates are stored as text.
 */
@Getter
@Setter
@TableName("T_INVOICE_AUTO_AUTH_REQUEST")
public class InvoiceAutoAuthRequest extends InvoiceIdentity {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String taxPeriod;

    private String code;

    private Integer autoRequestCount;

    private String createDate;

    private String lastUpdate;

    /**
     * From an auth result's data: invoiceCode, invoiceNo and authTaxPeriod.
     */
    public static InvoiceAutoAuthRequest of(JSONObject data) {
        InvoiceAutoAuthRequest request = new InvoiceAutoAuthRequest();
        request.setInvoiceCode(data.getString("invoiceCode"));
        request.setInvoiceNo(data.getString("invoiceNo"));
        request.setTaxPeriod(data.getString("authTaxPeriod"));
        return request;
    }
}
