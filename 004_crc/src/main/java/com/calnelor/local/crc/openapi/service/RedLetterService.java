/*
 * Declares one red-letter query that takes JSON parameters and returns an XResult.
 */
package com.calnelor.local.crc.openapi.service;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.util.XResult;

/**
 * 红字查询管理
 *
 */
public interface RedLetterService {
    XResult queryRedLetter(JSONObject params);
}
