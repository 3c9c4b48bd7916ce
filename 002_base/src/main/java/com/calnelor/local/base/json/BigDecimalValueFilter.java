package com.calnelor.local.base.json;

import com.alibaba.fastjson.serializer.ValueFilter;

import java.math.BigDecimal;

/**
 * Writes BigDecimal values in plain notation, e.g. 1E+3 as "1000".
 */
public class BigDecimalValueFilter implements ValueFilter {

    @Override
    public Object process(Object object, String name, Object value) {
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value;
    }
}
