package com.calnelor.local.base.util;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 修改map的key
 *
 **/
public final class XMapUtils {

    /**
     * convert key of map using a key mapping. For example, we convert key from
     * <code>{"C1": 1}</code> to <code>{"c1": 1}</code> using a key mapping
     * <code>{"C1": "c1"}</code>
     *
     * <p>If the key does not exist in key mapping, we will keep it unchanged.
     *
     * <p>We did not support for nested keys.
     *
     * @param map        request map.
     * @param keyMapping key mapping expressed as a list.
     * @return map with convert keys.
     */
    public static Map<?, ?> toMap(Map<?, ?> map, Object... keyMapping) {
        // keyMapping is read as old/new pairs: ("C1", "c1", "C2", "c2") maps two keys. An odd
        // count throws ArrayIndexOutOfBoundsException.
        Map<Object, Object> keyMapper = new HashMap<>();
        for (int i = 0; i < keyMapping.length; i++) {
            keyMapper.put(keyMapping[i++], keyMapping[i]);
        }
        // Collectors.toMap throws IllegalStateException when two keys map to the same new key, and
        // NullPointerException on null values.
        return map.entrySet().stream().collect(
                Collectors.toMap(e -> keyMapper.getOrDefault(e.getKey(), e.getKey()), Map.Entry::getValue));
    }

}
