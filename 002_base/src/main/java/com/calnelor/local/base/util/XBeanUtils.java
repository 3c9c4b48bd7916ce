package com.calnelor.local.base.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Bean helpers.
 */
public final class XBeanUtils {

    private XBeanUtils() {
    }

    /**
     * The bean's properties as a mutable map, named as fastjson writes them.
     */
    public static Map<String, Object> obj2Map(Object obj) {
        return (JSONObject) JSON.toJSON(obj);
    }
}
