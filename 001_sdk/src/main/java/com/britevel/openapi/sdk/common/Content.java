package com.britevel.openapi.sdk.common;

import java.util.Map;

/**
 * 解析RequestDate为字符串
 */
public interface Content {

    /***
     * 生成消息体内容
     * @return 生成的内容
     */
    String generateContent();

    /**
     * 生成Header内容
     *
     * @return header内容
     */
    Map<String, String> generateHeader();
}
