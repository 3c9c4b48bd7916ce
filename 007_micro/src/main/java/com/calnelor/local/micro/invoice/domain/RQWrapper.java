/*
 * Request envelope bound from the JSON body of the invoice query endpoints. It holds a REQUEST
 * object with API_ATTRS caller attributes and an untyped REQUEST_DATA payload. Jackson annotations
 * map the upper-case and mixed-case JSON keys to the Lombok-generated bean properties.
 */
package com.calnelor.local.micro.invoice.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.io.Serializable;

@Data
public class RQWrapper {

    @JsonProperty("REQUEST")
    private Request request;

    @Data
    public static class Request implements Serializable {

        @JsonProperty("API_ATTRS")
        private ApiAttrs api_attrs;
        /**
         * Declared as Object, so Jackson binds whatever JSON shape arrives, such as maps or lists,
         * and callers must convert it themselves.
         */
        @JsonProperty("REQUEST_DATA")
        private Object requestData;

        @Data
        public static class ApiAttrs implements Serializable {

            @JsonProperty("Partner_ID")
            private String partnerId;
            @JsonProperty("Api_Version")
            private String apiVersion;
            @JsonProperty("App_Sub_ID")
            private String appSubId;
            @JsonProperty("Time_Stamp")
            private String timeStamp;
            @JsonProperty("Api_ID")
            private String apiId;
            @JsonProperty("User_Token")
            private String userToken;
            @JsonProperty("Sign")
            private String sign;
            @JsonProperty("Sys_ID")
            private String sysId;
            @JsonProperty("UNIQUE_KEY")
            private String uniqueKey;
        }
    }
}
