/*
 * Builds the REST request body as {"REQUEST":{"API_ATTRS":{attributes...,
 * "Sign":...},"REQUEST_DATA":payload}}. The payload is embedded as parsed JSON when it parses, and
 * as a plain string when it does not. No HTTP headers are produced.
 */
package com.britevel.openapi.sdk.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.britevel.openapi.sdk.entity.ApiCommonParameter;
import com.britevel.openapi.sdk.util.ConvertUtil;

import java.util.Map;

/**
 * REST/JSON请求内容生成
 */
public class ContentJSON implements Content {

    ApiCommonParameter parameter;


    public ContentJSON(ApiCommonParameter parameter) {
        this.parameter = parameter;
    }


    /**
     * 生成消息体内容
     *
     * @return 返回生成的消息体内容
     */
    @Override
    public String generateContent() {

        JSONObject rootJsonObject = new JSONObject();

        //生成json字符串
        Map<String, Object> map = ConvertUtil.generateMap(this.parameter);
        // The payload is removed from the attributes so it appears only once, as the REQUEST_DATA
        // sibling of API_ATTRS.
        map.remove(Constants.REQUEST_DATA);
        JSONObject configJson = new JSONObject(map);
        configJson.put(Constants.SIGN, this.parameter.getSign());


        //组装成json格式
        rootJsonObject.put(Constants.API_ATTRS, configJson);

        //拼接requestData
        try {

            //尝试将requestData解析为json，保持字段顺序
            Object requestData = JSONObject.parse(parameter.getRequestDate(),
                    Feature.config(JSON.DEFAULT_PARSER_FEATURE, Feature.OrderedField, true));
            // Parsing uses OrderedField, so a payload such as {"b":1,"a":2} keeps b before a in
            // the output.
            rootJsonObject.put(Constants.REQUEST_DATA, requestData);
            JSONObject requestJsonObject = new JSONObject();
            requestJsonObject.put(Constants.REQUEST, rootJsonObject);
            return requestJsonObject.toString();
        } catch (Exception e) {
            // 不能解析成json，则直接拼接到requestData中
            rootJsonObject.put(Constants.REQUEST_DATA, parameter.getRequestDate());
            // When parsing throws, for example on a payload of abc, the value is stored as the
            // JSON string "abc".
            JSONObject requestJsonObject = new JSONObject();
            requestJsonObject.put(Constants.REQUEST, rootJsonObject);
            return requestJsonObject.toString();
        }
    }

    /***
     * 生成http请求头
     * @return 返回生成的消息头内容
     */
    @Override
    public Map<String, String> generateHeader() {
        // No headers are produced. The whole request, signature included, goes in the body.
        return null;
    }

}
