/*
 * Checked exception built from one CommonErrorEnum; it keeps the code and the message apart and
 * joins them with a space as its own message, e.g. "E0P00006 Api_ID不能为空".
 */
package com.britevel.openapi.sdk.common;

/**
 * 参数校验异常
 */
public class OpenApiException extends Exception {

    private final String errorCode;
    private final String errorMsg;

    public OpenApiException(CommonEnum.CommonErrorEnum error) {
        super(error.code() + " " + error.msg());
        this.errorCode = error.code();
        this.errorMsg = error.msg();
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
