/*
 * Parses JSON text into the given class with fastjson. It returns empty both when parsing yields
 * null and when it throws, and logs the failure only at trace level.
 */
package com.calnelor.local.base.json;

import com.alibaba.fastjson.JSON;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonUtils {

    private static final Logger log = LoggerFactory.getLogger(JsonUtils.class);

    public static <T> Optional<T> parseObject(String text, Class<T> clazz) {

        Optional<T> optional;

        try {

            optional = Optional.ofNullable(JSON.parseObject(text, clazz));

        } catch (Exception e) {

            log.trace("JSONSyntaxError - {}", text, e);

            optional = Optional.empty();

        }

        return optional;

    }

}
