/*
 * Builds the response envelope returned by the invoice query endpoints. wrapper copies an
 * XResult's code and message into the RESPONSE object and stamps it with the current time. It then
 * converts the result's JSON into the requested class and stores that as RETURN_DATA.
 */
package com.calnelor.local.micro.invoice.domain;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.calnelor.local.base.util.XResult;
import lombok.Data;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

@Data
public class RPWrapper implements Serializable {

    @JsonProperty("RESPONSE")
    private Response response = new Response();

    public static <T> RPWrapper wrapper(final XResult result, Class<T> clazz){
        RPWrapper rpWrapper = new RPWrapper();
        Response response = rpWrapper.response;

        // A new formatter is made on every call because SimpleDateFormat is not thread-safe and
        // this static method may run concurrently.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        response.setReturnStamp(sdf.format(new Date()));
        response.setReturnCode(result.getCode());
        response.setReturnDesc(result.getMsg());
        response.setReturnData(JSON.parseObject(result.toJSONString(), clazz));

        rpWrapper.setResponse(response);
        return rpWrapper;
    }

    @Data
    public static class Response implements Serializable{
        @JsonProperty("RETURN_DATA")
        private Object returnData;
        @JsonProperty("RETURN_CODE")
        private String returnCode;
        @JsonProperty("RETURN_DESC")
        private String returnDesc;
        @JsonProperty("RETURN_STAMP")
        private String returnStamp;
    }
}
