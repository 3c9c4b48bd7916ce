/*
 * Writes the common parameters and the sign as flat XML child elements, reusing ConvertUtil's
 * sorted map so that the elements follow key order.
 */
package com.britevel.openapi.sdk.util;

import com.britevel.openapi.sdk.common.Constants;
import com.britevel.openapi.sdk.entity.ApiCommonParameter;

import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * XML工具
 */
public class XmlUtil {

    private XmlUtil() {

    }

    /**
     * 公共参数及签名转为&lt;API_ATTRS&gt;元素，不含REQUEST_DATA
     */
    public static String bean2xml(ApiCommonParameter parameter) {
        Map<String, Object> map = ConvertUtil.generateMap(parameter);
        map.remove(Constants.REQUEST_DATA);
        // The sign joins the TreeMap here, so it sorts among the other keys; a null sign is
        // skipped below.
        map.put(Constants.SIGN, parameter.getSign());
        StringBuilder sb = new StringBuilder("<").append(Constants.API_ATTRS).append(">");
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            // Only values are XML-escaped, e.g. a&b becomes a&amp;b; key names are written as they
            // are.
            sb.append("<").append(entry.getKey()).append(">")
                    .append(StringEscapeUtils.escapeXml(entry.getValue().toString()))
                    .append("</").append(entry.getKey()).append(">");
        }
        return sb.append("</").append(Constants.API_ATTRS).append(">").toString();
    }
}
