/*
 * Implements the Redis service on a Spring RedisTemplate. The template's value and hash views are
 * taken once in the constructor and reused by every call. Reads pass the stored object through
 * fastjson's TypeUtils.castToJavaBean to turn it into the requested class. Prefix lookup walks the
 * keyspace with SCAN through a raw connection callback. The bean is registered only when Spring
 * Data Redis's connection factory class is on the classpath.
 */
package com.calnelor.local.base.redis.service.impl;

import com.alibaba.fastjson.util.TypeUtils;
import com.calnelor.local.base.redis.service.RedisService;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.HashOperations;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ScanOptions;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnClass(RedisConnectionFactory.class)
public class RedisServiceImpl implements RedisService {

    private static final Logger log = LoggerFactory.getLogger(RedisServiceImpl.class);

    private RedisTemplate<String, Object> redisTemplate;

    private ValueOperations<String, Object> valueOps;

    private HashOperations<String, String, Object> hashOps;

    public RedisServiceImpl(RedisTemplate<String, Object> redisTemplate) {
        this.redisTemplate = redisTemplate;
        // The operation views are cached in fields so that each call does not ask the template for
        // them again.
        valueOps = redisTemplate.opsForValue();
        hashOps = redisTemplate.opsForHash();
    }

    @Override
    public void set(String key, Object value) {
        log.debug("Redis set - {}", key);
        valueOps.set(key, value);
    }

    @Override
    public void set(String key, Object value, long timeout, TimeUnit unit) {
        log.debug("Redis set - {}", key);
        valueOps.set(key, value, timeout, unit);
    }

    @Override
    public void del(String key) {
        redisTemplate.delete(key);
    }

    @Override
    public <T> T getValue(String key, Class<T> clazz) {
        // fastjson converts the deserialized value to clazz, rather than using a plain Java cast.
        return TypeUtils.castToJavaBean(valueOps.get(key), clazz);
    }

    @Override
    public void put(String key, String hashKey, Object value) {
        log.debug("Redis put - KEY:{},HashKey:{}", key, hashKey);
        hashOps.put(key, hashKey, value);
    }

    @Override
    public void put(String key, String hashKey, Object value, long timeout, TimeUnit unit) {
        // The field is written first. EXPIRE on a key that does not exist yet has nothing to apply
        // to.
        put(key, hashKey, value);
        // The expiry is set on the whole hash key, not on the single field, so each timed put
        // resets the lifetime of every field in that hash.
        redisTemplate.expire(key, timeout, unit);
    }

    @Override
    public void del(String key, String hashKey) {
        hashOps.delete(key, hashKey);
    }

    @Override
    public <T> T get(String key, String hashKey, Class<T> clazz) {
        return TypeUtils.castToJavaBean(hashOps.get(key, hashKey), clazz);
    }

    @Override
    public Set<String> keys(String keyPrefix) {
        // Appending * makes the prefix a SCAN MATCH glob, so "user:" matches "user:1" and
        // "user:abc". Glob characters such as ? or [ inside the prefix are also read as pattern
        // syntax.
        String realKey = keyPrefix + "*";
        try {
            // SCAN instead of KEYS so the server is not blocked
            return redisTemplate.execute((RedisCallback<Set<String>>) connection -> {
                Set<String> binaryKeys = new HashSet<>();
                // count(1000) is only a hint for how many keys each SCAN round examines, not a cap
                // on the results. The cursor keeps fetching rounds until the whole keyspace has
                // been visited.
                Cursor<byte[]> cursor = connection.scan(new ScanOptions.ScanOptionsBuilder().match(realKey).count(1000).build());
                while (cursor.hasNext()){
                    // Keys arrive as raw bytes and are decoded with the platform default charset.
                    // The HashSet drops keys that SCAN returns more than once.
                    binaryKeys.add(new String(cursor.next()));
                }
                return binaryKeys;
            });
        } catch (Throwable e) {
            // Any failure, Errors included, is logged and the method returns null, so callers must
            // handle null as well as an empty set.
            log.warn(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public Set<String> hashKeys(String key) {
        return hashOps.keys(key);
    }

    @Override
    public Map<String, ?> entries(String key) {
        return hashOps.entries(key);
    }
}
