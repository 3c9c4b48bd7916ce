package com.britevel.openapi.sdk.common;

import org.apache.commons.codec.binary.Base64;

/**
 * Des签名接口
 */
public interface Des {

    Base64 BASE64 = new Base64();

    /**
     * @return
     * @Title: des
     * @Description: 加密数据
     */

    String des();
}
