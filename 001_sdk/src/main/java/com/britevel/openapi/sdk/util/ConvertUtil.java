/*
 * Turns an ApiCommonParameter into the text the gateway needs: a key-sorted map of non-null common
 * fields, the key=value&key=value string built from it, the MD5 input wrapped in the sign secret,
 * and a Base64 copy without the payload. generateMap is the shared first step, so the key order,
 * and with it the sign, depends only on the key names.
 */
package com.britevel.openapi.sdk.util;

import com.britevel.openapi.sdk.common.Constants;
import com.britevel.openapi.sdk.entity.ApiCommonParameter;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

/**
 * 公共参数转换
 */
public class ConvertUtil {

    private ConvertUtil() {

    }

    /**
     * 公共参数及REQUEST_DATA，按键名排序，不含空值和Sign
     */
    public static Map<String, Object> generateMap(ApiCommonParameter parameter) {
        // A TreeMap keeps the keys in String natural order, so the same fields always yield the
        // same string and the same signature.
        Map<String, Object> map = new TreeMap<>();
        put(map, Constants.APP_SUB_ID, parameter.getAppSubId());
        put(map, Constants.APP_TOKEN, parameter.getAppToken());
        put(map, Constants.API_ID, parameter.getApiID());
        put(map, Constants.API_VERSION, parameter.getApiVersion());
        put(map, Constants.TIME_STAMP, parameter.getTimeStamp());
        put(map, Constants.SIGN_METHOD, parameter.getSignMethod() == null ? null : parameter.getSignMethod().name());
        put(map, Constants.PARTNER_ID, parameter.getPartnerID());
        put(map, Constants.SYS_ID, parameter.getSysID());
        put(map, Constants.REQUEST_DATA, parameter.getRequestDate());
        return map;
    }

    private static void put(Map<String, Object> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /**
     * key1=value1&amp;key2=value2，按map的顺序
     */
    public static String convertMapToUrlParams(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Maps from generateMap already hold no nulls; this also keeps null entries from any
            // other caller's map out.
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("&");
            }
            // Values are appended as they are, without URL encoding; for example, {A=1, B=x y}
            // gives "A=1&B=x y", and an empty map gives "".
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * 待签名字符串：签名秘钥 + 排序后的公共参数及REQUEST_DATA + 签名秘钥
     */
    public static String convertToRestful(ApiCommonParameter parameter) {
        // A null secret becomes "". For example, secret k with params A=1 gives "kA=1k", while no
        // secret gives just "A=1".
        String secret = StringUtils.defaultString(parameter.getSignSecret());
        return secret + convertMapToUrlParams(generateMap(parameter)) + secret;
    }

    /**
     * 地址参数ssdp：公共参数（不含REQUEST_DATA）的Base64
     */
    public static String convertUrlBase64(ApiCommonParameter parameter) {
        Map<String, Object> map = generateMap(parameter);
        map.remove(Constants.REQUEST_DATA);
        return Base64Utils.encode(convertMapToUrlParams(map).getBytes(StandardCharsets.UTF_8));
    }
}
