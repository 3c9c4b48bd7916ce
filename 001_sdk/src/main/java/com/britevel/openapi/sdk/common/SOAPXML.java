/*
 * Extends ContentXML by wrapping whatever its generateContent returns in a SOAP 1.1 envelope, so
 * the XML request sits inside soapenv:Body; the body element's name comes from Constants.BODY.
 */
package com.britevel.openapi.sdk.common;

import com.britevel.openapi.sdk.entity.ApiCommonParameter;

/**
 * SOAP请求内容生成：XML请求放入SOAP信封的Body
 */
public class SOAPXML extends ContentXML {

    public SOAPXML(ApiCommonParameter parameter) {
        super(parameter);
    }

    @Override
    public String generateContent() {
        return new StringBuilder()
                .append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">")
                .append("<soapenv:").append(Constants.BODY).append(">")
                .append(super.generateContent())
                .append("</soapenv:").append(Constants.BODY).append(">")
                .append("</soapenv:Envelope>").toString();
    }
}
