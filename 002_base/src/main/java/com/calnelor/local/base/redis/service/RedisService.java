/*
 * Declares Redis operations for plain values and hash fields, each with optional expiry, plus
 * typed reads, key lookup by prefix, and listing of a hash's fields or entries.
 */
package com.calnelor.local.base.redis.service;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public interface RedisService {

    void set(String key, Object value);

    void set(String key, Object value, long timeout, TimeUnit unit);

    void del(String key);

    <T> T getValue(String key, Class<T> clazz);

    void put(String key, String hashKey, Object value);

    void put(String key, String hashKey, Object value, long timeout, TimeUnit unit);

    void del(String key, String hashKey);

    <T> T get(String key, String hashKey, Class<T> clazz);

    Set<String> keys(String keyPrefix);

    Set<String> hashKeys(String key);

    Map<String, ?> entries(String key);
}
