/*
 * Produces a Hessian request: the body is the raw request data, and the common attributes plus the
 * signature travel as HTTP headers. Headers are written into the map returned by the parameter's
 * getHeader.
 */
package com.britevel.openapi.sdk.common;

import com.britevel.openapi.sdk.entity.ApiCommonParameter;
import com.britevel.openapi.sdk.util.ConvertUtil;

import java.util.Map;

/**
 * Hessian请求消息头生成
 */
public class ContentHessian implements Content {
    ApiCommonParameter parameter;

    /**
     * 构造函数
     *
     * @param parameter 公用参数
     */
    public ContentHessian(ApiCommonParameter parameter) {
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

    /**
     * 生成http请求头内容
     *
     * @return 返回生成的消息头内容
     */
    @Override
    public Map<String, String> generateHeader() {
        // Each attribute value is stored by calling toString on it, so a null value or a null
        // header map throws NullPointerException. Attribute keys replace any header entries of the
        // same name.
        Map<String, Object> map = ConvertUtil.generateMap(this.parameter);
        Map<String, String> header = this.parameter.getHeader();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            header.put(key, value.toString());
        }
        // The signature is put after the loop, so it overrides any Sign entry that came from the
        // attribute map.
        header.put(Constants.SIGN, this.parameter.getSign());
        return header;
    }
}
