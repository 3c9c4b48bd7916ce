package com.britevel.openapi.sdk.common;

import com.britevel.openapi.sdk.entity.Result;

import java.util.Map;

/**
 * 发送请求
 */
public interface Http {

    /**
     * @param header  请求Header内容
     * @param content 请求Body内容
     * @return 返回结果
     */
    Result post(Map<String, String> header, String content);
}
