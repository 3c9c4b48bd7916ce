/*
 * Sends the request data unchanged as the body and produces no headers, returning null. For
 * RESTFUL calls HttpFactory carries the attributes in the URL instead.
 */
package com.britevel.openapi.sdk.common;

import com.britevel.openapi.sdk.entity.ApiCommonParameter;

import java.util.Map;

/**
 * RESTFUL请求内容生成
 */
public class ContentRestful implements Content {

    ApiCommonParameter parameter;


    public ContentRestful(ApiCommonParameter parameter) {
        this.parameter = parameter;
    }


    /**
     * 生成消息体内容
     *
     * @return 返回生成的消息体内容
     */
    @Override
    public String generateContent() {
        return this.parameter.getRequestDate();
    }

    /***
     * 生成http请求头
     * @return 返回生成的消息头内容
     */
    @Override
    public Map<String, String> generateHeader() {
        return null;
    }

}
