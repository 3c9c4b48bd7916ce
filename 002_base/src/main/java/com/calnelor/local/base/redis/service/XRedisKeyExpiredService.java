/*
 * Declares operations on keys under a configured cache prefix, with timeouts and existence checks.
 */
package com.calnelor.local.base.redis.service;

import java.util.Set;

public interface XRedisKeyExpiredService {

    void set(String key, Object value, long timeout);

    void del(String key);

    boolean exists(String key);

    Set<String> keys(String prefix);

    boolean startsWith(String key, String type);
}
