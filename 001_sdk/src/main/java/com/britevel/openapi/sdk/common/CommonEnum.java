/*
 * Groups the SDK's fixed choices as nested enums: message mode, gateway type, sign-and-encrypt
 * order, HTTP method, sign method, and error codes paired with their messages. The mode, gateway
 * and order names are the strings the client's properties carry, as the test shows with values
 * such as REST, SYS and DES_FIRST. CommonErrorEnum supplies the code and text that
 * OpenApiException and failed Results report.
 */
package com.britevel.openapi.sdk.common;

/**
 * 公共枚举
 */
public class CommonEnum {

    /**
     * Never instantiated; only the nested enums are used.
     */
    private CommonEnum() {

    }

    /**
     * 报文模式
     */
    public enum ServerTypeEnum {
        REST, RESTFUL, XML, SOAPXML, HESSIAN, USER_TOKEN, REFRESH_TOKEN, COMMNICATION_TOKEN
    }

    /**
     * 网关类型
     */
    public enum GatewayTypeEnum {
        SYS, SOA, APP, CLS, IOT, WEB
    }

    /**
     * 签名与加密的链路顺序
     */
    public enum ChainOrderEnum {
        SIGN_FIRST, DES_FIRST, ONE_TIME_PAD, SIGN_ONLY
    }

    /**
     * HTTP方法
     */
    public enum HttpMethodEnum {
        GET, POST, PUT, DELETE
    }

    /**
     * 签名方式
     */
    public enum SignMethodEnum {
        /**
         * ConvertUtil sends only the constant's name, such as MD5, and leaves the field out when
         * none is set.
         */
        NO_SIGN, MD5, RSA
    }

    /**
     * 错误码
     */
    public enum CommonErrorEnum {
        /**
         * Success takes its code from Constants, so every comparison uses one value; the E0C codes
         * below are system or mode errors, and each E0P code names a required input that was
         * empty.
         */
        SYSTEM_SUCCESS(Constants.SUCEEESS_S0A00000, "成功"),
        SYSTEM_BUSY("E0C00001", "系统繁忙"),
        S_04("E0C00404", "网关地址不存在"),
        S_05("E0C00500", "网关内部错误"),
        INVALID_SERVER_TYPE("E0C00002", "不支持的报文模式"),
        IN_PARM_ERROR_APP_SUB_ID("E0P00001", "App_Sub_ID不能为空"),
        IN_PARM_ERROR_PARTNER_ID("E0P00002", "Partner_ID不能为空"),
        IN_PARM_ERROR_SYS_ID("E0P00003", "Sys_ID不能为空"),
        IN_PARM_ERROR_APP_TOKEN("E0P00004", "App_Token不能为空"),
        IN_PARM_ERROR_API_VERSION("E0P00005", "Api_Version不能为空"),
        IN_PARM_ERROR_API_ID("E0P00006", "Api_ID不能为空"),
        IN_PARM_ERROR_APPSECRET("E0P00007", "MD5签名秘钥不能为空"),
        IN_PARM_ERROR_RSA_PRIVATEKEY("E0P00008", "RSA私钥不能为空"),
        IN_PARM_ERROR_USER_TOKEN_REQUEST_BEAN("E0P00009", "用户令牌请求不能为空"),
        IN_PARM_ERROR_USER_ID("E0P00010", "User_ID不能为空"),
        IN_PARM_ERROR_USER_KEY("E0P00011", "User_key不能为空"),
        IN_PARM_ERROR_OAUTH_SOURCE("E0P00012", "OAuth_Source不能为空"),
        IN_PARM_ERROR_REFRESH_TOKEN_REQUEST_BEAN("E0P00013", "刷新令牌请求不能为空"),
        IN_PARM_ERROR_REFRESH_TOKEN("E0P00014", "User_Refresh_key不能为空");

        private final String code;
        private final String msg;

        CommonErrorEnum(String code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public String code() {
            return code;
        }

        public String msg() {
            return msg;
        }
    }
}
