/*
 * Static commons-codec Base64 wrappers shared by RSAUtils, SignUtil and ConvertUtil for keys,
 * signatures and encoded parameters.
 */
package com.britevel.openapi.sdk.util;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64编码
 */
public class Base64Utils {

    private Base64Utils() {

    }

    public static String encode(byte[] data) {
        return Base64.encodeBase64String(data);
    }

    public static byte[] decode(String data) {
        return Base64.decodeBase64(data);
    }
}
