/*
 * Carries what a gateway call produced: reply code, description, stamp and data, the reply and
 * request signs, the raw response, the request body that was sent and any user token. The test
 * shows that input checks also come back here, with returnCode and returnDesc set from a
 * CommonErrorEnum instead of an exception being thrown.
 */
package com.britevel.openapi.sdk.entity;

/**
 * 网关返回结果
 */
public class Result {

    /**
     * Compared against CommonErrorEnum codes; a successful call equals SYSTEM_SUCCESS.code().
     */
    private String returnCode;
    private String returnDesc;
    private String returnStamp;
    private String returnData;
    /** 响应中的签名 */
    private String sign;
    /** 请求时的签名 */
    private String returnSign;
    /** 原始响应 */
    private String original;
    /** 发送的请求内容 */
    private String returnParameter;
    private Token token;

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnDesc() {
        return returnDesc;
    }

    public void setReturnDesc(String returnDesc) {
        this.returnDesc = returnDesc;
    }

    public String getReturnStamp() {
        return returnStamp;
    }

    public void setReturnStamp(String returnStamp) {
        this.returnStamp = returnStamp;
    }

    public String getReturnData() {
        return returnData;
    }

    public void setReturnData(String returnData) {
        this.returnData = returnData;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setReturnSign(String returnSign) {
        this.returnSign = returnSign;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public void setReturnParameter(String returnParameter) {
        this.returnParameter = returnParameter;
    }

    public void setToken(Token token) {
        this.token = token;
    }
}
