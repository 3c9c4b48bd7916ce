/*
 * Prepends a configured cache prefix to keys and hands storage to RedisService, with timeouts in
 * seconds. The prefix is XRedisKeyExpiredConsts.CACHE_PREFIX, resolved through SpringUtils on
 * every call, so set, del, exists and keys all address the same namespaced keys. The bean exists
 * only when Redis is on the classpath and the enabled property under the configured prefix is
 * "true".
 */
package com.calnelor.local.base.redis.service.impl;

import com.calnelor.local.base.redis.expired.XRedisKeyExpiredConsts;
import com.calnelor.local.base.redis.service.RedisService;
import com.calnelor.local.base.redis.service.XRedisKeyExpiredService;
import com.calnelor.local.base.trace.TraceIdUtils;
import com.calnelor.local.base.util.SpringUtils;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnClass(RedisConnectionFactory.class)
@ConditionalOnProperty(prefix = XRedisKeyExpiredConsts.CONFIG_PREFIX, name = "enabled", havingValue = "true")
public class XRedisKeyExpiredServiceImpl implements XRedisKeyExpiredService {

    @Autowired
    private RedisService redisService;


    @Override
    public void set(String key, Object value, long timeout) {
        // Blank keys are silently ignored. del, exists and keys make no such check.
        if (StringUtils.isBlank(key)) return;
        key = SpringUtils.resolveStringValue(XRedisKeyExpiredConsts.CACHE_PREFIX) + key;
        // A null value is replaced by the current trace id, so callers can use the key as a timed
        // marker without supplying content.
        redisService.set(key, value == null ? TraceIdUtils.getTraceId() : value, timeout, TimeUnit.SECONDS);
    }

    @Override
    public void del(String key) {
        redisService.del(SpringUtils.resolveStringValue(XRedisKeyExpiredConsts.CACHE_PREFIX) + key);
    }

    @Override
    public boolean startsWith(String key, String type) {
        // Makes no Redis call, and key is expected to carry the prefix already. With a resolved
        // prefix "app:" and type "order", the key "app:order:7" matches.
        return StringUtils.startsWith(key, SpringUtils.resolveStringValue(XRedisKeyExpiredConsts.CACHE_PREFIX) + type);
    }

    @Override
    public boolean exists(String key) {
        // Existence is inferred by reading the value, so a stored value that reads back as null
        // counts as absent.
        return redisService.getValue(SpringUtils.resolveStringValue(XRedisKeyExpiredConsts.CACHE_PREFIX) + key, Object.class) != null;
    }

    @Override
    public Set<String> keys(String prefix) {
        return redisService.keys(SpringUtils.resolveStringValue(XRedisKeyExpiredConsts.CACHE_PREFIX) + prefix);
    }
}
