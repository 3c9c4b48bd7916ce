package com.calnelor.local.micro.invoice.domain;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

import java.io.Serializable;

/**
 * The platform's invoice list answer as RETURN_DATA: its result, the invoices found.
 */
@Data
public class QueryInvoiceData implements Serializable {

    private JSONObject result;
}
