package com.calnelor.local.micro.invoice.domain;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

import java.io.Serializable;

/**
 * The platform's invoice detail answer as RETURN_DATA: its result, the invoice with its items.
 */
@Data
public class QueryInvoiceItemData implements Serializable {

    private JSONObject result;
}
