package com.calnelor.local.crc.feedback.domain;

import com.alibaba.fastjson.JSONObject;

/**
 * An auth result as the platform sends it in the message's data, all fields kept.
 */
public class InvoiceAuthResult extends JSONObject {

    public static InvoiceAuthResult of(JSONObject data) {
        InvoiceAuthResult authResult = new InvoiceAuthResult();
        if (data != null) {
            authResult.putAll(data);
        }
        return authResult;
    }

    public String getMessage() {
        return getString("message");
    }

    public void setMessage(String message) {
        put("message", message);
    }
}
