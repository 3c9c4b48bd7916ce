/*
 * Builds the standard answer envelope: RESPONSE holding the code, the description, a timestamp
 * formatted with the default pattern at call time, and the data.
 */
package com.calnelor.local.ssdp;

import com.alibaba.fastjson.JSONObject;
import com.britevel.openapi.sdk.common.Constants;
import com.calnelor.local.base.util.XDateUtils;

/**
 * SSDP报文工具
 */
public final class SsdpUtils {

    private SsdpUtils() {
    }

    /**
     * 生成返回报文 {"RESPONSE":{"RETURN_CODE","RETURN_DESC","RETURN_STAMP","RETURN_DATA"}}
     */
    public static JSONObject toReturnData(String returnCode, String returnDesc, Object returnData) {
        // new JSONObject(true) keeps insertion order, so the fields serialize in the order put
        // here; the outer wrapper holds only the single RESPONSE key.
        JSONObject response = new JSONObject(true)
                .fluentPut(Constants.RETURN_CODE, returnCode)
                .fluentPut(Constants.RETURN_DESC, returnDesc)
                .fluentPut(Constants.RETURN_STAMP, XDateUtils.format(XDateUtils.DEFAULT_PATTERN))
                .fluentPut(Constants.RETURN_DATA, returnData);
        return new JSONObject().fluentPut(Constants.RESPONSE, response);
    }
}
