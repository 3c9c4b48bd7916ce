/*
 * Exposes RedisService over HTTP under the stringRedis path. It supports deleting keys, listing
 * keys by prefix, setting and reading plain values, and putting, deleting, reading and listing
 * hash fields. Each handler forwards its parameters unchanged and wraps any result in
 * XResult.ok(). Values are written from, and read back as, strings. Write endpoints take a JSON
 * body with key, value, an optional hashKey and a timeout in seconds. The controller is registered
 * only when Redis's connection factory class is on the classpath.
 */
package com.calnelor.local.base.redis.servlet;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.redis.service.RedisService;
import com.calnelor.local.base.util.XResult;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("stringRedis")
@ConditionalOnClass(RedisConnectionFactory.class)
public class StringRedisController {

    private static final Logger log = LoggerFactory.getLogger(StringRedisController.class);

    @Autowired
    private RedisService redisService;

    @DeleteMapping("del")
    public XResult del(@RequestParam String key) {
        redisService.del(key);
        return XResult.ok();
    }

    @GetMapping("keys")
    public XResult keys(@RequestParam String keyPrefix) {
        // If the SCAN fails, the service returns null, and that null is passed through as the
        // data.
        return XResult.ok().setData(redisService.keys(keyPrefix));
    }

    @PostMapping("valueOps/set")
    public XResult set(@RequestBody JSONObject params) {
        String key = params.getString("key");
        String value = params.getString("value");
        // getLongValue gives 0 when timeout is missing, so a missing or zero timeout becomes 60
        // seconds. For example, {"key":"a","value":"b"} expires after one minute.
        long timeout = params.getLongValue("timeout");
        redisService.set(key, value, timeout == 0 ? 60 : timeout, TimeUnit.SECONDS);
        return XResult.ok();
    }

    @GetMapping("valueOps/get")
    public XResult getValue(@RequestParam String key) {
        // The stored value goes through the service's fastjson conversion to String.
        return XResult.ok().setData(redisService.getValue(key, String.class));
    }

    @PostMapping("hashOps/put")
    public XResult put(@RequestBody JSONObject params) {
        String key = params.getString("key");
        String value = params.getString("value");
        String hashKey = params.getString("hashKey");
        long timeout = params.getLongValue("timeout");
        // The timeout applies to the whole hash, so putting one field resets the expiry of every
        // field under key.
        redisService.put(key, hashKey, value, timeout == 0 ? 60 : timeout, TimeUnit.SECONDS);
        return XResult.ok();
    }

    @DeleteMapping("hashOps/del")
    public XResult del(@RequestParam String key, @RequestParam String hashKey) {
        redisService.del(key, hashKey);
        return XResult.ok();
    }

    @GetMapping("hashOps/get")
    public XResult get(@RequestParam String key, @RequestParam String hashKey) {
        return XResult.ok().setData(redisService.get(key, hashKey, String.class));
    }

    @GetMapping("hashOps/hashKeys")
    public XResult hashKeys(@RequestParam String key) {
        return XResult.ok().setData(redisService.hashKeys(key));
    }

    @GetMapping("hashOps/entries")
    public XResult entries(@RequestParam String key) {
        return XResult.ok().setData(redisService.entries(key));
    }
}
